package com.renreria.mobile

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

class CircleTest : StandInTest() {
    @Test fun spoolmanIsFoundConnectedSyncedAndLooksUpSpoolUrls() {
        open(Tab.Circle)
        waitFor("SpoolMan offline")
        click("Find SpoolMan")
        waitFor("Found 1 SpoolMan servers")
        click("Change")
        waitFor("SpoolMan connected and synchronized")
        waitFor("SpoolMan online at http://spoolman.lan:7912, 3 spools")
        click("Refresh")
        waitFor("SpoolMan synchronized 2 spools")
        compose.onNodeWithText("SpoolMan or spool URL").performTextReplacement("http://spoolman.lan:7912/spool/show/3")
        clickIcon("Look up spool")
        waitFor("Spool row found on Workshop host")
        compose.onNodeWithText("SpoolMan or spool URL").performTextReplacement("http://spoolman.lan:7912/spool/show/99")
        clickIcon("Look up spool")
        waitFor("No matching spool row was found")
    }

    @Test fun anInviteIsShownAndAJoinLinkGivesTheComputedMessage() {
        open(Tab.Circle)
        click("Invite")
        waitFor("$url/join?code=", substring = true)
        compose.onNodeWithText("Invite link").performTextReplacement("$url/join?code=123456")
        click("Join")
        waitFor("Invite link has no connection code")
    }

    @Test fun nearbyHostsAreFoundAndHealthListsTheChecks() {
        open(Tab.Circle)
        waitFor("2 of 3 printers online")
        click("Find nearby")
        waitFor("Found 1 nearby hosts")
        waitFor("Lab host")
    }
}
