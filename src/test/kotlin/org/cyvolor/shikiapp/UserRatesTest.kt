package org.cyvolor.shikiapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.cyvolor.shikiapp.utils.Preferences
import org.junit.Test

/** J11: Cyvolor's anime list, opened from the statistics of his profile. */
class UserRatesTest : AppTest() {
    private fun top(text: String) = waitFor(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun ratesAreGroupedSortedAndIncremented() {
        start(intent = Intent(Intent.ACTION_VIEW, Uri.parse("shikiapp://news/1")))
        scrollTo("Hakari")
        clickBeside("Hakari")
        waitFor("Друзья").performClick()
        waitFor("Cyvolor").performClick()
        scrollTo("Аниме")
        // One's own profile hides its statistics, so Cyvolor signs in while his profile is shown.
        Preferences.token = TOKEN
        Preferences.userId = USER_ID
        clickBeside("Аниме")

        waitFor("Смотрю", substring = true)
        check(top("Письма ветра") < top("Стальной клинок 2"))
        waitFor("По названию").performClick()
        compose.waitUntil(15_000) { top("Письма ветра") > top("Стальной клинок 2") }
        waitFor("Брошено", substring = true).performClick()
        waitFor("Тихий океан")
        waitFor("Смотрю", substring = true).performClick()

        // Anime 2 has 24 episodes; the first button of its row adds one.
        val row = compose.onAllNodes(hasText(" / 24", substring = true)).onFirst().fetchSemanticsNode()
        val watched = row.config[SemanticsProperties.Text].first { it.endsWith(" / 24") }.text.substringBefore(" /").toInt()
        clickBeside(" / 24", substring = true)
        waitFor("${watched + 1} / 24")
    }
}
