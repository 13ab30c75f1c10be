/*
 * Value type holding one file's id, name, description, ext, size and thumb.
 */
package com.renreria.mobile

data class ModelFile(
    val id: String,
    val name: String,
    val description: String,
    val ext: String,
    val size: Long,
    val thumb: String
)
