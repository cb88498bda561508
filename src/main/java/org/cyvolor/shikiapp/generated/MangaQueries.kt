/*
 * GraphQL operations for manga and ranobe, and home of the nested types the anime queries reuse.
 * MangaMainQuery fetches one title's header and the user's rate. MangaExtraQuery fetches roles,
 * relations, chronology and rating statistics through EXTRA_FIELDS, which AnimeExtraQuery also
 * splices into its own document. MangasQuery pages the catalogue. Each Data tree must match its
 * selection, since a non-defaulted property missing from the response fails decoding.
 */
package org.cyvolor.shikiapp.generated

import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.generated.type.AnimeKindEnum
import org.cyvolor.shikiapp.generated.type.AnimeStatusEnum
import org.cyvolor.shikiapp.generated.type.ExternalLinkKindEnum
import org.cyvolor.shikiapp.generated.type.MangaKindEnum
import org.cyvolor.shikiapp.generated.type.MangaStatusEnum
import org.cyvolor.shikiapp.generated.type.UserRateStatusEnum

/**
 * The id travels as the String variable $id into ids:, the same form AnimeMainQuery uses.
 */
class MangaMainQuery(val id: String) : Query<MangaMainQuery.Data>(OPERATION_DOCUMENT, Data.serializer(), "id" to id) {
    /**
     * mangas holds at most one entry, since the document asks for limit: 1.
     */
    @Serializable
    data class Data(val mangas: List<Manga>) {
        /**
         * Counts fall back to 0 when the key is absent; optional texts, enums and lists fall back
         * to null.
         */
        @Serializable
        data class Manga(
            val id: String,
            val name: String,
            val russian: String? = null,
            val url: String,
            val kind: MangaKindEnum? = null,
            val status: MangaStatusEnum? = null,
            val score: Double? = null,
            val chapters: Int = 0,
            val volumes: Int = 0,
            val airedOn: IncompleteDate? = null,
            val releasedOn: IncompleteDate? = null,
            val descriptionHtml: String? = null,
            val franchise: String? = null,
            val genres: List<Genre>? = null,
            val licenseNameRu: String? = null,
            val licensors: List<String>? = null,
            val externalLinks: List<ExternalLink>? = null,
            val poster: Poster? = null,
            val publishers: List<Publisher> = emptyList(),
            val userRate: UserRate? = null
        ) {
            @Serializable
            data class Genre(val russian: String)

            /**
             * kind has no default, so each link's kind must match an ExternalLinkKindEnum entry
             * for the response to decode.
             */
            @Serializable
            data class ExternalLink(val kind: ExternalLinkKindEnum, val url: String)

            /** Also the anime's studios. */
            @Serializable
            data class Publisher(val id: String, val name: String)

            /** The signed-in user's rate. */
            @Serializable
            data class UserRate(
                val id: String,
                val chapters: Int = 0,
                val episodes: Int = 0,
                val rewatches: Int = 0,
                val score: Int = 0,
                val status: UserRateStatusEnum,
                val text: String? = null,
                val volumes: Int = 0
            )
        }
    }

    companion object {
        /**
         * Selects every non-defaulted property: id, name and url, each genre's russian, each
         * link's kind and url, each publisher's id and name, and the rate's id and status.
         * Dropping one from the string makes decoding fail.
         */
        const val OPERATION_DOCUMENT = "query MangaMain(\$id: String) { mangas(ids: \$id, limit: 1) { id name russian url " +
            "kind status score chapters volumes airedOn { date } releasedOn { date } descriptionHtml franchise " +
            "genres { russian } licenseNameRu licensors externalLinks { kind url } poster { originalUrl mainUrl } " +
            "publishers { id name } userRate { id chapters episodes rewatches score status text volumes } } }"
    }
}

/** Fields shared with AnimeExtraQuery, whose Anime reuses these nested types. */
class MangaExtraQuery(val id: String) : Query<MangaExtraQuery.Data>(OPERATION_DOCUMENT, Data.serializer(), "id" to id) {
    @Serializable
    data class Data(val mangas: List<Manga>) {
        /**
         * Every list is nullable with a null default, so an absent section decodes as null rather
         * than as an empty list.
         */
        @Serializable
        data class Manga(
            val characterRoles: List<CharacterRole>? = null,
            val personRoles: List<PersonRole>? = null,
            val chronology: List<Chronology>? = null,
            val related: List<Related>? = null,
            val scoresStats: List<ScoresStat>? = null,
            val statusesStats: List<StatusesStat>? = null
        ) {
            /**
             * rolesRu and rolesEn are both required, and the shared selection requests both.
             */
            @Serializable
            data class CharacterRole(val rolesRu: List<String>, val rolesEn: List<String>, val character: Character) {
                @Serializable
                data class Character(val id: String, val name: String, val russian: String? = null, val poster: Poster? = null)
            }

            @Serializable
            data class PersonRole(val rolesRu: List<String>, val rolesEn: List<String>, val person: Person) {
                @Serializable
                data class Person(val id: String, val name: String, val russian: String? = null, val poster: Poster? = null)
            }

            /**
             * Carries manga enums, so it fits only manga titles; AnimeExtraQuery decodes its
             * chronology with Related.Anime instead.
             */
            @Serializable
            data class Chronology(
                val id: String,
                val name: String,
                val russian: String? = null,
                val poster: Poster? = null,
                val kind: MangaKindEnum? = null,
                val airedOn: IncompleteDate? = null,
                val score: Double? = null,
                val status: MangaStatusEnum? = null
            )

            /** [relationText] is the relation's Russian text. */
            @Serializable
            data class Related(
                val relationText: String,
                val anime: Anime? = null,
                val manga: Manga? = null
            ) {
                /**
                 * Same fields as Chronology, but with anime enums. Whichever of anime or manga is
                 * non-null in a Related tells the entry's type.
                 */
                @Serializable
                data class Anime(
                    val id: String,
                    val name: String,
                    val russian: String? = null,
                    val poster: Poster? = null,
                    val kind: AnimeKindEnum? = null,
                    val airedOn: IncompleteDate? = null,
                    val score: Double? = null,
                    val status: AnimeStatusEnum? = null
                )

                @Serializable
                data class Manga(
                    val id: String,
                    val name: String,
                    val russian: String? = null,
                    val poster: Poster? = null,
                    val kind: MangaKindEnum? = null,
                    val airedOn: IncompleteDate? = null,
                    val score: Double? = null,
                    val status: MangaStatusEnum? = null
                )
            }

            /**
             * Pairs a score value with its count; the list keeps the order the response gives.
             */
            @Serializable
            data class ScoresStat(val score: Int, val count: Int)

            /**
             * status uses UserRateStatusEnum, so a status string outside it fails decoding.
             */
            @Serializable
            data class StatusesStat(val status: UserRateStatusEnum, val count: Int)
        }
    }

    companion object {
        /**
         * A bare selection set, not an operation; each extra document wraps it in its own root
         * field. Related and chronology entries select only poster { mainUrl }, so their
         * Poster.originalUrl decodes to the empty default.
         */
        const val EXTRA_FIELDS = "characterRoles { rolesRu rolesEn character { id name russian poster { mainUrl originalUrl } } } " +
            "personRoles { rolesRu rolesEn person { id name russian poster { mainUrl originalUrl } } } " +
            "related { relationText anime { id name russian poster { mainUrl } kind airedOn { date } score status } " +
            "manga { id name russian poster { mainUrl } kind airedOn { date } score status } } " +
            "scoresStats { score count } statusesStats { status count } " +
            "chronology { id name russian poster { mainUrl } kind airedOn { date } score status }"
        /**
         * A const may interpolate another const, while \$id stays a literal GraphQL variable.
         */
        const val OPERATION_DOCUMENT = "query MangaExtra(\$id: String) { mangas(ids: \$id, limit: 1) { $EXTRA_FIELDS } }"
    }
}

/** The catalogue's manga and ranobe; [kind] and [status] are comma lists of raw values. */
class MangasQuery(
    page: Int, limit: Int, status: String? = null, kind: String? = null, order: String? = null, publisher: String? = null
) : Query<MangasQuery.Data>(
    OPERATION_DOCUMENT, Data.serializer(),
    "page" to page, "limit" to limit, "status" to status, "kind" to kind, "order" to order, "publisher" to publisher
) {
    @Serializable
    data class Data(val mangas: List<Manga>) {
        @Serializable
        data class Manga(
            val id: String,
            val name: String,
            val russian: String? = null,
            val poster: Poster? = null,
            val kind: MangaKindEnum? = null,
            val airedOn: IncompleteDate? = null,
            val score: Double? = null,
            val status: MangaStatusEnum? = null
        )
    }

    companion object {
        /**
         * Works like AnimesQuery's document, with an extra publisher argument. Query drops the
         * null arguments, so MangasQuery(1, 20) sends only page and limit.
         */
        const val OPERATION_DOCUMENT = "query Mangas(\$page: Int, \$limit: Int, \$status: String, \$kind: String, " +
            "\$order: OrderEnum, \$publisher: String) { mangas(page: \$page, limit: \$limit, status: \$status, kind: \$kind, " +
            "order: \$order, publisher: \$publisher) { id name russian poster { mainUrl originalUrl } kind airedOn { date } score status } }"
    }
}
