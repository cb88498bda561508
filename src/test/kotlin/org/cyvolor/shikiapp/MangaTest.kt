/*
 * Robolectric UI tests of manga screens opened from the catalogue's manga tab. The signed-out test
 * checks the title, the related list and the characters. The signed-in test takes the list-entry
 * sheet through create, edit and reopen checks, then toggles favourite. Both tests work from
 * either starting state: an existing rate is deleted first, and the favourite step reads its
 * current label.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso.pressBack
import org.junit.Test

/** Manga screens, signed out and signed in, opened from the catalogue's manga tab. */
@OptIn(ExperimentalTestApi::class)
class MangaTest : AppTest() {
    private fun openManga(title: String) {
        waitFor("Каталог").performClick()
        waitFor("Манга").performClick()
        // A card whose text contains "Манхва" shows that the manga tab's list has loaded before
        // scrolling starts.
        waitFor("Манхва", substring = true)
        scrollTo(title)
        waitFor(title).performClick()
    }

    /** The top bar's rightmost button opens the action sheet. */
    private fun openSheet(title: String) {
        // Waits until no "Сохранить" button remains, so that topButton searches the screen's own
        // top bar.
        compose.waitUntilDoesNotExist(hasText("Сохранить"), 15_000)
        waitFor(title)
        topButton().performClick()
        compose.waitUntilAtLeastOneExists(hasText("Добавить в список") or hasText("Изменить в списке"), 15_000)
    }

    /**
     * Matches an editable field by its label. The field's value also counts as its text, which is
     * why later waits match label and value together.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun mangaShowsInfoRelatedAndCharacters() {
        start()
        openManga("Стальной клинок")
        waitFor("Стальной клинок / Hagane no Yaiba")
        scrollTo("Связанное")
        clickBeside("Связанное")
        waitFor("Адаптация")
        waitFor("Стальной клинок 2")
        pressBack()
        scrollTo("Рэн Кага")
    }

    @Test
    fun rateIsCreatedChangedAndFavouriteToggled() {
        val title = "Кот и чайник / Neko to Kettle"
        start(signedIn = true)
        openManga("Кот и чайник")
        openSheet(title)
        // Any existing rate is deleted first, so the sheet then offers "Добавить в список" and the
        // rest of the test starts from a known state.
        if (exists("Изменить в списке")) {
            waitFor("Изменить в списке").performClick()
            compose.onNode(hasContentDescription("Удалить")).performClick()
            openSheet(title)
        }
        waitFor("Добавить в список").performClick()
        waitFor("Читаю").performClick()
        field("Оценка").performTextReplacement("7")
        waitFor("Сохранить").performClick()

        openSheet(title)
        waitFor("Изменить в списке").performClick()
        // Waits for the form to show the saved score 7 before checking the status chip. This
        // proves the first save was kept.
        compose.waitUntilAtLeastOneExists(hasSetTextAction() and hasText("Оценка") and hasText("7"), 15_000)
        waitFor("Читаю").assertIsSelected()
        field("Оценка").performTextReplacement("3")
        field("Главы").performTextReplacement("1")
        waitFor("Сохранить").performClick()

        openSheet(title)
        waitFor("Изменить в списке").performClick()
        // The chapters value 1 shows that the second save was kept. The score must now read 3, not
        // 7.
        compose.waitUntilAtLeastOneExists(hasSetTextAction() and hasText("Главы") and hasText("1"), 15_000)
        field("Оценка").assert(hasText("3"))
        waitFor("Отмена").performClick()

        openSheet(title)
        // Reads the current favourite label, so that the toggle works from either state.
        val add = exists("Добавить в избранное")
        waitFor(if (add) "Добавить в избранное" else "Удалить из избранного").performClick()
        waitFor(if (add) "Удалить из избранного" else "Добавить в избранное")
    }
}
