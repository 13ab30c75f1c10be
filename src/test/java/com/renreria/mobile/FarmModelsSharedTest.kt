package com.renreria.mobile

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class FarmModelsSharedTest : StandInTest() {
    @Test fun aCommandChangesThePrinterAndTheOfflineOneRefuses() {
        open(Tab.Farm)
        waitFor("Bambu X1C · printing · Local LAN")
        // Index 1 is the second Pause button, which the test expects to be Bolt's.
        compose.onAllNodesWithText("Pause")[1].performClick()
        waitFor("Bolt: pause sent")
        waitFor("Bambu X1C · paused · Local LAN")
        waitFor("Dune")
        compose.onAllNodesWithText("Resume")[2].performClick()
        waitFor("Printer is offline")
    }

    @Test fun aModelLaunchesOnceAndIsSharedToARemoteSite() {
        open(Tab.Models)
        click("Gear housing.3mf")
        click("Launch")
        waitFor("Gear housing.3mf launched")
        // The first launch marked the chosen printer busy, so no free printer is left.
        click("Launch")
        waitFor("No printer is available")
        click("Share to Studio host")
        waitFor("Gear housing.3mf shared with Studio host")
        click("Share to Garage host")
        waitFor("Garage host is offline")
    }

    @Test fun aSharedModelIsListedAndLaunched() {
        open(Tab.Shared)
        waitFor("Lamp shade.stl")
        waitFor("From Jonas")
        click("Launch")
        waitFor("Cable clip.stl launched")
    }
}
