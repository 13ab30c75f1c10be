/*
 * Synthesizes a short two-bell chime as 16-bit mono PCM and plays it once through a static
 * AudioTrack on a background daemon thread. play checks the enabled, force and volume arguments,
 * then fills the buffer sample by sample from bell. bell shapes each tone with an attack ramp,
 * exponential decay and a tail fade. The thread sleeps through playback before releasing the
 * track, and any exception is swallowed.
 */
package com.renreria.mobile

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.concurrent.thread
import kotlin.math.exp
import kotlin.math.sin

internal object SVAirportChime {
    private const val sampleRate = 44_100

    fun play(enabled: Boolean, volume: Float, force: Boolean = false) {
        // Returns early unless enabled or forced, and for volumes at or below 0.001, so
        // near-silent calls start no thread.
        if ((!enabled && !force) || volume <= 0.001f) return
        thread(isDaemon = true, name = "sv-terminal-chime") {
            try {
                val seconds = 1.35
                // 44,100 × 1.35 gives 59,535 samples.
                val totalSamples = (sampleRate * seconds).toInt()
                val pcm = ShortArray(totalSamples)
                val peak = (volume.coerceIn(0f, 1f) * 0.18)
                for (index in pcm.indices) {
                    val t = index / sampleRate.toDouble()
                    // Two overlapping bells, E5 then C5, synthesized in code.
                    val first = bell(t, 0.00, 0.64, 659.25)
                    val second = bell(t, 0.38, 0.82, 523.25)
                    val sample = (first + second * 0.84) * peak
                    pcm[index] = (sample * Short.MAX_VALUE).coerceIn(Short.MIN_VALUE.toDouble(), Short.MAX_VALUE.toDouble()).toInt().toShort()
                }
                val track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build()
                    )
                    .setBufferSizeInBytes(pcm.size * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build()
                // In static mode the whole clip is written before play starts.
                track.write(pcm, 0, pcm.size)
                track.play()
                // Sleeps 1.45 s, 0.10 s past the clip length, so release does not cut playback
                // short.
                Thread.sleep(((seconds + 0.10) * 1000).toLong())
                track.release()
            } catch (_: Exception) {
                // Audio failures are ignored.
            }
        }
    }

    private fun bell(time: Double, start: Double, duration: Double, frequency: Double): Double {
        val local = time - start
        if (local < 0.0 || local > duration) return 0.0
        // Ramps linearly to full level over the first 35 ms.
        val attack = (local / 0.035).coerceAtMost(1.0)
        val decay = exp(-2.90 * local / duration)
        // Fades over the last 90 ms so each bell reaches zero at its end instead of stopping
        // abruptly.
        val tailFade = ((duration - local) / 0.090).coerceAtMost(1.0)
        val tone = sin(2.0 * Math.PI * frequency * local)
        val overtone = sin(2.0 * Math.PI * frequency * 2.0 * local) * 0.095
        val shimmer = sin(2.0 * Math.PI * frequency * 3.0 * local) * 0.028
        return (tone + overtone + shimmer) * attack * decay * tailFade
    }
}
