package com.renreria.mobile

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

// The update feed of the watched subjects, and the subjects themselves.
@Composable
internal fun DiscoverScreen(updates: List<UpdateItem>, api: SVApi, refresh: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val subjects = remember { mutableStateOf(emptyList<DiscoverSubject>()) }
    val name = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    // Loads the subjects after [call]; a change also refreshes the shell, so the feed follows.
    fun load(done: String, then: () -> Unit = {}, call: () -> Unit = {}) = scope.launchCall(message, "Could not load subjects", then) {
        call()
        subjects.value = api.discoverSubjects()
        done
    }
    LaunchedEffect(Unit) { load("") }
    LazyColumn {
        item {
            Text("Watched subjects", Modifier.padding(16.dp), style = MaterialTheme.typography.headlineSmall)
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(name.value, { name.value = it }, Modifier.weight(1f), label = { Text("Subject") }, singleLine = true)
                Button({ load("Watching ${name.value}", refresh) { api.addDiscoverSubject(name.value.trim()) } }) { Text("Watch") }
            }
            if (message.value.isNotEmpty()) Text(message.value, Modifier.padding(16.dp))
        }
        items(subjects.value, key = { it.id }) { subject ->
            ListItem(
                headlineContent = { Text(subject.name) },
                leadingContent = { Swatch(subject.color) },
                trailingContent = { IconButton({ load("${subject.name} removed", refresh) { api.removeDiscoverSubject(subject.id) } }) { Icon(Icons.Default.Delete, "Remove ${subject.name}") } },
            )
        }
        item { Text("Updates", Modifier.padding(16.dp), style = MaterialTheme.typography.headlineSmall) }
        items(updates, key = { it.id }) { update ->
            ListItem(
                headlineContent = { Text(update.title) },
                overlineContent = { Text(update.subject) },
                supportingContent = { Text(update.summary) },
                leadingContent = { Swatch(update.color) },
                modifier = Modifier.clickable(update.url.isNotBlank()) { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.url))) },
            )
            HorizontalDivider()
        }
    }
}
