/*
 * Shared converters from GraphQL and REST types to list items. Every catalogue card passes through
 * the private `content` builder, so the title fallback, season text and score formatting are the
 * same for anime, manga and related titles. A related entry is such a card plus the text of its
 * relation or role. Character and person roles become `BasicContent` with the Russian name, or the
 * original name when that is empty. `CharacterMapper` joins the REST character with the GraphQL
 * poster.
 */
package org.cyvolor.shikiapp.models.ui.mappers

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.generated.AnimesQuery
import org.cyvolor.shikiapp.generated.CharacterQuery
import org.cyvolor.shikiapp.generated.MangaExtraQuery
import org.cyvolor.shikiapp.generated.MangaMainQuery
import org.cyvolor.shikiapp.generated.MangasQuery
import org.cyvolor.shikiapp.models.data.CharacterBasic
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.MangaBasic
import org.cyvolor.shikiapp.models.ui.Character
import org.cyvolor.shikiapp.models.ui.ExternalLink
import org.cyvolor.shikiapp.models.ui.Related
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.utils.EXTERNAL_LINK_KINDS
import org.cyvolor.shikiapp.utils.convertScore
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.Status
import org.cyvolor.shikiapp.utils.fromHtml
import org.cyvolor.shikiapp.utils.getSeason
import org.cyvolor.shikiapp.models.data.Character as CharacterData

/**
 * Matches the raw API value to a constant name case-insensitively, so "ongoing" and "ONGOING" both
 * give `Status.ONGOING`. A null or unknown value falls back to the first entry instead of failing.
 */
internal fun kindOf(raw: String?) = Kind.entries.find { it.name.equals(raw, true) } ?: Kind.entries.first()

internal fun statusOf(raw: String?) = Status.entries.find { it.name.equals(raw, true) } ?: Status.entries.first()

/** A catalogue card from raw API values; the Russian title wins unless empty. */
private fun content(
    id: String, name: String, russian: String?, poster: String?, kind: String?, date: String?, score: Double?, status: String?
) = Content(
    id = id,
    title = russian.orEmpty().ifEmpty { name },
    poster = poster.orEmpty(),
    kind = kindOf(kind),
    season = getSeason(date, kind),
    score = score?.let { convertScore(it) },
    status = statusOf(status)
)

/**
 * Keeps every card field in order and adds the relation text as the last argument.
 */
private fun Content.toRelated(relationText: String) = Related(id, title, poster, kind, season, score, status, relationText)

fun MangaBasic.toContent() = content(id.toString(), name, russian, image?.original, kind, airedOn, score, status)

/** The title with its `role` (a character's or person's) as the relation text. */
fun MangaBasic.toRelated() = toContent().toRelated(role.orEmpty())

/**
 * Uses the Russian name unless it is null or empty, and an empty poster when the image has no
 * original URL.
 */
fun CharacterBasic.toBasicContent() = BasicContent(id.toString(), russian.orEmpty().ifEmpty { name }, image.original.orEmpty())

fun AnimesQuery.Data.Anime.toContent() =
    content(id, name, russian, poster?.mainUrl, kind?.rawValue, airedOn?.date, score, status?.rawValue)

fun MangasQuery.Data.Manga.toContent() =
    content(id, name, russian, poster?.mainUrl, kind?.rawValue, airedOn?.date, score, status?.rawValue)

fun MangaExtraQuery.Data.Manga.Related.Anime.toContent() =
    content(id, name, russian, poster?.mainUrl, kind?.rawValue, airedOn?.date, score, status?.rawValue)

fun MangaExtraQuery.Data.Manga.Related.Manga.toContent() =
    content(id, name, russian, poster?.mainUrl, kind?.rawValue, airedOn?.date, score, status?.rawValue)

/**
 * A related entry holds either an anime or a manga. When it holds neither, an empty card with the
 * first kind and status is used, so every entry still yields an item.
 */
fun MangaExtraQuery.Data.Manga.Related.mapper() =
    (anime?.toContent() ?: manga?.toContent() ?: content("", "", null, null, null, null, null, null))
        .toRelated(relationText)

fun MangaExtraQuery.Data.Manga.CharacterRole.toBasicContent() =
    BasicContent(character.id, character.russian.orEmpty().ifEmpty { character.name }, character.poster?.mainUrl.orEmpty())

fun MangaExtraQuery.Data.Manga.PersonRole.toBasicContent() =
    BasicContent(person.id, person.russian.orEmpty().ifEmpty { person.name }, person.poster?.mainUrl.orEmpty())

/** The name is EXTERNAL_LINK_KINDS' display name, or the raw kind. */
fun MangaMainQuery.Data.Manga.ExternalLink.mapper() =
    ExternalLink(EXTERNAL_LINK_KINDS[kind.rawValue] ?: kind.rawValue, url)

/**
 * Stateless; combines the REST character and the GraphQL poster given to it.
 */
object CharacterMapper {
    /** The REST character with the GraphQL poster; its titles are grouped by LinkedType (kind). */
    fun create(character: CharacterData, image: CharacterQuery.Data.Character, comments: Flow<PagingData<Comment>>): Character {
        // Anime titles come first, then manga, each labelled with the character's role in that
        // title.
        val related = (character.animes + character.mangas).map { it.toRelated() }
        // The GraphQL poster wins, and the REST image is the fallback. `relatedMap` splits the
        // same list by each kind's linked type, so ranobe and manga kinds may land in different
        // groups.
        return Character(
            id = character.id.toString(),
            url = character.url,
            poster = image.poster?.originalUrl ?: character.image.original.orEmpty(),
            russian = character.russian,
            japanese = character.japanese,
            altName = character.altname,
            description = character.descriptionHtml.fromHtml(),
            relatedList = related,
            relatedMap = related.groupBy { it.kind.linkedType },
            seyu = character.seyu.map { it.toBasicContent() },
            favoured = character.favoured,
            comments = comments
        )
    }
}
