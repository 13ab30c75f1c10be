/*
 * Lists the models shared with this host: a header with the host's name and the inbox counts, then
 * one row per shared model. A row whose model is available gets a Launch button. It calls
 * api.launchModel in a scope tied to this composition and passes launchCall the message state, a
 * failure text and a line chosen from the true or false result. The header shows message only once
 * it is non-empty.
 */
package com.renreria.mobile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Models that trusted users shared with this host; an available one can be launched.
@Composable
internal fun SharedScreen(shared: SharedInbox, circle: CircleState, api: SVApi) {
    val scope = rememberCoroutineScope()
    val message = remember { mutableStateOf("") }
    LazyColumn {
        item {
            // With no local site the name falls back to "this host". For example, Workshop host
            // with 2 items and 0 unread reads "Shared with Workshop host: 2, 0 unread".
            Text("Shared with ${circle.local?.name ?: "this host"}: ${shared.total}, ${shared.unread} unread", Modifier.padding(16.dp), style = MaterialTheme.typography.headlineSmall)
            if (message.value.isNotEmpty()) Text(message.value, Modifier.padding(horizontal = 16.dp))
        }
        // Keys must be unique, because LazyColumn throws on duplicate keys.
        items(shared.items, key = { it.id }) { model ->
            ListItem(
                headlineContent = { Text(model.name) },
                supportingContent = { Text("From ${model.from}" + if (model.unread) " · unread" else "") },
                trailingContent = {
                    if (model.available) Button({ scope.launchCall(message, "Launch failed") { if (api.launchModel(model.fileId)) "${model.name} launched" else "${model.name} was not launched" } }) { Text("Launch") }
                },
            )
            HorizontalDivider()
        }
    }
}
