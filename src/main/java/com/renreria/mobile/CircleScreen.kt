package com.renreria.mobile

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The circle of trusted RenreRia hosts, SpoolMan and the connection health.
@Composable
internal fun CircleScreen(circle: CircleState, api: SVApi, refresh: () -> Unit) {
    val scope = rememberCoroutineScope()
    val message = remember { mutableStateOf("") }
    val spoolUrl = remember { mutableStateOf("") }
    val joinLink = remember { mutableStateOf("") }
    val invite = remember { mutableStateOf("") }
    LazyColumn {
        item { RefreshHeader("Network", "Refresh network", refresh, message.value) }
        item { Heading("This host") }
        circle.local?.let { item { HostItem(it) } }
        item { Heading("Remote sites") }
        items(circle.remoteSites, key = { it.id }) { HostItem(it) }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Heading("Nearby hosts")
                TextButton({ scope.launchCall(message, "Could not search nearby", refresh) { "Found ${api.circle(true).nearby.size} nearby hosts" } }) { Text("Find nearby") }
            }
        }
        items(circle.nearby, key = { "nearby-" + it.id }) { HostItem(it) }
        item {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Button({ scope.launchCall(message, "Could not create an invite", refresh) { invite.value = api.createCircleInvite().optString("link"); "Invite created" } }) { Text("Invite") }
                Text(invite.value, Modifier.padding(8.dp))
            }
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(joinLink.value, { joinLink.value = it }, Modifier.weight(1f), label = { Text("Invite link") }, singleLine = true)
                Button({ scope.launch { joinCircleAndRefresh(refresh, api, joinLink, message) } }) { Text("Join") }
            }
        }
        item {
            val spoolman = circle.spoolman
            Row(verticalAlignment = Alignment.CenterVertically) {
                Heading("SpoolMan " + if (spoolman.online) "online at ${spoolman.url}, ${spoolman.spoolCount} spools" else "offline")
                TextButton({ scope.launchCall(message, "No SpoolMan server found") { api.discoverSpoolman().also { spoolUrl.value = it.firstOrNull() ?: spoolUrl.value }.let { "Found ${it.size} SpoolMan servers" } } }) { Text("Find SpoolMan") }
            }
            CircleItemContent(circle, scope, api, refresh, message, spoolUrl)
            CircleScreenItemContent(scope, api, refresh, spoolUrl, message)(this)
        }
        item { Heading("Activity, ${circle.inboxCount} in the inbox") }
        items(circle.activity) { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) }
        item { NetworkHealth(api) }
    }
}

@Composable
private fun Heading(text: String) = Text(text, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)

@Composable
private fun HostItem(host: CircleHost) = ListItem(
    headlineContent = { Text(host.name) },
    supportingContent = { Text("${host.baseUrl} · ${host.version} · ${host.printerCount} printers · " + if (host.online) "online" else "offline") },
)

/** Synchronizes SpoolMan off the main thread, shows the count and refreshes; a failure shows its message. */
internal suspend fun refreshSpoolman(refresh: () -> Unit, api: SVApi, message: MutableState<String>) {
    try {
        val count = withContext(Dispatchers.IO) { api.syncSpoolman() }
        message.value = "SpoolMan synchronized $count spools"
        refresh()
    } catch (e: Exception) { message.value = e.message ?: "SpoolMan sync failed" }
}
