package com.renreria.mobile

/**
 * The spool rows that a spool URL points at, and the circle whose host holds them.
 */
data class SpoolUrlLookup(val spools: List<Spool>, val circle: Circle) {
    data class Circle(val circleName: String)
}
