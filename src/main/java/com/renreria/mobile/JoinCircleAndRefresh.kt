/*
 * Joins using the link on the IO dispatcher. Success clears the link, posts a confirmation and
 * refreshes, while a failure keeps the link and shows the error text.
 */
package com.renreria.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun joinCircleAndRefresh(refresh: () -> Unit, api: SVApi, joinLink: MutableState<String>, message: MutableState<String>) {
  try {
    withContext(Dispatchers.IO) { api.joinCircle(joinLink.value) }
    joinLink.value = ""
    message.value = "Trusted RenreRia host joined"
    refresh()
  } catch (e: Exception) { message.value = e.message ?: "Could not join" }
}
