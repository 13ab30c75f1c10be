package com.renreria.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
