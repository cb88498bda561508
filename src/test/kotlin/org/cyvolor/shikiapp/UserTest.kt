/*
 * Signed-in UI flows built on AppTest's start and waitFor helpers. The first walks from the
 * profile through a club and its members to a member's profile, checks that the signed-in user is
 * among that member's friends, and then removes and re-adds the friendship through confirmation
 * dialogs. The second opens dialogs from the own profile, sends a message with a unique text and
 * deletes the whole conversation. The icon-only top-bar buttons carry no text, so they are found
 * by their position on screen.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso.pressBack
import org.junit.Test

/** A profile (a club member, Sena) and messages, signed in as Cyvolor, whose friend Hakari has a dialog with them. */
@OptIn(ExperimentalTestApi::class)
class UserTest : AppTest() {
    /** The top bar's icon buttons have no text: this is the one before the last (left to right). */
    private fun secondLastTopButton(): SemanticsNodeInteraction {
        // Waiting for idle first means the bounds belong to the finished layout and not to one
        // still being recomposed.
        compose.waitForIdle()
        val nodes = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { !it.boundsInRoot.isEmpty }
        // The top row is the set of clickables with the smallest top. minOf throws if nothing
        // clickable is laid out, and buttons count as one row only when their tops are exactly
        // equal.
        val top = nodes.minOf { it.boundsInRoot.top }
        val row = nodes.filter { it.boundsInRoot.top == top }.sortedBy { it.boundsInRoot.left }
        // A row with a single button gives index -1 and throws, so the top bar must hold at least
        // two clickables.
        val id = row[row.size - 2].id
        // The id is read once here, so the returned interaction finds the button only while it
        // keeps that semantics id.
        return compose.onNode(SemanticsMatcher("node $id") { it.id == id })
    }

    /**
     * Waiting until the title is gone keeps the next lookup of top-bar buttons from running while
     * the dialog is still showing.
     */
    private fun confirmFriendDialog(title: String) {
        waitFor(title)
        waitFor("Да").performClick()
        compose.waitUntilDoesNotExist(hasText(title), 15_000)
    }

    /**
     * The member starts out as a friend, so the first dialog offers removal. After removing and
     * adding, the third press must offer removal again, proving the add took effect; "Нет" then
     * cancels without changing anything.
     */
    @Test
    fun clubMemberOpensProfileAndIsAdded() {
        start(signedIn = true)
        waitFor("Профиль").performClick()
        waitFor("Клубы").performClick()
        waitFor("Лунный сад").performClick()
        // The profile hid the bottom bar while its clubs menu was open; the club shows it again.
        waitFor("Каталог")
        waitFor("Участники").performClick()
        waitFor("Sena").performClick()
        // The friends list has to contain the signed-in user before the friendship is toggled.
        waitFor("Друзья").performClick()
        waitFor("Cyvolor")
        pressBack()
        secondLastTopButton().performClick()
        confirmFriendDialog("Удалить из друзей")
        secondLastTopButton().performClick()
        confirmFriendDialog("Добавить в друзья")
        secondLastTopButton().performClick()
        waitFor("Удалить из друзей")
        waitFor("Нет").performClick()
    }

    @Test
    fun dialogSendsMessageAndIsDeleted() {
        start(signedIn = true)
        waitFor("Профиль").performClick()
        waitFor("Cyvolor")
        secondLastTopButton().performClick()
        waitFor("Диалоги")
        waitFor("Hakari").performClick()
        // The nanosecond suffix makes the text unique, so an older message cannot satisfy the
        // waits below.
        val text = "Проверка ${System.nanoTime()}"
        compose.waitUntilAtLeastOneExists(hasSetTextAction(), 15_000)
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // The send button is identified only as the clickable that sits beside the text field.
        compose.onNode(hasClickAction() and hasAnySibling(hasSetTextAction())).performClick()
        // The text must show up in a node that is not editable (the message list), and the next
        // line checks that the field no longer holds it.
        compose.waitUntilAtLeastOneExists(hasText(text) and !hasSetTextAction(), 15_000)
        compose.onNode(hasSetTextAction() and hasText(text)).assertDoesNotExist()
        pressBack()
        // The delete control is the clickable under a node showing the friend's name; onNode fails
        // if more than one clickable matches.
        val delete = hasClickAction() and hasAnyAncestor(hasText("Hakari"))
        compose.waitUntilAtLeastOneExists(delete, 15_000)
        compose.onNode(delete).performClick()
        waitFor("Вы уверены, что хотите удалить диалог с Hakari?")
        waitFor("Удалить").performClick()
        // The conversation row has gone once no node shows the name any more.
        compose.waitUntilDoesNotExist(hasText("Hakari"), 15_000)
    }
}
