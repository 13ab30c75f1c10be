/*
 * One received shared model with sender, receive time, unread and availability flags, and an
 * optional file.
 */
package com.renreria.mobile

data class SharedModel(val id: String, val fileId: String, val name: String, val from: String, val receivedAt: Long, val unread: Boolean, val available: Boolean, val file: ModelFile?)
