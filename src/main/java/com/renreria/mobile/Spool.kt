/*
 * Holds one spool's record as immutable values; the data class supplies equality, hashing and
 * copy.
 */
package com.renreria.mobile

data class Spool(
    val id: String,
    val brand: String,
    val colorName: String,
    val color: String,
    val material: String,
    val remaining: Int,
    val photo: String,
    val rfid: String,
    val notes: String,
    val storageBin: String,
    val snapFindCode: String,
    val snapFindLocation: String
)
