/*
 * Shows a connection health list built from the JSON that api.network() returns. It reloads every
 * 30 seconds while the screen is at least STARTED, and also when the refresh button is tapped.
 * NetworkHealth keeps three remembered states (data, error and busy) and passes them to load,
 * which both the poll loop and the button call. The busy flag keeps two fetches from running at
 * once. Each object in the "checks" array becomes a list row whose detail text can be shown or
 * hidden.
 */
package com.renreria.mobile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Composable fun NetworkHealth(api: SVApi) {
    val data = remember { mutableStateOf<JSONObject?>(null) }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keying on lifecycle restarts the effect only when the owner's lifecycle changes.
    // repeatOnLifecycle cancels the loop when the screen drops below STARTED, and on each return
    // the loop starts again with an immediate load.
    LaunchedEffect(lifecycle) {
        // Poll every 30 seconds while the screen is started
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (isActive) {
                load(busy, api, data, error)
                delay(30_000)
            }
        }
    }
    Column {
        // The button is disabled while busy, and it launches load in the composition scope, so a
        // pending manual refresh is cancelled when this composable leaves.
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) { Text("Connection health", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall); IconButton({ scope.launch { load(busy, api, data, error) } }, enabled = !busy.value) { Icon(Icons.Default.Refresh, null) } }
        // An empty string means no error. Since data is not cleared on failure, the last good list
        // stays visible under the message.
        if (error.value.isNotEmpty()) Text(error.value, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        // A null result or a missing "checks" array gives zero rows. Keying the remember on id
        // means a row position that now holds a different id starts collapsed.
        val checks = data.value?.optJSONArray("checks"); for (j in 0 until (checks?.length() ?: 0)) { val c = checks!!.getJSONObject(j); val id = c.optString("id"); val open = remember(id) { mutableStateOf(false) }
            ListItem(
                headlineContent = { Text(c.optString("label")) },
                supportingContent = { Column { Text(c.optString("summary")); if (open.value) Text(c.optString("detail"), Modifier.padding(top=10.dp)) } },
                leadingContent = { Icon(if (c.optString("state")=="ok") Icons.Default.CheckCircle else Icons.Default.Warning, null, tint = Color(if (c.optString("state")=="ok") 0xFF16925A else 0xFFB57913)) },
                trailingContent = { IconButton({ open.value = !open.value }) { Icon(Icons.Default.Info, null) } }
            )
            HorizontalDivider()
        }
    }
}
/**
 * If busy is already set, a poll tick during a manual refresh is skipped rather than queued. The
 * request runs on the IO dispatcher, and finally clears busy on every exit path.
 */
private suspend fun load(busy: MutableState<Boolean>, api: SVApi, data: MutableState<JSONObject?>, error: MutableState<String>) { if (busy.value) return; busy.value=true; try { data.value = withContext(Dispatchers.IO){api.network()}; error.value=""} catch(e:Exception){error.value=e.message ?: "Host not reachable"} finally{busy.value=false} }
