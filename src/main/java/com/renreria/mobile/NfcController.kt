/*
 * Runs NFC reader mode for an activity. With nothing armed, a tag only has its hex UID reported.
 * After armWrite, the armed text is written to the next tag as one NDEF Text record. Outcomes and
 * errors reach callers only through status, and without an NFC adapter start and stop do nothing.
 */
package com.renreria.mobile

import android.app.Activity
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef

import java.nio.charset.StandardCharsets

import kotlinx.coroutines.flow.MutableStateFlow

class NfcController(private val activity: Activity) : NfcAdapter.ReaderCallback {
    private val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
    /**
     * Cleared only after a successful write, so after a failed write the next tag is tried with
     * the same text.
     */
    private var pendingWrite: String? = null
    val status = MutableStateFlow("NFC ready")

    fun start() {
        adapter?.enableReaderMode(
            activity,
            this,
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V,
            null
        )
    }

    fun stop() { adapter?.disableReaderMode(activity) }

    fun armWrite(payload: String) {
        pendingWrite = payload
        status.value = "Hold the NFC tag to the tablet"
    }

    override fun onTagDiscovered(tag: Tag) {
        // Hex-encodes each ID byte, e.g. bytes 0x04, 0xA1 give "04A1".
        val uid = tag.id.joinToString("") { "%02X".format(it) }
        val payload = pendingWrite
        if (payload == null) {
            status.value = "Read tag $uid"
            return
        }
        try {
            val ndef = Ndef.get(tag) ?: error("Tag is not NDEF formatted")
            val lang = "en".toByteArray(StandardCharsets.US_ASCII)
            val text = payload.toByteArray(StandardCharsets.UTF_8)
            // Text payload: a status byte holding the language-code length (2), then "en", then
            // the UTF-8 text; the record ID is empty.
            val record = NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, ByteArray(0), byteArrayOf(lang.size.toByte()) + lang + text)
            ndef.connect()
            // close runs even when the write throws, and the exception still reaches the catch
            // below.
            try { ndef.writeNdefMessage(NdefMessage(arrayOf(record))) } finally { ndef.close() }
            pendingWrite = null
            status.value = "Programmed tag $uid"
        } catch (error: Exception) {
            status.value = error.message ?: "NFC write failed"
        }
    }
}
