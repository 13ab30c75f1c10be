/*
 * Checks that watching a subject brings its news into the Discover feed and that removing the
 * subject takes that news away again.
 */
package com.renreria.mobile

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

class DiscoverTest : StandInTest() {
    @Test fun aWatchedSubjectBringsItsUpdatesAndLeavesWithThem() {
        open(Tab.Discover)
        waitFor("MK4S firmware 6.2 released")
        compose.onNodeWithText("Voron 2.4 R3 announced").assertDoesNotExist()
        compose.onNodeWithText("Subject").performTextReplacement("Voron")
        click("Watch")
        waitFor("Voron 2.4 R3 announced")
        clickIcon("Remove Voron")
        waitFor("Voron removed")
        // Waits, because the feed refreshes only after the removal.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Voron 2.4 R3 announced").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Remove Voron").assertDoesNotExist()
    }
}
