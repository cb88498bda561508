/*
 * Display-ready records that the mappers build from GraphQL and REST responses and the screens
 * render as they are. Most fields are already formatted strings or string resource ids, so screens
 * do no further conversion. Lists that load in pages (comments, members, images, friends, history,
 * calendar updates) are held as Paging flows inside the record. One loaded object therefore
 * carries both its fixed fields and its lazily paged parts, and collecting those flows is left to
 * the screen. Related titles, franchise entries and cards carry a `Kind` or `LinkedType` so a tap
 * can choose between the anime and the manga screen.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.annotation.StringRes
import androidx.paging.PagingData
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.utils.ResourceText
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.RelationKind
import org.cyvolor.shikiapp.utils.enums.Status

/**
 * `trending` and `random` are fixed lists loaded once, while `updates` pages in as the user
 * scrolls.
 */
data class AnimeCalendar(
    val trending: List<Content>,
    val random: List<Content>,
    val updates: Flow<PagingData<Content>>
)

/**
 * `name` is the text shown for the link and `url` the address it opens.
 */
data class ExternalLink(val name: String, val url: String)

data class Publisher(val id: String, val title: String)

/**
 * `name` may be null when the video has no title; `imageUrl` is its preview picture.
 */
data class Video(val name: String?, val imageUrl: String, val url: String)

/** Total and label → count, e.g. scores or watch statuses. */
data class Statistics(val total: Int, val stats: Map<ResourceText, String>)

/** A related title; kind.linkedType tells where it opens; relationText is the relation or role. */
data class Related(
    val id: String,
    val title: String,
    val poster: String,
    val kind: Kind,
    val season: ResourceText,
    val score: String?,
    val status: Status,
    val relationText: String
)

/**
 * One direct neighbour in a franchise graph. `relationType` decides the group it is listed under,
 * and `linkedType` decides whether a tap opens the anime or the manga screen.
 */
data class Franchise(
    val id: String,
    val name: String,
    val image: String,
    val airedOn: ResourceText,
    val kind: Kind,
    val relationType: RelationKind,
    val linkedType: LinkedType
)

/** A user rate; [kind] is Kind.title, the fullX texts are "?" while the total is unknown. */
data class UserRate(
    val chapters: Int,
    val idContent: String,
    val createdAt: OffsetDateTime,
    val episodes: Int,
    val fullEpisodes: Int,
    val fullChapters: String = "",
    val fullEpisodesText: String = "",
    val idRate: Long,
    @StringRes val kind: Int,
    val orig: String,
    val rewatches: Int,
    val score: Int,
    val scoreText: String,
    val status: String,
    val text: String?,
    val title: String,
    val updatedAt: OffsetDateTime,
    val volumes: Int
) {
    /**
     * Whichever progress count is higher, so one key orders both episode-based and chapter-based
     * rates. For example, episodes 12 and chapters 0 give 12, and episodes 0 and chapters 40 give
     * 40.
     */
    val episodesSorting get() = maxOf(episodes, chapters)
}

/** Names and types follow MangaScreen; [kindTitle] is "Манга"/"Ранобэ", [kindString] the kind. */
data class Manga(
    val airedOn: String,
    val chapters: String,
    val charactersAll: List<BasicContent>,
    val charactersMain: List<BasicContent>,
    val chronology: List<Content>,
    val comments: Flow<PagingData<Comment>>,
    val description: String,
    val favoured: Boolean,
    val franchise: String,
    val franchiseList: Map<RelationKind, List<Franchise>>,
    val genres: List<String>?,
    val id: String,
    val isOngoing: Boolean,
    val kindEnum: Kind,
    @StringRes val kindString: Int,
    @StringRes val kindTitle: Int,
    val licenseNameRu: String,
    val licensors: List<String>,
    val links: List<ExternalLink>,
    val personAll: List<BasicContent>,
    val personMain: List<BasicContent>,
    val poster: String,
    val publisher: Publisher?,
    val related: List<Related>,
    val releasedOn: String,
    val score: String,
    val similar: List<Content>,
    val stats: Pair<Statistics?, Statistics?>,
    @StringRes val status: Int,
    val title: String,
    val userRate: UserRate?,
    val url: String,
    val volumes: String
)

/** Shaped like [Manga]; [status] is Status.title, [nextEpisodeAt] converted or "". */
data class Anime(
    val airedOn: String,
    val charactersAll: List<BasicContent>,
    val charactersMain: List<BasicContent>,
    val chronology: List<Content>,
    val comments: Flow<PagingData<Comment>>,
    val description: String,
    val duration: String,
    val episodes: String,
    val episodesAired: String,
    val favoured: Boolean,
    val franchiseList: Map<RelationKind, List<Franchise>>,
    val genres: List<String>?,
    val id: String,
    val isOngoing: Boolean,
    val kindEnum: Kind,
    val links: List<ExternalLink>,
    val nextEpisodeAt: String,
    val personAll: List<BasicContent>,
    val personMain: List<BasicContent>,
    val poster: String,
    val rating: String,
    val related: List<Related>,
    val releasedOn: String,
    val score: String,
    val similar: List<Content>,
    val stats: Pair<Statistics?, Statistics?>,
    @StringRes val status: Int,
    val studios: List<Publisher>,
    val title: String,
    val userRate: UserRate?,
    val url: String,
    val videos: List<Video>
)

/** [relatedMap] groups the titles by ANIME/MANGA/RANOBE (LinkedType.title is the header). */
data class Character(
    val id: String,
    val url: String,
    val poster: String,
    val russian: String?,
    val japanese: String?,
    val altName: String?,
    val description: String,
    val relatedList: List<Related>,
    val relatedMap: Map<LinkedType, List<Related>>,
    val seyu: List<BasicContent>,
    val favoured: Boolean,
    val comments: Flow<PagingData<Comment>>
)

/** [grouppedRoles]: each inner list is (role, count, …) with at least two items. */
data class Person(
    val id: Long,
    val url: String,
    val image: String,
    val russian: String?,
    val english: String?,
    val japanese: String?,
    val jobTitle: String,
    val birthday: String?,
    val deathday: String?,
    val website: String,
    val personKind: String,
    val isPersonFavoured: Boolean,
    val grouppedRoles: List<List<String>>,
    val relatedList: List<Related>,
    val relatedMap: Map<LinkedType, List<Related>>,
    val characters: List<BasicContent>,
    val comments: Flow<PagingData<Comment>>
)

/**
 * Only id, name, image and description are fixed. Members, images, linked clubs and comments are
 * separate paged flows, each loading independently when collected.
 */
data class Club(
    val id: Long,
    val name: String,
    val image: String,
    val description: String,
    val members: Flow<PagingData<UserBasic>>,
    val images: Flow<PagingData<ClubImages>>,
    val clubs: Flow<PagingData<BasicContent>>,
    val comments: Flow<PagingData<Comment>>
)

/** [videos] is (link, preview) or empty. */
data class NewsDetail(
    val id: Long,
    val title: String,
    val poster: String,
    val date: String,
    val userId: Long,
    val userNickname: String,
    val userImage: String,
    val newsBody: String,
    val videos: List<String>,
    val images: List<String>,
    val commentsCount: Int,
    val comments: Flow<PagingData<Comment>>
)

/** One history entry; [targetId]/[linkedType] are the title it names, if any. */
data class History(
    val id: Long,
    val date: String,
    val text: String,
    val title: String?,
    val poster: String?,
    val targetId: String?,
    val linkedType: LinkedType?
)

/** Built positionally by models.data.User.mapper (User.kt), in this order. */
data class User(
    val about: String,
    val avatar: String,
    val clubs: List<BasicContent>,
    val comments: Flow<PagingData<Comment>>,
    val commonInfo: String,
    val favourites: Map<FavouriteItem, List<BasicContent>>,
    val friends: Flow<PagingData<BasicContent>>,
    val history: Flow<PagingData<History>>,
    val id: Long,
    val inFriends: Boolean,
    val lastOnline: String,
    val nickname: String,
    val stats: Pair<Statistics, Statistics>
)
