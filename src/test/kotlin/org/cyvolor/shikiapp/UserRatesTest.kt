/*
 * Opens the signed-in user's anime list from the profile statistics. It checks that two titles
 * swap places when sorting by name, opens the dropped group and then goes back to the watching
 * one. It then expects one tap to raise a 24-episode title's counter by exactly one.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Test

/** Cyvolor's anime list, opened from the statistics of the own profile. */
class UserRatesTest : AppTest() {
    /**
     * Smaller values are higher on screen, so comparing two tops compares list order.
     */
    private fun top(text: String) = waitFor(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun ratesAreGroupedSortedAndIncremented() {
        start(signedIn = true)
        waitFor("Профиль").performClick()
        scrollTo("Аниме")
        clickBeside("Аниме")

        waitFor("Смотрю", substring = true)
        check(top("Письма ветра") < top("Стальной клинок 2"))
        waitFor("По названию").performClick()
        compose.waitUntil(15_000) { top("Письма ветра") > top("Стальной клинок 2") }
        waitFor("Брошено", substring = true).performScrollTo().performClick()
        waitFor("Тихий океан")
        waitFor("Смотрю", substring = true).performScrollTo().performClick()

        // Anime 2 has 24 episodes; the first button of its row adds one.
        val row = waitFor(" / 24", substring = true).fetchSemanticsNode()
        // Reads the current count from the text ending " / 24", so "5 / 24" gives 5 and the test
        // then waits for "6 / 24".
        val watched = row.config[SemanticsProperties.Text].first { it.endsWith(" / 24") }.text.substringBefore(" /").toInt()
        clickBeside(" / 24", substring = true)
        waitFor("${watched + 1} / 24")
    }
}
