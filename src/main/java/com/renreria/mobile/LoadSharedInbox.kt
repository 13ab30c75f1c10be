/*
 * Fetches the shared inbox from the api, always passing true.
 */
package com.renreria.mobile

internal suspend fun loadSharedInbox(api: SVApi): SharedInbox = api.sharedInbox(true)
