/*
 * Covers three spool actions on the Filament tab. Marking a spool saves a SnapFind code and
 * location. SnapFind opens the label page through an ACTION_VIEW intent. Write NFC tag programs
 * only the first tag held afterwards, using NdefTagStandIn to capture the written NDEF message.
 */
package com.renreria.mobile

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import printhost.NdefTagStandIn

class FilamentTest : StandInTest() {
    @Test fun markSpoolSavesTheSnapFindCodeAndLocation() {
        open(Tab.Filament)
        // Index 1 opens the second spool's menu, the one the save message names.
        clickIcon("Actions", 1)
        // The SnapFind entry is expected to be absent until the spool has a code.
        compose.onNodeWithText("SnapFind").assertDoesNotExist()
        click("Mark spool")
        // The padding is expected to be trimmed, since the saved line reads "SF-B7" without
        // spaces.
        compose.onNodeWithText("SnapFind code").performTextReplacement(" SF-B7 ")
        compose.onNodeWithText("Location").performTextReplacement("Drawer 2")
        click("Save")
        waitFor("SnapFind saved for eSun Ocean Blue")
        waitFor("SnapFind SF-B7 · Drawer 2")
    }

    @Test fun snapFindOpensTheLabelInABrowser() {
        open(Tab.Filament)
        clickIcon("Actions")
        click("SnapFind")
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("$url/label?id=sp1&format=snapfind", intent.dataString)
    }

    @Test fun writeNfcTagProgramsTheNextTagOnly() {
        open(Tab.Filament)
        clickIcon("Actions")
        click("Write NFC tag")
        waitFor("Hold the NFC tag to the tablet")
        // The id bytes 0x04 and 0xA1 are shown as the hex text 04A1.
        val tag = NdefTagStandIn(byteArrayOf(0x04, 0xA1.toByte()))
        compose.activity.nfc.onTagDiscovered(tag.tag)
        waitFor("Programmed tag 04A1")
        val payload = tag.written!!.records[0].payload
        // The first three payload bytes come before the JSON, whose id must be sp1.
        assertEquals("sp1", JSONObject(String(payload, 3, payload.size - 3)).getString("id"))
        // A second tap on the same tag is only read, which shows that the write mode ended after
        // one tag.
        compose.activity.nfc.onTagDiscovered(tag.tag)
        waitFor("Read tag 04A1")
    }
}
