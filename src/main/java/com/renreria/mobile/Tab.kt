/*
 * Lists the tabs, each with its display label.
 */
package com.renreria.mobile

enum class Tab(val label: String) {
    Farm("Farm"),
    Models("Models"),
    Shared("Shared"),
    Filament("Filament"),
    Scan("Scan"),
    /**
     * This label differs from the constant's name.
     */
    Circle("Network"),
    Discover("Discover")
}
