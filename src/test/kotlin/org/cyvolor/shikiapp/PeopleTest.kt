/*
 * Robolectric UI tests of character and person screens. Both are reached from the manga "Стальной
 * клинок" in the catalogue through openManga and show. The character test points the app at an
 * unreachable address mid-test to reach the error screen, then switches back to the StubServer
 * before tapping retry. The signed-in person test checks roles, toggles favourite both ways and
 * returns to the manga.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso.pressBack
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.utils.Preferences
import org.junit.Test

/** A character and a person, reached from the manga "Стальной клинок" in the catalogue. */
@OptIn(ExperimentalTestApi::class)
class PeopleTest : AppTest() {
    private fun openManga() {
        waitFor("Каталог").performClick()
        waitFor("Манга").performClick()
        // A "Манга · " substring shows that the manga list has rendered before the click.
        waitFor("Манга · ", true)
        waitFor("Стальной клинок").performClick()
        // The "Издатель" label confirms the details screen is showing before any scrolling.
        waitFor("Издатель")
    }

    /** Scrolls the screen's list to [text]. */
    private fun show(text: String) = compose.run {
        waitForIdle()
        // Unlike AppTest.scrollTo, this tries only once. waitForIdle lets the screen settle before
        // the first scrollable list is searched.
        onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        waitFor(text)
    }

    @Test
    fun characterShowsNamesAndOpensSeyu() {
        start()
        openManga()
        // A failed character request ends on the error screen; its retry loads the character.
        Preferences.baseUrl = "http://127.0.0.1:9/"
        Network.reset()
        show("Рэн Кага").performClick()
        waitFor("Ошибка загрузки!")
        // The StubServer address is restored, followed by Network.reset, before retry is tapped,
        // so that the retried request can load the character.
        Preferences.baseUrl = server.url
        Network.reset()
        waitFor("Повторить").performClick()
        waitFor("加賀 蓮")
        waitFor("Стальной")
        show("Юки Сато").performClick()
        waitFor("佐藤 雪")
        waitFor("Дата рождения")
    }

    @Test
    fun personShowsRolesAndWorksAndTogglesFavourite() {
        start(signedIn = true)
        openManga()
        show("Хиро Танака").performClick()
        waitFor("田中 宏")
        waitFor("Роли")
        waitFor("Рисовка")
        topButton().performClick()
        val texts = listOf("Удалить из избранного", "Добавить в избранное")
        compose.waitUntilAtLeastOneExists(hasText(texts[0]) or hasText(texts[1]), 15_000)
        // from is the label shown now. Clicking from and then to must bring back from, which
        // leaves the favourite as it was.
        val (from, to) = if (!exists(texts[0])) texts.reversed() else texts
        waitFor(from).performClick()
        waitFor(to).performClick()
        waitFor(from)
        // Going back must land on the manga screen, which show confirms by finding its title in
        // the list.
        pressBack()
        show("Стальной клинок")
    }
}
