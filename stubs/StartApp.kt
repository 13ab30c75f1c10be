// The README's start: runs the app under Robolectric against the print host stand-in, pairs and
// prints what the screen then shows, as the semantics tree in text.
package printhost

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import com.renreria.mobile.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

const val PAIRING_CODE = "246810"

fun startStandIn() = PrintHostStandIn(File("stubs/print-host.json"), PAIRING_CODE)

/** Waits until a node shows [text] (a part of its text when [substring]). */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Fills the connection form with the stand-in's [url] and [code] and taps Pair. */
fun AndroidComposeTestRule<*, *>.pair(url: String, code: String = PAIRING_CODE) {
    onNodeWithText("Host URL").performTextReplacement(url)
    onNodeWithText("Pairing code").performTextReplacement(code)
    onNodeWithText("Pair").performClick()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class StartApp {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        val host = startStandIn()
        compose.pair(host.start())
        compose.waitForText("Paired with", substring = true)
        compose.waitForText("Atlas")
        println(compose.onRoot().printToString())
        host.stop()
    }
}
