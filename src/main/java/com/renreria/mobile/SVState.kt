/*
 * Immutable app snapshot of spools, models, shared inbox, printers, updates and circle state, each
 * with an empty default.
 */
package com.renreria.mobile

data class SVState(
    val spools: List<Spool> = emptyList(),
    val models: List<ModelFile> = emptyList(),
    val shared: SharedInbox = SharedInbox(),
    val printers: List<Printer> = emptyList(),
    val updates: List<UpdateItem> = emptyList(),
    val circle: CircleState = CircleState(),
)
