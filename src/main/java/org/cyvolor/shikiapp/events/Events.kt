/*
 * Sealed event types that screens send to their view models' onEvent handlers, as Profile does
 * with model::onEvent. Objects are bare signals, and data classes carry the one value the handler
 * needs. ContentDetailEvent nests a branch per page type. An anime handler can therefore take
 * Media plus Anime, while a character handler takes only Character.
 */
package org.cyvolor.shikiapp.events

import org.cyvolor.shikiapp.utils.enums.ClubMenu
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.ProfileMenu
import org.cyvolor.shikiapp.utils.enums.Status
import org.cyvolor.shikiapp.utils.enums.WatchStatus

sealed interface CalendarEvent {
    data object ShowFullUpdates : CalendarEvent
}

sealed interface ClubEvent {
    data object ShowComments : ClubEvent
    data object ShowBottomSheet : ClubEvent
    data object ShowClubs : ClubEvent
    data object LeaveClub : ClubEvent
    data object JoinClub : ClubEvent

    /** A menu opens its panel; no menu closes it. */
    data class PickItem(val menu: ClubMenu? = null) : ClubEvent

    /** A URL opens the image dialog; no URL closes it. */
    data class ShowFullImage(val url: String? = null) : ClubEvent
}

sealed interface ContentDetailEvent {
    data object ShowSheet : ContentDetailEvent
    data object ShowComments : ContentDetailEvent
    data object OpenLink : ContentDetailEvent

    /**
     * Events common to anime and manga pages. The nested Manga and Anime branches add what only
     * one of them has, such as videos for anime.
     */
    sealed interface Media : ContentDetailEvent {
        data object ShowRelated : Media
        data object ShowSimilar : Media
        data object ShowStats : Media
        data object ShowCharacters : Media
        data object ShowAuthors : Media
        data object Reload : Media
        data object ShowRate : Media
        data object ShowLinks : Media
        /**
         * SetImage always names an image, whereas ShowImage's index is optional.
         */
        data class SetImage(val index: Int) : Media

        /** Toggles the image dialog; an index also selects the image. */
        data class ShowImage(val index: Int? = null) : Media

        sealed interface Manga : Media {
            data class ToggleFavourite(val kind: Kind, val favoured: Boolean) : Manga
        }

        sealed interface Anime : Media {
            data object ShowVideos : Anime
            data class ToggleFavourite(val favoured: Boolean) : Anime
        }
    }

    sealed interface Character : ContentDetailEvent {
        data object ShowSeyu : Character
        data class ToggleFavourite(val favoured: Boolean) : Character
    }

    sealed interface Person : ContentDetailEvent {
        data object ShowWorks : Person
        /**
         * kind is a plain String here, not an enum. Person keeps a separate favoured flag per
         * group (person, seyu, mangaka, producer).
         */
        data class ToggleFavourite(val kind: String, val favoured: Boolean) : Person
    }

    sealed interface User : ContentDetailEvent {
        /** A menu opens its dialog; no menu closes it. */
        data class PickMenu(val menu: ProfileMenu? = null) : User
        data object ShowDialogs : User
        data object ShowSettings : User
        /**
         * Opening the friend dialog and changing friendship are separate events.
         */
        data object ShowDialogToggleFriend : User
        data object ToggleFriend : User
    }
}

/** Catalogue filters (CatalogState holds the values). */
sealed interface FilterEvent {
    /**
     * SetType replaces the single linked type. Kinds and statuses are toggled one at a time
     * instead, matching the comma lists the catalogue queries accept.
     */
    data class SetType(val type: LinkedType) : FilterEvent
    data class ToggleKind(val kind: Kind) : FilterEvent
    data class ToggleStatus(val status: Status) : FilterEvent
    data object Reset : FilterEvent
}

/** The rate editor's changes (RateState holds the values), then Save or Delete. */
sealed interface RateEvent {
    data class SetStatus(val status: WatchStatus) : RateEvent
    /**
     * Scores and counters pass through as given; these types check no range.
     */
    data class SetScore(val score: Int) : RateEvent
    data class SetEpisodes(val value: Int) : RateEvent
    data class SetChapters(val value: Int) : RateEvent
    data class SetVolumes(val value: Int) : RateEvent
    data class SetRewatches(val value: Int) : RateEvent
    data class SetText(val text: String) : RateEvent
    /**
     * Save and Delete carry nothing, so they act on whatever the Set events left in RateState.
     */
    data object Save : RateEvent
    data object Delete : RateEvent
}
