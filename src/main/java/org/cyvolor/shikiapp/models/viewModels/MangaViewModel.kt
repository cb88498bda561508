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
                val manga = coroutineScope {
                    val main = async { GraphQL.getMangaMain(id) }
                    val extra = async { GraphQL.getMangaExtra(id) }
                    val franchise = async { Network.mangas.getFranchise(id) }
                    val similar = async { Network.mangas.getSimilar(id) }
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

    /** Each Show* flips its flag; the rate and links sheets replace the action sheet. */
    override fun onEvent(event: ContentDetailEvent) {
        super.onEvent(event)
        when (event) {
            ContentDetailEvent.ShowSheet -> updateState { it.copy(showSheet = !it.showSheet) }
            ContentDetailEvent.ShowComments -> updateState { it.copy(showComments = !it.showComments) }
            Media.ShowRelated -> updateState { it.copy(showRelated = !it.showRelated) }
            Media.ShowSimilar -> updateState { it.copy(showSimilar = !it.showSimilar) }
            Media.ShowStats -> updateState { it.copy(showStats = !it.showStats) }
            Media.ShowCharacters -> updateState { it.copy(showCharacters = !it.showCharacters) }
            Media.ShowAuthors -> updateState { it.copy(showAuthors = !it.showAuthors) }
            Media.ShowRate -> updateState { it.copy(showRate = !it.showRate, showSheet = false) }
            Media.ShowLinks -> updateState { it.copy(showLinks = !it.showLinks, showSheet = false) }
            Media.Reload -> loadData()
            is Media.Manga.ToggleFavourite -> toggleFavourite(id, event.kind.linkedType, event.favoured)
            else -> Unit
        }
    }
}
