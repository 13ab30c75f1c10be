/*
 * Fetches the list of update items from the api's discover call.
 */
package com.renreria.mobile

internal suspend fun loadUpdates(api: SVApi): List<UpdateItem> = api.discover()
