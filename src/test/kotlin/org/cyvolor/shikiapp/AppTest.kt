/*
 * Base class for the Robolectric UI tests. Each test calls start to choose a server address, set
 * or clear the saved sign-in and launch MainActivity, then finds nodes by their visible text with
 * the helpers below. The Compose rule is empty, so it attaches to whatever activity start
 * launched, and close shuts that activity after every test. Helpers wait up to 15 seconds for
 * nodes. clickBeside and topButton locate icon buttons, which carry no text, by their bounds.
 */
package org.cyvolor.shikiapp

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.stubs.StubServer
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith

/**
 * Starts MainActivity against the stand-in server, signed in as the stand-in's user 1 or signed
 * out, as the app's own start does.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Preferences is initialised before any write. Network.reset is called after the new baseUrl
     * is stored. The activity is launched last, after the token and user id have been set or
     * cleared.
     */
    fun start(signedIn: Boolean = false, intent: Intent? = null, baseUrl: String = server.url) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Preferences.init(context)
        Preferences.baseUrl = baseUrl
        Network.reset()
        // Signing out clears both values to null, so nothing carries over from an earlier test.
        Preferences.token = if (signedIn) TOKEN else null
        Preferences.userId = if (signedIn) USER_ID else null
        // Without an explicit intent, the launcher-style intent for MainActivity is used. A
        // deep-link intent can replace it.
        scenario = ActivityScenario.launch(intent ?: Intent(context, MainActivity::class.java))
    }

    /** Waits until a node with this text (or containing it) shows, and returns the first. */
    @OptIn(ExperimentalTestApi::class)
    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        // Throws if no match appears within 15 000 ms. When several nodes match, the first in the
        // tree is returned.
        compose.waitUntilAtLeastOneExists(hasText(text, substring), 15_000)
        return compose.onAllNodes(hasText(text, substring)).onFirst()
    }

    /**
     * Checks once without waiting, and matches exact text only.
     */
    fun exists(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Scrolls the first scrollable list to [text], once the list shows and holds it. */
    fun scrollTo(text: String) = compose.waitUntil(15_000) {
        // performScrollToNode throws while the list or the item is still missing. runCatching
        // turns that into false, so waitUntil retries until it succeeds or 15 s pass.
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }

    /** Clicks the [n]th clickable node right of the node with [text] in its row (a header's arrow, a row's buttons). */
    fun clickBeside(text: String, n: Int = 0, substring: Boolean = false) {
        // Scrolling first brings the row on screen, so that its bounds can be compared.
        val row = waitFor(text, substring).performScrollTo().fetchSemanticsNode()
        // A clickable node counts as beside the row when its vertical centre lies within the row's
        // top..bottom. The row's own node is excluded, and sorting by left edge makes n = 0 the
        // leftmost match. An n past the end throws.
        val id = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.id != row.id && it.boundsInRoot.center.y in row.boundsInRoot.top..row.boundsInRoot.bottom }
            .sortedBy { it.boundsInRoot.left }[n].id
        // The target is matched by its semantics id, because it may have no text.
        compose.onNode(SemanticsMatcher("beside $text") { it.id == id }).performClick()
    }

    /** The top bar's rightmost button, the "more" menu (icon buttons have no text). */
    fun topButton(): SemanticsNodeInteraction {
        compose.waitForIdle()
        // Nodes with empty bounds are not laid out and are dropped. The clickables with the
        // smallest top are taken as the top bar, and the rightmost of them is returned.
        val nodes = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { !it.boundsInRoot.isEmpty }
        val top = nodes.minOf { it.boundsInRoot.top }
        val id = nodes.filter { it.boundsInRoot.top == top }.maxBy { it.boundsInRoot.left }.id
        return compose.onNode(SemanticsMatcher("more") { it.id == id })
    }

    @After
    fun close() {
        scenario?.close()
    }

    companion object {
        const val USER_ID = 1L
        const val TOKEN = "token-1"
        /**
         * lazy starts the StubServer on first use, and every test in the process then shares it.
         */
        val server: StubServer by lazy { StubServer.start() }
    }
}
