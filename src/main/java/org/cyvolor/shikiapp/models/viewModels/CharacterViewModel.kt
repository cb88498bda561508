/*
 * Loads one character's detail screen and reacts to its UI events. The route id drives three
 * concurrent network requests. Their results and a paged comments flow for the character's topic
 * are combined into one UI model. The screen receives Loading first, then either Success or Error.
 * Events flip visibility flags in the state or toggle the favourite, which reloads the data
 * through the base class.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.CharacterState
import org.cyvolor.shikiapp.models.ui.Character
import org.cyvolor.shikiapp.models.ui.mappers.CharacterMapper
import org.cyvolor.shikiapp.network.client.GraphQL
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen

class CharacterViewModel(saved: SavedStateHandle) :
    ContentDetailViewModel<Character, CharacterState>() {
    /**
     * Read once from the navigation route at construction, so every request and the favourite
     * toggle use this same id.
     */
    private val id = saved.toRoute<Screen.Character>().id

    override fun initState(): CharacterState = CharacterState()

    override fun loadData() {
        viewModelScope.launch {
            emit(Response.Loading)

            try {
                // The three async requests are children of this scope, so a failure in any of them
                // cancels the others and reaches the catch below as one Error.
                val characterUi = coroutineScope {
                    val characterRequest = async { Network.characters.getCharacter(id) }
                    val characterImageRequest = async { GraphQL.getCharacter(id) }

                    val topicRequest = async { GraphQL.getCharacterTopic(id) }

                    // The topic is awaited first because the comments flow needs its id. A missing
                    // topic gives a null id, which is still passed on. getComments only builds a
                    // paged flow, so no comments are fetched here.
                    val topic = topicRequest.await().topic
                    val comments = getComments(topic?.id?.toLong())

                    val character = characterRequest.await()
                    val image = characterImageRequest.await()
                    CharacterMapper.create(
                        character, image, comments
                    )
                }

                emit(Response.Success(characterUi))
            } catch (e: Throwable) {
                emit(Response.Error(e))
            }
        }
    }

    override fun onEvent(event: ContentDetailEvent) {
        // Calling super first lets the base class handle shared events such as OpenLink, which
        // then falls to the else branch here.
        super.onEvent(event)

        when (event) {
            // Each visibility event flips its flag, so sending the same event twice restores the
            // earlier state.
            ContentDetailEvent.ShowSheet -> updateState { state ->
                state.copy(showSheet = !state.showSheet)
            }

            ContentDetailEvent.ShowComments -> updateState { state ->
                state.copy(showComments = !state.showComments)
            }

            ContentDetailEvent.Media.ShowRelated -> updateState { state ->
                state.copy(showRelated = !state.showRelated)
            }

            is ContentDetailEvent.Character -> when (event) {
                // ToggleFavourite passes the favoured value as it was before the tap, so true
                // removes the favourite, false adds it, and the screen then reloads.
                ContentDetailEvent.Character.ShowSeyu -> updateState { state ->
                    state.copy(showSeyu = !state.showSeyu)
                }

                is ContentDetailEvent.Character.ToggleFavourite -> toggleFavourite(
                    id, LinkedType.CHARACTER, event.favoured
                )
            }

            else -> Unit
        }
    }
}
