/*
 * Renders one list row where the user types a spool URL and submits it for lookup, with the text
 * field and the button sharing the spoolUrl state and the outcome going to the message state. The
 * lookup runs on the IO dispatcher inside the given scope, so the UI thread never waits on the
 * network call.
 */
package com.renreria.mobile

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Item content of CircleScreen's list: a spool URL field with a submit button.
// The item receiver (LazyItemScope) is the parameter; the outer state and callbacks are constructor properties.
internal class CircleScreenItemContent(
    private val scope: CoroutineScope,
    private val api: SVApi,
    private val refresh: () -> Unit,
    private val spoolUrl: MutableState<String>,
    private val message: MutableState<String>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    Row(
      Modifier.fillMaxWidth().padding(12.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Each keystroke is written back to spoolUrl, so the button always reads what the field
      // currently shows, and weight(1f) gives the field whatever width the button leaves.
      OutlinedTextField(
          spoolUrl.value, { spoolUrl.value = it }, 
          label = ComposableSingletonsMainActivityKt.spoolUrlLabel, singleLine = true,
          modifier = Modifier.weight(1f))
      IconButton({
        scope.launch {
          // A thrown exception skips clearing and refresh, keeping the typed URL for retry and
          // showing the exception message, or a fallback when it is null.
          try {
            val result = withContext(Dispatchers.IO) { api.lookupSpoolUrl(spoolUrl.value) }
            message.value = if (result.spools.isEmpty()) "No matching spool row was found" else "Spool row found on ${result.circle.circleName}"
            spoolUrl.value = ""
            refresh()
          } catch (e: Exception) { message.value = e.message ?: "Could not look up spool" }
        }
      }, content = ComposableSingletonsMainActivityKt.lookUpSpoolIcon)
    }
  }

}
