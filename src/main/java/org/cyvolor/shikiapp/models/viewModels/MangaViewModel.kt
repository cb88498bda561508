/*
 * Loads one manga by route id. Four requests run concurrently while the basic record is fetched in
 * the calling coroutine, and MangaMapper then builds the UI model from all of them plus the
 * comments. Events first go to the shared base handler. Here, Reload and favourite toggles are
 * handled directly, and every other event flips a flag through toggled.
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
import org.cyvolor.shikiapp.models.states.MangaState
import org.cyvolor.shikiapp.models.ui.Manga
import org.cyvolor.shikiapp.models.ui.mappers.MangaMapper
import org.cyvolor.shikiapp.network.client.GraphQL
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.navigation.Screen

/** The manga of the route: both GraphQL parts, franchise, similar titles, favourite and comments. */
class MangaViewModel(saved: SavedStateHandle) : ContentDetailViewModel<Manga, MangaState>() {
    private val id = saved.toRoute<Screen.Manga>().id

    override fun initState() = MangaState()

    override fun loadData() {
        viewModelScope.launch {
            emit(Response.Loading)
            try {
                // coroutineScope makes a failure in any async cancel the others and rethrow here,
                // so one failed request becomes a single Error.
                val manga = coroutineScope {
                    val main = async { GraphQL.getMangaMain(id) }
                    val extra = async { GraphQL.getMangaExtra(id) }
                    val franchise = async { Network.mangas.getFranchise(id) }
                    val similar = async { Network.mangas.getSimilar(id) }
                    // The basic record supplies the topic id for the comments and the favoured
                    // flag passed to the mapper.
                    val basic = Network.mangas.getManga(id)
                    MangaMapper.create(
                        main.await(), extra.await(), franchise.await(), similar.await(),
                        getComments(basic.topicId), basic.favoured
                    )
                }
                emit(Response.Success(manga))
            } catch (e: Throwable) {
                emit(Response.Error(e))
            }
        }
    }

    override fun onEvent(event: ContentDetailEvent) {
        // super runs first for every event, and the when below then adds this screen's handling.
        super.onEvent(event)
        when (event) {
            // Reload reruns the whole load, starting from Loading.
            Media.Reload -> loadData()
            is Media.Manga.ToggleFavourite -> toggleFavourite(id, event.kind.linkedType, event.favoured)
            else -> updateState { it.toggled(event) }
        }
    }
}

/** Each Show* flips its flag on the manga and anime screens; the rate and links sheets replace the action sheet. */
internal fun MangaState.toggled(event: ContentDetailEvent): MangaState = when (event) {
    ContentDetailEvent.ShowSheet -> copy(showSheet = !showSheet)
    ContentDetailEvent.ShowComments -> copy(showComments = !showComments)
    Media.ShowRelated -> copy(showRelated = !showRelated)
    Media.ShowSimilar -> copy(showSimilar = !showSimilar)
    Media.ShowStats -> copy(showStats = !showStats)
    Media.ShowCharacters -> copy(showCharacters = !showCharacters)
    Media.ShowAuthors -> copy(showAuthors = !showAuthors)
    // Opening rate or links sets showSheet false, and so does closing them, so the action sheet
    // does not come back by itself.
    Media.ShowRate -> copy(showRate = !showRate, showSheet = false)
    Media.ShowLinks -> copy(showLinks = !showLinks, showSheet = false)
    // ShowVideos belongs to the anime screen. Any event not listed, such as Reload or a favourite
    // toggle, returns the state unchanged.
    Media.Anime.ShowVideos -> copy(showVideos = !showVideos)
    else -> this
}
