/*
 * Shared models plus total and unread counts, defaulting to empty and zero.
 */
package com.renreria.mobile

data class SharedInbox(val items: List<SharedModel> = emptyList(), val total: Int = 0, val unread: Int = 0)
