package org.cyvolor.shikiapp

import android.app.Application
import androidx.compose.ui.test.*
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
class ScratchB3Test : AppTest() {
    private fun secondLast() {
        compose.waitForIdle()
        Thread.sleep(3000); compose.waitForIdle(); val nodes = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { it.size.width > 0 }
        nodes.forEach { println("SCRATCH n ${it.boundsInRoot} ${it.config.toList().map { e -> e.key.name }}") }
        val top = nodes.minOf { it.boundsInRoot.top }
        val row = nodes.filter { it.boundsInRoot.top == top }.sortedBy { it.boundsInRoot.left }
        val id = row[row.size - 2].id
        compose.onNode(SemanticsMatcher("n") { it.id == id }).performClick()
    }

    @Test
    fun character() {
        start(signedIn = true)
        waitFor("Каталог").performClick()
        waitFor("Манга").performClick()
        waitFor("Манга · ", true)
        waitFor("Стальной клинок").performClick()
        waitFor("Издатель")
        compose.waitForIdle()
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Рэн Кага"))
        waitFor("Рэн Кага").performClick()
        waitFor("加賀 蓮")
        secondLast()
        waitFor("Рэн — мой любимый герой.")
        pressBack()
        clickLastTopButton()
        val texts = listOf("Удалить из избранного", "Добавить в избранное")
        compose.waitUntilAtLeastOneExists(hasText(texts[0]) or hasText(texts[1]), 15_000)
        val (from, to) = if (compose.onAllNodes(hasText(texts[0])).fetchSemanticsNodes().isEmpty()) texts.reversed() else texts
        println("SCRATCH from=$from")
        waitFor(from).performClick()
        waitFor(to).performClick()
        waitFor(from)
        waitFor("Открыть на сайте").performClick()
        compose.waitForIdle()
        println("SCRATCH started " + shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity)
    }

    @Test
    fun newsAuthor() {
        start(intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("shikiapp://news/1")))
        waitFor("Hakari")
        secondLast()
        waitFor("Наконец-то! Ждал два года.")
        pressBack()
        compose.waitForIdle()
        val av = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { it.size.width > 0 }.first { it.boundsInRoot.top > 60 }.id
        compose.onNode(SemanticsMatcher("a") { it.id == av }).performClick()
        waitFor("Смотрю всё подряд.")
    }

    @Test
    fun clubImages() {
        start(signedIn = true)
        waitFor("Профиль").performClick()
        waitFor("Клубы").performClick()
        waitFor("Лунный сад").performClick()
        waitFor("Картинки").performClick()
        compose.waitForIdle()
        compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().forEach { println("SCRATCH cnode ${it.boundsInRoot} ${it.config}") }
    }
}
