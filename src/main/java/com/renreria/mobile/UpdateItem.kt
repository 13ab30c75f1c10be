/*
 * Holds one update entry as immutable strings, compared by value.
 */
package com.renreria.mobile

data class UpdateItem(
    val id: String,
    val subject: String,
    val title: String,
    val summary: String,
    val url: String,
    val color: String
)
