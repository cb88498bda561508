/*
 * Loads a profile: the user record mapped together with its clubs, comments, paged friends and
 * history, and favourites grouped by tab. Clubs and favourites load concurrently with the user
 * request, while friends and history are paged flows cached in the view model. The friend toggle
 * updates the loaded Success in place after the server call. The file also holds the pager and
 * paged helpers that the other screens here use for their paged lists.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.data.Favourites
import org.cyvolor.shikiapp.models.data.HistoryEntry
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.ui.History
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.mappers.mapper
import org.cyvolor.shikiapp.models.ui.mappers.toBasicContent
import org.cyvolor.shikiapp.models.ui.mappers.toContent
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.paging.CommonPaging
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.convertDate
import org.cyvolor.shikiapp.utils.enums.FavouriteItem

/**
 * A profile: the route's user (Screen.User), or the signed-in user on the own-profile destination,
 * whose route has no id.
 */
class UserViewModel(saved: SavedStateHandle) : ContentDetailViewModel<User, UserState>() {
    /**
     * Reads the raw "id" key instead of toRoute, so a destination without it falls back to the
     * signed-in user, else 0.
     */
    private val id = saved.get<Long>("id") ?: Preferences.userId ?: 0L

    override fun initState() = UserState()

    override fun loadData() {
        viewModelScope.launch {
            emit(Response.Loading)
            try {
                // A failure of clubs, favourites or the user request cancels the rest and becomes
                // one Error.
                val user = coroutineScope {
                    val clubs = async { Network.users.getClubs(id) }
                    val favourites = async { Network.users.getFavourites(id) }
                    // Comments are requested with the user id and "User", not with a topic id.
                    Network.users.getUser(id).mapper(
                        clubs.await(),
                        getComments(id, "User"),
                        paged(UserBasic::id) { page, limit -> Network.users.getFriends(id, page, limit) },
                        paged(HistoryEntry::id) { page, limit -> Network.users.getHistory(id, page, limit) }
                            .map { data -> data.map { it.toHistory() } },
                        favourites.await().toMap()
                    )
                }
                emit(Response.Success(user))
            } catch (e: Throwable) {
                emit(Response.Error(e))
            }
        }
    }

    override fun onEvent(event: ContentDetailEvent) {
        // Base handling runs before this screen's own.
        super.onEvent(event)
        when (event) {
            ContentDetailEvent.ShowComments -> updateState { it.copy(showComments = !it.showComments) }
            is ContentDetailEvent.User.PickMenu -> updateState { it.copy(menu = event.menu) }
            ContentDetailEvent.User.ShowDialogs -> updateState { it.copy(showDialogs = !it.showDialogs) }
            ContentDetailEvent.User.ShowDialogToggleFriend -> updateState {
                it.copy(showDialogToggleFriend = !it.showDialogToggleFriend)
            }

            ContentDetailEvent.User.ToggleFriend -> toggleFriend()
            else -> Unit
        }
    }

    /** Adds or removes the friend on the server, then shows the new state; a failure changes nothing. */
    private fun toggleFriend() {
        // The confirm dialog closes first, whatever happens next.
        updateState { it.copy(showDialogToggleFriend = false) }
        // Without a loaded user there is nothing to toggle.
        val user = (response.value as? Response.Success)?.data ?: return
        viewModelScope.launch {
            try {
                // The current inFriends flag decides which call is made.
                if (user.inFriends) Network.friends.removeFriend(id) else Network.friends.addFriend(id)
                // Applied locally without reloading. Example: if inFriends is true and
                // removeFriend succeeds, the emitted copy has inFriends false.
                emit(Response.Success(user.copy(inFriends = !user.inFriends)))
            } catch (_: Throwable) {
            }
        }
    }
}

/** A list paged by CommonPaging, 20 a page; [request] gets the page and its size. */
internal fun <T : Any> pager(key: (T) -> Any, request: suspend (page: Int, limit: Int) -> List<T>) =
    Pager(PagingConfig(pageSize = 20, enablePlaceholders = false)) {
        // Each page is requested with Paging's loadSize as the limit. The first load asks for 60,
        // because initialLoadSize defaults to three times pageSize.
        CommonPaging(key) { page, params -> request(page, params.loadSize) }
    }.flow

/** [pager], cached in the view model. */
internal fun <T : Any> ViewModel.paged(key: (T) -> Any, request: suspend (page: Int, limit: Int) -> List<T>) =
    pager(key, request).cachedIn(viewModelScope)

/**
 * An entry without a target gets null title, poster, id and kind. let runs on the nullable result,
 * so the History is still built.
 */
private fun HistoryEntry.toHistory() = target?.toContent().let {
    History(id, convertDate(createdAt, true), description, it?.title, it?.poster, it?.id, it?.kind?.linkedType)
}

/** People of every kind go under one tab, once each. */
private fun Favourites.toMap() = mapOf(
    FavouriteItem.ANIME to animes,
    FavouriteItem.MANGA to mangas,
    FavouriteItem.RANOBE to ranobe,
    FavouriteItem.CHARACTERS to characters,
    FavouriteItem.PEOPLE to (people + mangakas + seyu + producers).distinctBy { it.id }
).mapValues { (_, list) ->
    list.map { it.toBasicContent() }
}
