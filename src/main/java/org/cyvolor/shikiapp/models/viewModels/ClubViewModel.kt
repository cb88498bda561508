/*
 * Loads one club by its route id and emits it as a Response, with members, images, linked clubs
 * and comments each built as its own paged flow at load time. A second paged flow, content,
 * follows the state. It restarts whenever the picked menu changes while content is shown, and
 * switches between the characters endpoint and the anime, manga or ranobe endpoints. Most events
 * flip flags in ClubState. Join and leave call the server, reload the whole club so membership and
 * members refresh, then send one toast message through the channel.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ClubEvent
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.MangaBasic
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.ClubState
import org.cyvolor.shikiapp.models.states.showContent
import org.cyvolor.shikiapp.models.ui.Club
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.mappers.toBasicContent
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.enums.ClubMenu
import org.cyvolor.shikiapp.utils.fromHtml
import org.cyvolor.shikiapp.utils.navigation.Screen

/** A club (Screen.Club): its lists are paged; join and leave report through [joinChannel]. */
class ClubViewModel(saved: SavedStateHandle) : BaseViewModel<Club, ClubState, ClubEvent>() {
    /**
     * The club id from the navigation route. Every request here uses it, except comments, which
     * use the club's topic id.
     */
    private val id = saved.toRoute<Screen.Club>().id

    /**
     * A rendezvous channel: send suspends until the screen collects, and receiveAsFlow hands each
     * message to only one collector, so each toast is delivered once.
     */
    private val _joinChannel = Channel<Int>()

    /** String resources for a toast after joining or leaving. */
    val joinChannel = _joinChannel.receiveAsFlow()

    /** The titles or characters of the last picked content menu. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val content: Flow<PagingData<BasicContent>> = state.filter { it.showContent }.map { it.menu }
        .distinctUntilChanged().flatMapLatest { menu ->
            if (menu == ClubMenu.CHARACTERS) pager({ it.id }) { p, l -> Network.clubs.getCharacters(id, p, l) }
                .map { data -> data.map { it.toBasicContent() } }
            else pager(MangaBasic::id) { p, l ->
                when (menu) {
                    // CHARACTERS is already taken by the branch above, so any menu other than
                    // ANIME or MANGA falls through to ranobe.
                    ClubMenu.ANIME -> Network.clubs.getAnimes(id, p, l)
                    ClubMenu.MANGA -> Network.clubs.getMangas(id, p, l)
                    else -> Network.clubs.getRanobe(id, p, l)
                }
            }.map { data -> data.map { BasicContent(it.id.toString(), it.russian ?: it.name, it.image?.original.orEmpty()) } }
        }.cachedIn(viewModelScope)

    override fun initState() = ClubState()

    /**
     * Each call starts again from Loading and rebuilds all four paged flows, so a reload after
     * join or leave yields fresh members.
     */
    override fun loadData() {
        viewModelScope.launch {
            emit(Response.Loading)
            try {
                val club = Network.clubs.getClub(id)
                // joined is true when the server returns a role for the current user. It is set in
                // state before Success is emitted.
                updateState { it.copy(joined = club.userRole != null) }
                emit(
                    Response.Success(
                        Club(
                            id = club.id,
                            name = club.name,
                            image = club.logo.original.orEmpty(),
                            description = club.descriptionHtml.fromHtml(),
                            members = paged(UserBasic::id) { p, l -> Network.clubs.getMembers(id, p, l) },
                            images = paged(ClubImages::id) { p, l -> Network.clubs.getImages(id, p, l) },
                            clubs = paged({ it.id }) { p, l -> Network.clubs.getClubs(id, p, l) }
                                .map { data -> data.map { BasicContent(it.id.toString(), it.name, it.logo.original.orEmpty()) } },
                            comments = paged(Comment::createdAt) { p, l ->
                                Network.topics.getComments(club.topicId, "Topic", p, l)
                            }
                        )
                    )
                )
            } catch (e: Throwable) {
                // Any failure of the club request or its mapping becomes Error. The paged lists
                // only load when collected, so their page failures surface in the paging flows
                // instead.
                emit(Response.Error(e))
            }
        }
    }

    override fun onEvent(event: ClubEvent) {
        when (event) {
            ClubEvent.ShowComments -> updateState { it.copy(showComments = !it.showComments) }
            ClubEvent.ShowBottomSheet -> updateState { it.copy(showBottomSheet = !it.showBottomSheet) }
            // ShowClubs also forces the bottom sheet closed in the same copy. For ShowFullImage
            // below, a null url hides the image but keeps the last url in state.
            ClubEvent.ShowClubs -> updateState { it.copy(showClubs = !it.showClubs, showBottomSheet = false) }
            is ClubEvent.PickItem -> updateState { it.copy(menu = event.menu) }
            is ClubEvent.ShowFullImage -> updateState { it.copy(showFullImage = event.url != null, image = event.url ?: it.image) }
            // Both paths go through membership, which closes the sheet first.
            ClubEvent.JoinClub -> membership(true)
            ClubEvent.LeaveClub -> membership(false)
        }
    }

    /** Joins or leaves on the server, then reloads the club (members and membership) and says so. */
    private fun membership(join: Boolean) {
        // The sheet closes at once, before the network call starts.
        updateState { it.copy(showBottomSheet = false) }
        viewModelScope.launch {
            val message = try {
                if (join) Network.clubs.join(id) else Network.clubs.leave(id)
                // loadData only launches a new coroutine, so the message is sent without waiting
                // for the reload to finish.
                loadData()
                if (join) R.string.text_club_joined else R.string.text_club_left
            } catch (_: Throwable) {
                // A failed join or leave skips the reload and yields the error message.
                R.string.text_club_error
            }
            // Suspends until the screen collects it, as the channel has no buffer.
            _joinChannel.send(message)
        }
    }
}
