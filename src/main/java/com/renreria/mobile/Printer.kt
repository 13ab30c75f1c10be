/*
 * Holds one printer's identity, host, model, kind, status, availability and site.
 */
package com.renreria.mobile

data class Printer(val id: String, val name: String, val host: String, val model: String, val kind: String, val status: String, val available: Boolean, val site: String)
