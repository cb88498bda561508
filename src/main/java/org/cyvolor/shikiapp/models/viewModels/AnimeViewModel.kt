/*
 * Loads one anime detail screen. The id comes from the navigation route, five requests run at
 * once, and the result is mapped into `Anime`. Loading, Success or Error is emitted into the base
 * response flow in that order. Reload events fetch everything again. Favourite toggles go to the
 * shared favourite handler with the anime type. Every other event flips screen flags through
 * `toggled`.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.events.ContentDetailEvent.Media
import org.cyvolor.shikiapp.models.states.AnimeState
import org.cyvolor.shikiapp.models.ui.Anime
import org.cyvolor.shikiapp.models.ui.mappers.AnimeMapper
import org.cyvolor.shikiapp.network.client.GraphQL
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen

/** The anime of the route: both GraphQL parts, franchise, similar titles, favourite and comments. */
class AnimeViewModel(saved: SavedStateHandle) : ContentDetailViewModel<Anime, AnimeState>() {
    /**
     * Read once at construction; a reload reuses the same id.
     */
    private val id = saved.toRoute<Screen.Anime>().id

    override fun initState() = AnimeState()

    override fun loadData() {
        viewModelScope.launch {
            // Loading is emitted first, so a reload shows the loading state again before the new
            // result replaces it.
            emit(Response.Loading)
            try {
                // Inside `coroutineScope`, a failing request cancels the others and rethrows, and
                // the catch below turns that into one Error response.
                val anime = coroutineScope {
                    val main = async { GraphQL.getAnimeMain(id) }
                    val extra = async { GraphQL.getAnimeExtra(id) }
                    val franchise = async { Network.animes.getFranchise(id) }
                    val similar = async { Network.animes.getSimilar(id) }
                    // The REST anime runs on this coroutine while the four async requests proceed.
                    // It supplies the topic id for comments and the favourite flag.
                    val basic = Network.animes.getAnime(id)
                    AnimeMapper.create(
                        main.await(), extra.await(), franchise.await(), similar.await(),
                        getComments(basic.topicId), basic.favoured
                    )
                }
                emit(Response.Success(anime))
            } catch (e: Throwable) {
                emit(Response.Error(e))
            }
        }
    }

    override fun onEvent(event: ContentDetailEvent) {
        // The base handling runs first, before this screen's own reaction to the event.
        super.onEvent(event)
        when (event) {
            Media.Reload -> loadData()
            is Media.Anime.ToggleFavourite -> toggleFavourite(id, LinkedType.ANIME, event.favoured)
            else -> updateState { it.toggled(event) }
        }
    }
}
