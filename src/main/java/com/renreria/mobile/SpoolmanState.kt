/*
 * Every field has a default, so SpoolmanState() gives a disabled, offline state with zero spools.
 */
package com.renreria.mobile

data class SpoolmanState(
    val enabled: Boolean = false,
    val online: Boolean = false,
    val url: String = "",
    val version: String = "",
    val spoolCount: Int = 0,
    val lastSyncAt: Long = 0
)
