/*
 * Shows a row of two buttons for a circle's SpoolMan link, with both actions run as coroutines in
 * the caller's scope. Refresh hands the refresh callback, api and message to refreshSpoolman.
 * Change connects to the URL in spoolUrl, then reports the outcome through message.
 */
package com.renreria.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun LazyItemScope.CircleItemContent(
    circle: CircleState,
    scope: CoroutineScope,
    api: SVApi,
    refresh: () -> Unit,
    message: MutableState<String>,
    spoolUrl: MutableState<String>,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Read during composition, so the Refresh button's enabled state updates when the circle
        // state recomposes. The Change button ignores it.
        val online = circle.spoolman.online

        // Both buttons take weight(1f), so they split the row's width equally after the 8dp gap.
        Button(
            onClick = { scope.launch { refreshSpoolman(refresh, api, message) } },
            modifier = Modifier.weight(1f),
            enabled = online,
        ) { Text("Refresh") }

        OutlinedButton(
            onClick = {
                scope.launch {
                    try {
                        // The connect call runs on the IO dispatcher; the message is written and the
                        // state refreshed after it returns, back in the launching context.
                        withContext(Dispatchers.IO) { api.connectSpoolman(spoolUrl.value) }
                        message.value = "SpoolMan connected and synchronized"
                        // Runs only if the connect call did not throw.
                        refresh()
                    } catch (exception: Exception) {
                        // A null exception message falls back to the fixed text.
                        message.value = exception.message ?: "Connection failed"
                    }
                }
            },
            modifier = Modifier.weight(1f),
        ) { Text("Change") }
    }
}
