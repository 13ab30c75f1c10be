package com.renreria.mobile

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import printhost.pair
import printhost.startStandIn
import printhost.waitForText

// The app from MainActivity against the print host stand-in, on a tall tablet window so that every list shows whole.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2400dp")
abstract class StandInTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val host = startStandIn()
    val url = host.start()

    @After fun stopHost() = host.stop()

    fun waitFor(text: String, substring: Boolean = false) = compose.waitForText(text, substring)

    fun click(text: String) {
        waitFor(text)
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    fun clickIcon(description: String, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size > index }
        compose.onAllNodesWithContentDescription(description)[index].performClick()
    }

    /** Pairs, waits for the shell's first state and opens [tab]. */
    fun open(tab: Tab) {
        compose.pair(url)
        waitFor("Atlas")
        click(tab.label)
    }
}
