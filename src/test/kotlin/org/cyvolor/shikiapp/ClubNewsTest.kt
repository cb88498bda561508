/*
 * Robolectric UI tests of a club screen and a news item. The club test signs in and walks from the
 * profile to its clubs and into one club. It opens two submenus and backs out of each, then
 * toggles membership twice. The news test launches from a view intent with a news deep link and
 * opens a screenshot into a dialog.
 */
package org.cyvolor.shikiapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.espresso.Espresso.pressBack
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** A club (from the signed-in user's clubs) and a news item (by its deep link). */
@OptIn(ExperimentalTestApi::class)
class ClubNewsTest : AppTest() {
    /** Opens the club's sheet, taps join or leave and waits for the toast. */
    private fun toggleMembership(): String {
        topButton().performClick()
        // The sheet offers either leave or join, depending on current membership. Reading which
        // one shows lets the helper work from either state.
        compose.waitUntilAtLeastOneExists(hasText("Покинуть клуб") or hasText("Вступить в клуб"), 15_000)
        val leave = exists("Покинуть клуб")
        waitFor(if (leave) "Покинуть клуб" else "Вступить в клуб").performClick()
        val toast = if (leave) "Вы покинули клуб" else "Вы вступили в клуб"
        // waitForIdle inside the loop lets the click's work finish and the toast post before each
        // check of the latest toast text.
        compose.waitUntil(15_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == toast }
        return toast
    }

    @Test
    fun clubShowsMenusAndJoinsAndLeaves() {
        start(signedIn = true)
        waitFor("Профиль").performClick()
        waitFor("Cyvolor")
        waitFor("Клубы").performClick()
        waitFor("Лунный сад").performClick()
        waitFor("Для тех, кто ждёт каждую серию «Лунного сада».")
        waitFor("Участники").performClick()
        waitFor("Sena")
        pressBack()
        waitFor("Персонажи").performClick()
        waitFor("Луна")
        pressBack()
        val first = toggleMembership()
        waitFor("Для тех, кто ждёт каждую серию «Лунного сада».")
        // The second toggle must produce the opposite toast. This proves the first one changed
        // membership, and it also returns membership to its starting state.
        check(toggleMembership() != first)
    }

    @Test
    fun newsOpensByDeepLinkAndShowsScreenshot() {
        start(intent = Intent(Intent.ACTION_VIEW, Uri.parse("shikiapp://news/1")))
        waitFor("Второй сезон «Стального клинка» выйдет летом")
        waitFor("Hakari")
        // Scrolls the first index-scrollable list so that a second one is composed. Clicking a
        // child of that second list must then open a dialog.
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(4)
        compose.onAllNodes(hasScrollToIndexAction())[1].onChildren()[1].performClick()
        compose.waitUntilAtLeastOneExists(isDialog(), 15_000)
    }
}
