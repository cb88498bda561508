/*
 * Holds two loads for the signed-in user's messages: the dialog list in the base response and the
 * open conversation in messages. State records which conversation is open (userId, with its title
 * in dialogId), the typed text and the nickname pending deletion. Opening a dialog sets state
 * before loading messages, because loadMessages reads userId from state. Sending prepends the
 * returned message to the shown list instead of reloading.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.models.data.Message
import org.cyvolor.shikiapp.models.data.MessageBody
import org.cyvolor.shikiapp.models.data.MessageFields
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.UserMessagesState
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.convertDate

/**
 * The signed-in user's messages: [response] is the dialog list, [messages] the open conversation
 * (newest first), with the user named by UserMessagesState.userId.
 */
class UserMessagesViewModel : BaseViewModel<List<Dialog>, UserMessagesState, Unit>() {
    /**
     * Kept apart from response, so loading a conversation leaves the dialog list's Response
     * untouched. It stays Loading until a conversation is opened.
     */
    private val _messages = MutableStateFlow<Response<List<Dialog>, Throwable>>(Response.Loading)
    val messages = _messages.asStateFlow()

    override fun initState() = UserMessagesState()

    override fun loadData() {
        viewModelScope.launch {
            emit(Response.Loading)
            try {
                // Each dialog row is its last message, mapped with the other user as the row's
                // user.
                emit(Response.Success(Network.dialogs.getDialogs().map { it.message.toDialog(it.targetUser) }))
            } catch (e: Throwable) {
                emit(Response.Error(e))
            }
        }
    }

    /** Back to the list, reloaded. */
    fun showDialogs() {
        // Clearing userId makes later loadMessages and submitMessage calls return at once.
        updateState { it.copy(dialogId = null, userId = null, text = "") }
        loadData()
    }

    /** Opens the conversation with [userId]; [name] is its title. */
    fun showDialog(userId: Long, name: String) {
        // dialogId holds the title text, not an id. The typed text is cleared when switching
        // conversations.
        updateState { it.copy(dialogId = name, userId = userId, text = "") }
        loadMessages()
    }

    /**
     * Creating a conversation is the same as opening it with the given title.
     */
    fun createDialog(userId: Long, title: String) = showDialog(userId, title)

    /** Reloads the open conversation. */
    fun loadMessages() {
        // With no conversation open there is nothing to load.
        val userId = state.value.userId ?: return
        viewModelScope.launch {
            _messages.value = Response.Loading
            _messages.value = try {
                // Each message is mapped with its sender as the row's user.
                Response.Success(Network.dialogs.getDialog(userId).map { it.toDialog(it.from) })
            } catch (e: Throwable) {
                Response.Error(e)
            }
        }
    }

    fun onTextChange(text: String) = updateState { it.copy(text = text) }

    /** Sends the typed text to the open conversation; on success the field clears and the message shows. */
    fun submitMessage() {
        // State is read before launching, so the text sent is the one present at the tap.
        val current = state.value
        val to = current.userId ?: return
        viewModelScope.launch {
            try {
                // A missing signed-in id is sent as 0.
                val body = MessageBody(MessageFields(current.text, Preferences.userId ?: 0L, to))
                val sent = Network.messages.sendMessage(body)
                // Cleared only after success. On failure the typed text stays and nothing is
                // reported.
                updateState { it.copy(text = "") }
                // If the conversation is Loading or Error, the sent message appears only on the
                // next load. Otherwise it is put first, matching the newest-first order.
                _messages.update { shown ->
                    if (shown !is Response.Success) shown
                    else Response.Success(listOf(sent.toDialog(sent.from)) + shown.data)
                }
            } catch (_: Throwable) {
            }
        }
    }

    /** [nickname] asks to confirm deleting the dialog with that user; null closes the question. */
    fun showDialogDelete(nickname: String? = null) = updateState { it.copy(toDeleteId = nickname) }

    /**
     * Finds the row by nickname in the loaded list, closes the question, then deletes by that
     * row's user id. If the list is not loaded or no row matches, only the question closes.
     */
    fun deleteDialog() {
        val nickname = state.value.toDeleteId
        val dialog = (response.value as? Response.Success)?.data?.find { it.nickname == nickname }
        showDialogDelete()
        if (dialog != null) viewModelScope.launch {
            try {
                Network.dialogs.deleteDialog(dialog.userId)
            } catch (_: Throwable) {
            }
            // The list reloads even when the delete fails.
            loadData()
        }
    }
}

/** [user] is the other user (list row) or the sender (message). */
private fun Message.toDialog(user: UserBasic) = Dialog(
    id.toString(), user.id, user.nickname, user.image.x160, body, convertDate(createdAt, true),
    from.id == Preferences.userId
)
