/*
 * Immutable per-screen UI states that view models keep in a state flow and replace with `copy` on
 * each event, so every flag defaults to false and nothing opens until toggled. Several states hold
 * Compose sheet or scroll objects created with their defaults. `copy` passes these same instances
 * along, so scroll positions and sheets survive every state update. Club and user screens keep a
 * single nullable `menu` value, and extension properties derive their show flags from it, so at
 * most one menu panel is shown at a time.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package org.cyvolor.shikiapp.models.states

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import org.cyvolor.shikiapp.utils.enums.ClubMenu
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.OrderDirection
import org.cyvolor.shikiapp.utils.enums.OrderRates
import org.cyvolor.shikiapp.utils.enums.ProfileMenu
import org.cyvolor.shikiapp.utils.enums.Status
import org.cyvolor.shikiapp.utils.enums.WatchStatus

/** A fully expanding modal sheet state, built outside composition. */
fun sheetState() = SheetState(true, { 150f }, { 400f })

data class AnimeCalendarState(val showFullUpdates: Boolean = false)

/** Filter panels per type (anime, manga, ranobe) and the current filters. */
data class CatalogState(
    val showFiltersA: Boolean = false,
    val showFiltersM: Boolean = false,
    val showFiltersR: Boolean = false,
    val type: LinkedType = LinkedType.ANIME,
    val kinds: Set<Kind> = emptySet(),
    val statuses: Set<Status> = emptySet(),
    val publisher: String? = null
)

data class CharacterState(
    val showSheet: Boolean = false,
    val showComments: Boolean = false,
    val showRelated: Boolean = false,
    val showSeyu: Boolean = false,
    val sheetState: SheetState = sheetState()
)

/**
 * `menu` is the single open panel, and null means none. The extension properties below derive the
 * members, images and content flags from it.
 */
data class ClubState(
    val showClubs: Boolean = false,
    val showComments: Boolean = false,
    val showFullImage: Boolean = false,
    val showBottomSheet: Boolean = false,
    val menu: ClubMenu? = null,
    val image: String? = null,
    val joined: Boolean = false,
    val sheetState: SheetState = sheetState()
) {
    // Membership is read straight from `joined`, so toggling membership only means copying the
    // state with a new `joined` value.
    fun isMember() = joined
}

val ClubState.showMembers get() = menu == ClubMenu.MEMBERS
val ClubState.showImages get() = menu == ClubMenu.IMAGES
/**
 * True for any chosen menu other than members and images. With `menu` null all three flags are
 * false; with `menu` = MEMBERS, `showMembers` is true and `showContent` is false.
 */
val ClubState.showContent get() = menu != null && !showMembers && !showImages

/** Used by the manga and the anime screens. */
data class MangaState(
    val showComments: Boolean = false,
    val showRelated: Boolean = false,
    val showCharacters: Boolean = false,
    val showAuthors: Boolean = false,
    val showSimilar: Boolean = false,
    val showStats: Boolean = false,
    val showSheet: Boolean = false,
    val showRate: Boolean = false,
    val showLinks: Boolean = false,
    val showVideos: Boolean = false,
    val lazyCharacters: LazyListState = LazyListState(),
    val lazyAuthors: LazyListState = LazyListState(),
    val lazySimilar: LazyListState = LazyListState(),
    val sheetBottom: SheetState = sheetState(),
    val sheetLinks: SheetState = sheetState()
)

/**
 * The anime screen uses this exact type, so both screens share one set of flags, scroll states and
 * sheets, and a field added to `MangaState` appears on both.
 */
typealias AnimeState = MangaState

/** [image] is the index into NewsDetail.images. */
data class NewsDetailState(
    val showComments: Boolean = false,
    val image: Int = 0,
    val showImage: Boolean = false
)

data class PersonState(
    val showComments: Boolean = false,
    val showCharacters: Boolean = false,
    val showWorks: Boolean = false,
    val showSheet: Boolean = false,
    val sheetState: SheetState = sheetState()
)

/**
 * Defaults to ordering by title, ascending.
 */
data class SortingState(
    val order: OrderRates = OrderRates.TITLE,
    val direction: OrderDirection = OrderDirection.ASCENDING
)

/** The rate being edited: [targetId] is the title's id, [rateId] null for a new rate. */
data class RateState(
    val targetId: String = "",
    val type: LinkedType = LinkedType.ANIME,
    val rateId: Long? = null,
    val status: WatchStatus = WatchStatus.PLANNED,
    val score: Int = 0,
    val episodes: Int = 0,
    val chapters: Int = 0,
    val volumes: Int = 0,
    val rewatches: Int = 0,
    val text: String = ""
)

/**
 * [dialogId] is the open conversation's title (the other user's nickname), [userId] that user,
 * [toDeleteId] the nickname whose dialog awaits delete confirmation.
 */
data class UserMessagesState(
    val dialogId: String? = null,
    val userId: Long? = null,
    val text: String = "",
    val toDeleteId: String? = null
)

/**
 * The delete dialog is open exactly while a nickname awaits confirmation; setting `toDeleteId`
 * back to null closes it.
 */
val UserMessagesState.showDialogDelete get() = toDeleteId != null

data class UserState(
    val menu: ProfileMenu? = null,
    val showDialogs: Boolean = false,
    val showComments: Boolean = false,
    val showDialogToggleFriend: Boolean = false
)

/**
 * All four read the same `menu` value, so at most one profile panel is true at a time, and a null
 * menu shows none.
 */
val UserState.showFriends get() = menu == ProfileMenu.FRIENDS
val UserState.showClubs get() = menu == ProfileMenu.CLUBS
val UserState.showFavourite get() = menu == ProfileMenu.FAVOURITE
val UserState.showHistory get() = menu == ProfileMenu.HISTORY
