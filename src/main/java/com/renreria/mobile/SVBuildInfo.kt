/*
 * Compile-time build labels; footer joins three of them with vertical-bar separators.
 */
package com.renreria.mobile

object SVBuildInfo {
    const val version = "9.0.0 Pro"
    const val builtAt = "September 5, 2026 | 11:47 AM PDT"
    const val attribution = "Vibe coded by: Jordan Example"
    const val footer = "$attribution | $version | $builtAt"
}
