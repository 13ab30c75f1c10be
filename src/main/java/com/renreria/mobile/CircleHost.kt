/*
 * Holds one host's id, name, base URL, version, online flag and printer count.
 */
package com.renreria.mobile

data class CircleHost(
    val id: String,
    val name: String,
    val baseUrl: String,
    val version: String,
    val online: Boolean,
    val printerCount: Int,
    val nearby: Boolean = false
)
