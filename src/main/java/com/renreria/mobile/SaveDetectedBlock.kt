/*
 * Saves the detected spools through the API on the IO dispatcher as a coroutine block, then writes
 * the outcome into the shared status state.
 */
package com.renreria.mobile

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal class SaveDetectedBlock(
    private val saved: () -> Unit,
    private val api: SVApi,
    private val image: Bitmap,
    private val detected: MutableState<JSONArray>,
    private val vendor: MutableState<String>,
    private val price: MutableState<String>,
    private val status: MutableState<String>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) { api.saveDetected(detected.value, image, vendor.value, price.value) }
            // The count is read from the detected array, so three entries give "Added 3 separate
            // spool records".
            status.value = "Added ${detected.value.length()} separate spool records"
            saved()
        } catch (e: Exception) {
            // Any exception, including one thrown by saved, lands here; a null message falls back
            // to the fixed text.
            status.value = e.message ?: "Save failed"
        }
    }
}
