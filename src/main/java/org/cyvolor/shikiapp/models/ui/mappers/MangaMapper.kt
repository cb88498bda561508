/*
 * Builds the screen-ready Manga model for one title by combining two GraphQL results (main and
 * extra) with the franchise graph, a list of similar titles, a paged comments flow and the
 * favourite flag. Everything happens in one call to create, which computes each field as a local
 * value and passes them all to the Manga constructor. The mapper holds no state, so calls are
 * independent and can run in any order.
 */
package org.cyvolor.shikiapp.models.ui.mappers

import androidx.paging.PagingData
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.generated.MangaExtraQuery
import org.cyvolor.shikiapp.generated.MangaMainQuery
import org.cyvolor.shikiapp.generated.type.MangaKindEnum
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.Franchise
import org.cyvolor.shikiapp.models.data.MangaBasic
import org.cyvolor.shikiapp.models.ui.Manga
import org.cyvolor.shikiapp.models.ui.Publisher
import org.cyvolor.shikiapp.models.ui.Statistics
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.utils.EXTERNAL_LINK_KINDS
import org.cyvolor.shikiapp.utils.ROLES_RUSSIAN
import org.cyvolor.shikiapp.utils.ResourceText
import org.cyvolor.shikiapp.utils.convertDate
import org.cyvolor.shikiapp.utils.convertScore
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.RelationKind
import org.cyvolor.shikiapp.utils.enums.Status
import org.cyvolor.shikiapp.utils.fromHtml
import org.cyvolor.shikiapp.utils.getSeason
import org.cyvolor.shikiapp.utils.getWatchStatus

object MangaMapper {

    /**
     * Whenever a kind, status or relation string matches no enum entry by case-insensitive name,
     * the first entry of that enum is used instead. Null lists from the queries become empty
     * lists, except genres, which stays null.
     */
    fun create(
        main: MangaMainQuery.Data.Manga,
        extra: MangaExtraQuery.Data.Manga,
        franchise: Franchise,
        similar: List<MangaBasic>,
        comments: Flow<PagingData<Comment>>,
        favoured: Boolean
    ): Manga {
        val airedOn = convertDate(main.airedOn?.date, false)
        val chapters = main.chapters.toString()
        // Covers every character role, so a null characterRoles gives an empty list rather than
        // null.
        val characters = extra.characterRoles?.map { it.toBasicContent() }.orEmpty()
        // Keeps characters whose rolesEn list has an element equal to "Main". This is an exact,
        // case-sensitive element match.
        val mainCharacters = extra.characterRoles?.filter { roles ->
            roles.rolesEn.contains("Main")
        }?.map { it.toBasicContent() } ?: emptyList()
        // Each entry's title is the Russian name unless that is null or empty, in which case the
        // original name is used. Kind and status are matched case-insensitively against enum
        // names.
        val chronology = extra.chronology?.map {
            Content(
                id = it.id,
                title = it.russian.orEmpty().ifEmpty { it.name },
                poster = it.poster?.mainUrl.orEmpty(),
                kind = Kind.entries.find { entry ->
                    entry.name.equals(
                        it.kind?.rawValue,
                        ignoreCase = true
                    )
                }
                    ?: Kind.entries.first(),
                season = getSeason(it.airedOn?.date, it.kind?.rawValue),
                score = it.score?.let { s -> convertScore(s) },
                status = Status.entries.find { entry -> entry.name.equals(it.status?.rawValue, true) }
                    ?: Status.entries.first()
            )
        }.orEmpty()
        val description = main.descriptionHtml.fromHtml()
        val franchiseTitle = main.franchise.orEmpty()
        // Indexes franchise nodes by id so each link's target can be found directly; with
        // duplicate ids, the last node wins.
        val nodeMap = franchise.nodes.associateBy { it.id }
        // Only outgoing links from the current title are kept, and each one becomes a card
        // describing its target node.
        val franchises = franchise.links
            .filter { it.sourceId == franchise.currentId }
            .map {
                // If targetId has no node, name and image become empty strings and kind and
                // relation fall back to the first enum entries.
                val node = nodeMap[it.targetId]
                org.cyvolor.shikiapp.models.ui.Franchise(
                    id = node?.id.toString(),
                    name = node?.name ?: "",
                    image = node?.imageUrl.orEmpty(),
                    airedOn = getSeason(node?.year, node?.kind),
                    kind = Kind.entries.find { entry -> entry.name.equals(node?.kind, true) }
                        ?: Kind.entries.first(),
                    relationType = RelationKind.entries.find { entry -> entry.name.equals(it.relation, true) }
                        ?: RelationKind.entries.first(),
                    linkedType = if (node?.url?.contains("/animes") == true) {
                        LinkedType.ANIME
                    } else {
                        LinkedType.MANGA
                    }
                )
            }
        // Links are grouped by relation type, and the groups are then ordered by each type's order
        // value. associate builds a LinkedHashMap, so that order is kept when the UI iterates;
        // inside each group, links stay in their original order.
        val groupedFranchises = franchises.groupBy { it.relationType }
        val sortedFranchises = groupedFranchises.entries
            .sortedBy { it.key.order }
            .associate { it.key to it.value }
        val genres = main.genres?.map { it.russian }
        val id = main.id
        // Compares the raw status case-insensitively with the enum name, so both "ongoing" and
        // "ONGOING" give true.
        val isOnGoing = Status.ONGOING.name.equals(main.status?.rawValue, true)
        val kind = Kind.entries.find { it.name.equals(main.kind?.rawValue, true) }
            ?: Kind.entries.first()
        val kindText = kind.title
        // light_novel and novel get the ranobe label; every other kind, including null, gets the
        // manga label.
        val kindMangaText = if (main.kind in listOf(MangaKindEnum.light_novel, MangaKindEnum.novel)) {
            R.string.text_ranobe
        } else {
            R.string.text_manga
        }
        val licenseNameRu = main.licenseNameRu.orEmpty()
        val licensors = main.licensors.orEmpty()
        // Drops links whose kind is not a key of EXTERNAL_LINK_KINDS.
        val externalLinks = main.externalLinks?.filter { it.kind.rawValue in EXTERNAL_LINK_KINDS.keys }
            ?.map { it.mapper() }
            .orEmpty()
        val staffs = extra.personRoles?.map { it.toBasicContent() }.orEmpty()
        // staffs lists everyone, while this list keeps only people with at least one Russian role
        // in ROLES_RUSSIAN.
        val staffsRoles = extra.personRoles?.filter {
            it.rolesRu.any { role -> role in ROLES_RUSSIAN }
        }?.map { it.toBasicContent() } ?: emptyList()
        val imageUrl = main.poster?.originalUrl.orEmpty()
        // Only the first publisher is shown; an empty list gives null.
        val publisher = main.publishers.firstOrNull()?.let {
            Publisher(
                id = it.id,
                title = it.name
            )
        }
        val relatedFranchises = extra.related?.map { it.mapper() }.orEmpty()
        val releasedOn = convertDate(main.releasedOn?.date, false)
        val score = convertScore(main.score)
        val similar = similar.map { it.toContent() }
        // Builds a pair: first the score distribution, labelled with plain score strings, then the
        // status distribution, labelled with string resources. Either side is null when its list
        // is null. total is the sum of the counts, so counts 3 and 7 give 10.
        val stats = extra.scoresStats?.let {
            Statistics(
                total = it.sumOf { stat -> stat.count },
                stats = it.associate { stat ->
                    ResourceText.StaticString(stat.score.toString()) to stat.count.toString()
                }
            )
        } to extra.statusesStats?.let {
            Statistics(
                total = it.sumOf { stat -> stat.count },
                stats = it.associate { stat ->
                    ResourceText.StringResource(
                        getWatchStatus(
                            stat.status.rawValue,
                            LinkedType.MANGA
                        )
                    ) to stat.count.toString()
                }
            )
        }
        val status = Status.entries.find { it.name.equals(main.status?.rawValue, true) }
            ?: Status.entries.first()
        val statusMangaText = status.mangaTitle
        // When russian is not null, both names are joined, so "A" and "B" give "A / B"; a null
        // russian gives just name.
        val title = main.russian?.let { it + " / " + main.name } ?: main.name
        // Exists only when the user has rated this title. Both timestamps are set to the current
        // time, fullEpisodes takes the chapter count (0 when it is null), and scoreText shows "-"
        // for a score of 0 and the number otherwise, so a score of 8 gives "8".
        val rate = main.userRate?.let {
            UserRate(
                chapters = it.chapters,
                idContent = main.id,
                createdAt = OffsetDateTime.now(),
                episodes = it.episodes,
                fullEpisodes = main.chapters ?: 0,
                idRate = it.id.toLong(),
                kind = kindText,
                orig = imageUrl,
                rewatches = it.rewatches,
                score = it.score,
                scoreText = "${if (it.score != 0) it.score else '-'}",
                status = it.status.rawValue,
                text = it.text,
                title = main.russian.orEmpty().ifEmpty { main.name },
                updatedAt = OffsetDateTime.now(),
                volumes = it.volumes,
            )
        }
        val url = main.url
        val volumes = main.volumes.toString()
        // Every field comes from a local value computed above, so this call has no logic of its
        // own.
        return Manga(
            airedOn = airedOn,
            chapters = chapters,
            charactersAll = characters,
            charactersMain = mainCharacters,
            chronology = chronology,
            comments = comments,
            description = description,
            favoured = favoured,
            franchise = franchiseTitle,
            franchiseList = sortedFranchises,
            genres = genres,
            id = id,
            isOngoing = isOnGoing,
            kindEnum = kind,
            kindString = kindText,
            kindTitle = kindMangaText,
            licenseNameRu = licenseNameRu,
            licensors = licensors,
            links = externalLinks,
            personAll = staffs,
            personMain = staffsRoles,
            poster = imageUrl,
            publisher = publisher,
            related = relatedFranchises,
            releasedOn = releasedOn,
            score = score,
            similar = similar,
            stats = stats,
            status = statusMangaText,
            title = title,
            userRate = rate,
            url = url,
            volumes = volumes
        )
    }

}
