/*
 * Checks the app shell: pairing with a wrong code and then the right one, every tab reaching its
 * data, Shared reporting no unread items once opened, and the sound dialog followed by disconnect
 * back to the pairing form.
 */
package com.renreria.mobile

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import printhost.pair

class ShellTest : StandInTest() {
    @Test fun wrongCodeShowsTheHostsErrorAndTheRightOnePairs() {
        // The footer is visible before pairing.
        compose.onNodeWithText(SVBuildInfo.footer).assertExists()
        compose.pair(url, "111111")
        waitFor("Pairing code is not valid")
        assertFalse(compose.activity.api.paired)
        compose.pair(url)
        waitFor("Paired with Workshop host")
        waitFor("Atlas")
        assertTrue(compose.activity.api.paired)
    }

    @Test fun eachTabShowsItsData() {
        open(Tab.Farm)
        mapOf(Tab.Models to "Gear housing.3mf", Tab.Filament to "Polymaker Charcoal Black", Tab.Circle to "Studio host", Tab.Discover to "MK4S firmware 6.2 released", Tab.Scan to "Take photo").forEach { (tab, text) ->
            click(tab.label)
            waitFor(text)
        }
    }

    /**
     * A narrow phone window overrides the tall tablet window that StandInTest sets.
     */
    @Config(qualifiers = "w360dp-h800dp")
    @Test fun openingSharedFromTheBottomBarMarksItRead() {
        open(Tab.Shared)
        waitFor("Shared with Workshop host: 2, 0 unread")
        compose.onNodeWithText("From Mia · unread").assertDoesNotExist()
    }

    @Test fun soundSettingsAndDisconnect() {
        open(Tab.Farm)
        clickIcon("Sound settings")
        click("Test chime")
        // The only toggleable node in the dialog is expected to be the sound switch, and one click
        // turns sounds off.
        compose.onNode(isToggleable()).performClick()
        assertFalse(compose.activity.api.soundsEnabled)
        click("Done")
        click("Disconnect")
        // Seeing the Pairing code field again shows the form returned after disconnecting.
        waitFor("Pairing code")
        assertFalse(compose.activity.api.paired)
    }
}
