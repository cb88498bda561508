/*
 * Enumerations that map the API's categories (content types, kinds, statuses, relations, list
 * orders) and the app's menus to string resources for display. Several of them carry a second
 * resource, mangaTitle, so that one value can read differently for manga. Kind and FavouriteItem
 * also point at a LinkedType, which ties a kind or a favourites tab to a content type. The enums
 * hold no state and need no particular call order.
 */
package org.cyvolor.shikiapp.utils.enums

import androidx.annotation.StringRes
import org.cyvolor.shikiapp.R

/** The API's content types; toString() gives the REST path name ("Anime", "Manga", …). */
enum class LinkedType(@StringRes val title: Int) {
    ANIME(R.string.linked_anime), MANGA(R.string.linked_manga), RANOBE(R.string.linked_ranobe),
    CHARACTER(R.string.linked_character), PERSON(R.string.linked_person);

    /**
     * Lowercases the constant's name and then raises only its first letter. For example, RANOBE
     * gives "Ranobe". Renaming a constant therefore changes this text.
     */
    override fun toString() = name.lowercase().replaceFirstChar { it.uppercase() }
}

/** Anime and manga kinds, matched case-insensitively against API raw values; TV is the fallback. */
enum class Kind(@StringRes val title: Int, val linkedType: LinkedType = LinkedType.ANIME) {
    /**
     * linkedType defaults to ANIME, so only the manga and novel kinds name theirs. MANGA, MANHWA,
     * MANHUA, ONE_SHOT and DOUJIN map to MANGA, and LIGHT_NOVEL and NOVEL map to RANOBE.
     */
    TV(R.string.kind_tv), MOVIE(R.string.kind_movie), OVA(R.string.kind_ova), ONA(R.string.kind_ona),
    SPECIAL(R.string.kind_special), TV_SPECIAL(R.string.kind_tv_special), MUSIC(R.string.kind_music),
    PV(R.string.kind_pv), CM(R.string.kind_cm),
    MANGA(R.string.kind_manga, LinkedType.MANGA), MANHWA(R.string.kind_manhwa, LinkedType.MANGA),
    MANHUA(R.string.kind_manhua, LinkedType.MANGA), ONE_SHOT(R.string.kind_one_shot, LinkedType.MANGA),
    DOUJIN(R.string.kind_doujin, LinkedType.MANGA),
    LIGHT_NOVEL(R.string.kind_light_novel, LinkedType.RANOBE), NOVEL(R.string.kind_novel, LinkedType.RANOBE)
}

/**
 * title is the anime wording and mangaTitle the manga wording. ANONS, PAUSED and DISCONTINUED
 * reuse one resource for both, while ONGOING and RELEASED have their own manga strings, as
 * MapperRulesTest expects for an ongoing light novel.
 */
enum class Status(@StringRes val title: Int, @StringRes val mangaTitle: Int) {
    ANONS(R.string.status_anons, R.string.status_anons),
    ONGOING(R.string.status_ongoing, R.string.status_manga_ongoing),
    RELEASED(R.string.status_released, R.string.status_manga_released),
    PAUSED(R.string.status_paused, R.string.status_paused),
    DISCONTINUED(R.string.status_discontinued, R.string.status_discontinued)
}

/** Franchise link relations, sorted by [order]; OTHER is the fallback. */
enum class RelationKind(@StringRes val title: Int, val order: Int) {
    /**
     * Declaration order is not sort order. PREQUEL (0) comes first, then SEQUEL (1), PARENT_STORY
     * (2), SIDE_STORY (3) and so on up to CHARACTER (10), with OTHER (99) last. MapperRulesTest
     * expects SEQUEL, ADAPTATION, OTHER in that order.
     */
    OTHER(R.string.relation_other, 99), SEQUEL(R.string.relation_sequel, 1),
    PREQUEL(R.string.relation_prequel, 0), SIDE_STORY(R.string.relation_side_story, 3),
    PARENT_STORY(R.string.relation_parent_story, 2), SUMMARY(R.string.relation_summary, 6),
    FULL_STORY(R.string.relation_full_story, 7), ALTERNATIVE_SETTING(R.string.relation_alt_setting, 4),
    ALTERNATIVE_VERSION(R.string.relation_alt_version, 5), SPIN_OFF(R.string.relation_spin_off, 8),
    ADAPTATION(R.string.relation_adaptation, 9), CHARACTER(R.string.relation_character, 10)
}

/**
 * For WATCHING, REWATCHING and COMPLETED, mangaTitle swaps the watching wording for reading
 * wording. The other three share one resource.
 */
enum class WatchStatus(@StringRes val title: Int, @StringRes val mangaTitle: Int) {
    PLANNED(R.string.watch_planned, R.string.watch_planned),
    WATCHING(R.string.watch_watching, R.string.watch_reading),
    REWATCHING(R.string.watch_rewatching, R.string.watch_rereading),
    COMPLETED(R.string.watch_completed, R.string.watch_read),
    ON_HOLD(R.string.watch_on_hold, R.string.watch_on_hold),
    DROPPED(R.string.watch_dropped, R.string.watch_dropped)
}

/**
 * mangaTitle defaults to title, so only EPISODES needs a second label, the chapters one.
 */
enum class OrderRates(@StringRes val title: Int, @StringRes val mangaTitle: Int = title) {
    TITLE(R.string.order_title), SCORE(R.string.order_score),
    EPISODES(R.string.order_episodes, R.string.order_chapters), KIND(R.string.order_kind),
    CREATED_AT(R.string.order_created_at), UPDATE_AT(R.string.order_updated_at)
}

/**
 * Used with OrderRates in SortingState. PagingRulesTest expects DESCENDING to give the exact
 * reverse of the ascending order.
 */
enum class OrderDirection { ASCENDING, DESCENDING }

/**
 * ANIME, MANGA and RANOBE reuse LinkedType's resources, so the club menu labels match the
 * content-type names.
 */
enum class ClubMenu(@StringRes val title: Int) {
    MEMBERS(R.string.menu_members), ANIME(R.string.linked_anime), MANGA(R.string.linked_manga),
    RANOBE(R.string.linked_ranobe), CHARACTERS(R.string.menu_characters), IMAGES(R.string.menu_images)
}

/** Tabs of a user's favourites; [linkedType] is where an item opens. */
enum class FavouriteItem(@StringRes val title: Int, val linkedType: LinkedType) {
    ANIME(R.string.linked_anime, LinkedType.ANIME), MANGA(R.string.linked_manga, LinkedType.MANGA),
    RANOBE(R.string.linked_ranobe, LinkedType.RANOBE),
    CHARACTERS(R.string.menu_characters, LinkedType.CHARACTER),
    PEOPLE(R.string.favourite_people, LinkedType.PERSON)
}

/** The profile menu (UserMenuItems, ContentDetailEvent.User.PickMenu, UserState.menu). */
enum class ProfileMenu(@StringRes val title: Int) {
    FRIENDS(R.string.menu_friends), CLUBS(R.string.menu_clubs),
    FAVOURITE(R.string.menu_favourite), HISTORY(R.string.menu_history)
}
