/*
 * Sends the SnapFind update on the IO dispatcher, so callers must be in a coroutine, and returns
 * the API's success flag.
 */
package com.renreria.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves the edited SnapFind code and location of [spool]; true on success. */
internal suspend fun saveSnapFind(
    api: SVApi,
    spool: Spool,
    snapCode: MutableState<String>,
    snapLocation: MutableState<String>
): Boolean =
    withContext(Dispatchers.IO) {
        // The state values are read once, when this request starts.
        api.updateSnapFind(spool.id, snapCode.value, snapLocation.value)
    }
