package org.cyvolor.shikiapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.espresso.Espresso.pressBack
import org.junit.Test
import androidx.compose.ui.test.printToString
import org.robolectric.shadows.ShadowToast

/** J7 club (from the signed-in user's clubs) and J8 news (by its deep link). */
@OptIn(ExperimentalTestApi::class)
class ClubNewsTest : AppTest() {
    /** Taps the club's "more" button (the rightmost in the top bar), then join or leave. */
    private fun toggleMembership(): String {
        compose.waitForIdle()
        val nodes = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val top = nodes.minOf { it.boundsInRoot.top }
        val more = nodes.filter { it.boundsInRoot.top == top }.maxBy { it.boundsInRoot.left }.id
        compose.onNode(SemanticsMatcher("more") { it.id == more }).performClick()
        compose.waitUntilAtLeastOneExists(hasText("Покинуть клуб") or hasText("Вступить в клуб"), 15_000)
        val leave = compose.onAllNodes(hasText("Покинуть клуб")).fetchSemanticsNodes().isNotEmpty()
        waitFor(if (leave) "Покинуть клуб" else "Вступить в клуб").performClick()
        val toast = if (leave) "Вы покинули клуб" else "Вы вступили в клуб"
        try {
        compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() == toast }
        } catch (e: Throwable) { println("DEBUGB3 toasts=${org.robolectric.shadows.ShadowToast.shownToastCount()} ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}\n" + compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().joinToString("\n") { it.config.toString() + " " + it.children.size }); compose.onAllNodes(androidx.compose.ui.test.isRoot()).let { r -> for (i in 0 until r.fetchSemanticsNodes().size) println(r[i].printToString(99)) }; throw e }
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
        check(toggleMembership() != first)
    }

    @Test
    fun newsOpensByDeepLinkAndShowsScreenshot() {
        start(intent = Intent(Intent.ACTION_VIEW, Uri.parse("shikiapp://news/1")))
        waitFor("Второй сезон «Стального клинка» выйдет летом")
        waitFor("Hakari")
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(4)
        compose.onAllNodes(hasScrollToIndexAction())[1].onChildren()[1].performClick()
        compose.waitUntilAtLeastOneExists(isDialog(), 15_000)
    }
}
