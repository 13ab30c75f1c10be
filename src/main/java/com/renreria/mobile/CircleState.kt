/*
 * Immutable snapshot of local, remote and nearby hosts, Spoolman state, away settings and
 * counters; every field has a default, so CircleState() is an empty state.
 */
package com.renreria.mobile

data class CircleState(
    val local: CircleHost? = null,
    val remoteSites: List<CircleHost> = emptyList(),
    val nearby: List<CircleHost> = emptyList(),
    val spoolman: SpoolmanState = SpoolmanState(),
    val awayEnabled: Boolean = false,
    val awayUrl: String = "",
    val inboxCount: Int = 0,
    val activity: List<String> = emptyList()
)
