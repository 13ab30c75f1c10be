/*
 * Value type pairing an id with a name and a color string.
 */
package com.renreria.mobile

data class DiscoverSubject(
    val id: String,
    val name: String,
    val color: String
)
