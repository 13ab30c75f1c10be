package com.renreria.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs [call] off the main thread and shows its result in [message], then [done]; a failure shows its message. */
internal fun CoroutineScope.launchCall(message: MutableState<String>, failure: String, done: () -> Unit = {}, call: () -> String) = launch {
    try {
        message.value = withContext(Dispatchers.IO) { call() }
        done()
    } catch (e: Exception) { message.value = e.message ?: failure }
}

/** A dot in a "#RRGGBB" colour; grey when the text is no colour. */
@Composable
internal fun Swatch(color: String) {
    val fill = runCatching { Color(android.graphics.Color.parseColor(color)) }.getOrDefault(Color.LightGray)
    Box(Modifier.size(28.dp).background(fill, CircleShape))
}

/** A screen's title with its refresh button, and the screen's message under them. */
@Composable
internal fun RefreshHeader(title: String, refreshLabel: String, refresh: () -> Unit, message: String) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
        IconButton(refresh) { Icon(Icons.Default.Refresh, refreshLabel) }
    }
    if (message.isNotEmpty()) Text(message, Modifier.padding(horizontal = 16.dp))
}
