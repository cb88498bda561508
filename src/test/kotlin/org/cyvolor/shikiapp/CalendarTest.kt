/*
 * Robolectric UI tests of the calendar start screen on a 411×1400 dp screen. Each test starts
 * signed out against the StubServer, except one that uses an unreachable address. The tests find
 * sections by their headings and use beside to reach the arrow or list next to a heading. They
 * cover the trending and updates lists, the error screen, an anime's video link leaving the app,
 * and the catalogue's ongoing and kind filters.
 */
package org.cyvolor.shikiapp

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The calendar, anime details and the catalogue on the stand-in's anime 1..7 (2, 4, 7 ongoing). */
@Config(qualifiers = "w411dp-h1400dp")
class CalendarTest : AppTest() {
    /** The node matching [matcher] next to the text [title] (its arrow, its row). */
    private fun beside(title: String, matcher: SemanticsMatcher) = waitFor(title).fetchSemanticsNode().let { t ->
        val nodes = compose.onAllNodes(matcher and hasAnySibling(hasText(title)))
        // Several nodes can match, for example one per section that has the title as a sibling.
        // The one whose vertical centre is nearest the title's wins, such as the arrow on the
        // heading's row rather than a card further down.
        nodes[nodes.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - t.boundsInRoot.center.y) }.index]
    }

    @Test
    fun calendarShowsTrendingAndUpdatesAndOpensAnime() {
        start()
        waitFor("Стальной клинок 2")
        waitFor("Расписание")
        beside("Обновления аниме", hasClickAction()).performClick()
        // Only the full updates list's cards show "kind · season".
        waitFor("TV Сериал · Лето 2024").performClick()
        waitFor("Стальной клинок 2 / Hagane no Yaiba 2nd Season")
    }

    @Test
    fun failedRequestShowsErrorScreen() {
        // Nothing listens on the discard port: the calendar's requests fail to connect.
        start(baseUrl = "http://127.0.0.1:9/")
        waitFor("Ошибка загрузки!")
        waitFor("Повторить")
    }

    @Test
    fun animeShowsTitleAndOpensVideo() {
        start()
        // The card may not be composed until the list scrolls to it, so waitFor alone could time
        // out.
        beside("Сейчас на экранах", hasScrollToNodeAction()).performScrollToNode(hasText("Стальной клинок 2"))
        waitFor("Стальной клинок 2").performClick()
        val title = "Стальной клинок 2 / Hagane no Yaiba 2nd Season"
        waitFor(title)
        compose.waitForIdle()
        // Requiring a vertical scroll range picks the details screen's vertical list over any
        // other node that also supports scrolling to a node.
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(VerticalScrollAxisRange))
            .performScrollToNode(hasText("Видео"))
        beside("Видео", hasClickAction()).performClick()
        beside("Трейлер второго сезона", hasClickAction()).performClick()
        // The video opens outside the app. Robolectric records the started activity, and its data
        // must be the server's videos/3 URL.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(server.url + "videos/3", started.dataString)
    }

    @Test
    fun catalogueFromArrowListsOngoingAndFilters() {
        start()
        beside("Сейчас на экранах", hasClickAction()).performClick()
        waitFor("Письма ветра")
        waitFor("Онгоинг")
        // No card shows "Вышло", so the arrow opened a list holding ongoing titles only.
        compose.onAllNodes(hasText("Вышло")).assertCountEquals(0)
        compose.onNodeWithContentDescription("Фильтры").performClick()
        // Toggles the "Онгоинг" chip and selects the "Фильм" kind. The test then waits until the
        // list changes: "Тихий океан" appears and "Письма ветра" is gone.
        compose.onNode(hasText("Онгоинг") and isSelectable()).performClick()
        compose.onNode(hasText("Фильм") and isSelectable()).performClick()
        compose.waitUntil(15_000) { exists("Тихий океан") && !exists("Письма ветра") }
    }
}
