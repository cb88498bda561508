/*
 * Builds the UI `Anime` from the two GraphQL anime responses, the REST franchise graph and the
 * similar-titles list; nothing is fetched here. The paged comments and the favourite flag come in
 * ready-made from the view model. Raw enum strings go through `kindOf`/`statusOf`, which fall back
 * to the first entry on unknown values. Dates and scores go through `convertDate` and
 * `convertScore`. The franchise graph is cut down to the links leaving the current title and
 * grouped by relation kind in that enum's `order`.
 */
package org.cyvolor.shikiapp.models.ui.mappers

import androidx.paging.PagingData
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.generated.AnimeExtraQuery
import org.cyvolor.shikiapp.generated.AnimeMainQuery
import org.cyvolor.shikiapp.models.data.AnimeBasic
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.Franchise
import org.cyvolor.shikiapp.models.ui.Anime
import org.cyvolor.shikiapp.models.ui.Publisher
import org.cyvolor.shikiapp.models.ui.Statistics
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.ui.Video
import org.cyvolor.shikiapp.utils.EXTERNAL_LINK_KINDS
import org.cyvolor.shikiapp.utils.ROLES_RUSSIAN
import org.cyvolor.shikiapp.utils.ResourceText
import org.cyvolor.shikiapp.utils.convertDate
import org.cyvolor.shikiapp.utils.convertScore
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.RelationKind
import org.cyvolor.shikiapp.utils.enums.Status
import org.cyvolor.shikiapp.utils.fromHtml
import org.cyvolor.shikiapp.utils.getFull
import org.cyvolor.shikiapp.utils.getSeason
import org.cyvolor.shikiapp.utils.getWatchStatus
import org.cyvolor.shikiapp.models.ui.Franchise as FranchiseUi

/** The titles linked directly to the current one, grouped by relation in RelationKind.order. */
fun Franchise.toFranchiseList(): Map<RelationKind, List<FranchiseUi>> {
    // The node list is rebuilt as a map by id, so each link finds its target node in one lookup
    // instead of scanning the whole list.
    val nodes = nodes.associateBy { it.id }
    // Only links whose source is the current title are kept, so the result lists its direct
    // neighbours rather than the whole franchise tree. Relation strings match `RelationKind` names
    // case-insensitively, and an unmatched relation goes to OTHER.
    return links.filter { it.sourceId == currentId }.map {
        val node = nodes[it.targetId]
        FranchiseUi(
            id = node?.id.toString(),
            name = node?.name.orEmpty(),
            image = node?.imageUrl.orEmpty(),
            airedOn = getSeason(node?.year, node?.kind),
            kind = kindOf(node?.kind),
            relationType = RelationKind.entries.find { r -> r.name.equals(it.relation, true) } ?: RelationKind.OTHER,
            linkedType = if (node?.url?.contains("/animes") == true) LinkedType.ANIME else LinkedType.MANGA
        )
    }.groupBy { it.relationType }.toSortedMap(compareBy { it.order })
}

/**
 * Stateless; every call maps only the arguments it is given.
 */
object AnimeMapper {
    /** Builds the UI Anime like MangaMapper builds the manga; nothing is fetched here. */
    fun create(
        main: AnimeMainQuery.Data.Anime,
        extra: AnimeExtraQuery.Data.Anime,
        franchise: Franchise,
        similar: List<AnimeBasic>,
        comments: Flow<PagingData<Comment>>,
        favoured: Boolean
    ): Anime {
        // An unknown or missing kind becomes the first `Kind` entry, and status does the same with
        // `Status`.
        val kind = kindOf(main.kind?.rawValue)
        val status = statusOf(main.status?.rawValue)
        val poster = main.poster?.originalUrl.orEmpty()
        // The episode text is computed once and reused both for the header and as the rate's
        // `fullEpisodesText`, so the two always show the same total.
        val episodes = getFull(main.episodes, main.status?.rawValue)
        // A rate is built only when the response carries one. Its timestamps are the time of
        // mapping, not values taken from the response. A score of 0 shows as "-" and 7 shows as
        // "7". The rate title is the Russian name, or the original name when that is empty.
        val rate = main.userRate?.let {
            UserRate(
                chapters = it.chapters,
                idContent = main.id,
                createdAt = OffsetDateTime.now(),
                episodes = it.episodes,
                fullEpisodes = main.episodes,
                fullEpisodesText = episodes,
                idRate = it.id.toLong(),
                kind = kind.title,
                orig = poster,
                rewatches = it.rewatches,
                score = it.score,
                scoreText = if (it.score != 0) "${it.score}" else "-",
                status = it.status.rawValue,
                text = it.text,
                title = main.russian.orEmpty().ifEmpty { main.name },
                updatedAt = OffsetDateTime.now(),
                volumes = it.volumes
            )
        }
        // The title is "russian / name" when a Russian name exists, else the name alone. Main
        // characters are those whose English roles contain "Main". Main persons are those with any
        // Russian role in `ROLES_RUSSIAN`. `stats` pairs scores first and watch statuses second,
        // and each total is the sum of its counts, e.g. counts 3 and 5 give 8.
        return Anime(
            airedOn = convertDate(main.airedOn?.date, false),
            charactersAll = extra.characterRoles?.map { it.toBasicContent() }.orEmpty(),
            charactersMain = extra.characterRoles?.filter { "Main" in it.rolesEn }?.map { it.toBasicContent() }.orEmpty(),
            chronology = extra.chronology?.map { it.toContent() }.orEmpty(),
            comments = comments,
            description = main.descriptionHtml.fromHtml(),
            duration = main.duration?.let { "$it мин." }.orEmpty(),
            episodes = episodes,
            episodesAired = main.episodesAired.toString(),
            favoured = favoured,
            franchiseList = franchise.toFranchiseList(),
            genres = main.genres?.map { it.russian },
            id = main.id,
            isOngoing = status == Status.ONGOING,
            kindEnum = kind,
            links = main.externalLinks?.filter { it.kind.rawValue in EXTERNAL_LINK_KINDS }?.map { it.mapper() }.orEmpty(),
            nextEpisodeAt = convertDate(main.nextEpisodeAt, true),
            personAll = extra.personRoles?.map { it.toBasicContent() }.orEmpty(),
            personMain = extra.personRoles?.filter { it.rolesRu.any { r -> r in ROLES_RUSSIAN } }
                ?.map { it.toBasicContent() }.orEmpty(),
            poster = poster,
            // pg_13 → PG-13, r_plus → R+; "none" shows nothing
            rating = main.rating?.rawValue?.takeIf { it != "none" }?.uppercase()?.replace("_PLUS", "+")
                ?.replace('_', '-').orEmpty(),
            related = extra.related?.map { it.mapper() }.orEmpty(),
            releasedOn = convertDate(main.releasedOn?.date, false),
            score = convertScore(main.score),
            similar = similar.map { it.toContent() },
            stats = extra.scoresStats?.let { s ->
                Statistics(s.sumOf { it.count }, s.associate { ResourceText.StaticString("${it.score}") to "${it.count}" })
            } to extra.statusesStats?.let { s ->
                Statistics(s.sumOf { it.count }, s.associate {
                    // Status labels become string resources resolved for anime, so the screen
                    // looks up the localized name. Score labels are plain strings such as "9".
                    ResourceText.StringResource(getWatchStatus(it.status.rawValue, LinkedType.ANIME)) to "${it.count}"
                })
            },
            status = status.title,
            studios = main.studios.map { Publisher(it.id, it.name) },
            title = main.russian?.let { "$it / ${main.name}" } ?: main.name,
            userRate = rate,
            url = main.url,
            videos = main.videos.map { Video(it.name, it.imageUrl, it.url) }
        )
    }
}
