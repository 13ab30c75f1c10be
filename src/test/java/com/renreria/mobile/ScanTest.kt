package com.renreria.mobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScanTest : StandInTest() {
    /** Takes a 200 x 100 photo whose left half is [left] and right half [right]. */
    private fun takePhoto(left: Int, right: Int) {
        open(Tab.Scan)
        click("Take photo")
        // Pixels are row-major, so `it % 200` is the column. Index 250 is column 50, which takes
        // the left colour.
        val pixels = IntArray(200 * 100) { if (it % 200 < 100) left else right }
        val photo = Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888)
        val activity = shadowOf(compose.activity)
        // Answers the activity the app started for a result, returning the bitmap under the "data"
        // extra.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
    }

    @Test fun twoColouredSpoolsAreDetectedAndSaved() {
        takePhoto(0xFFD32F2F.toInt(), 0xFF1976D2.toInt())
        waitFor("Detected 2 spools")
        assertEquals(2, compose.onAllNodesWithText("Unknown PLA").fetchSemanticsNodes().size)
        waitFor("Red")
        waitFor("Blue")
        compose.onNodeWithText("Vendor").performTextReplacement("Filament Shop")
        compose.onNodeWithText("Price").performTextReplacement("19.90")
        click("Save spools")
        // Both detections become separate records, which Filament then lists by brand and colour
        // name.
        waitFor("Added 2 separate spool records")
        click(Tab.Filament.label)
        waitFor("Unknown Red")
        waitFor("Unknown Blue")
    }

    @Test fun aPhotoWithoutSpoolsShowsTheHostsError() {
        takePhoto(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt())
        waitFor("No filament spools were found in the photo")
    }
}
