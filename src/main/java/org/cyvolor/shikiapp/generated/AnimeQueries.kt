/*
 * GraphQL operations for anime pages, the calendar and the catalogue, plus the character lookup.
 * Each class hands Query its document, the serializer of its Data and its variables. The Data tree
 * mirrors the document's selection: a property without a default must be selected, and a property
 * left out decodes to its default. A title page is split into a Main request and an Extra request
 * on the same id.
 */
package org.cyvolor.shikiapp.generated

import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.generated.MangaExtraQuery.Data.Manga as Extra
import org.cyvolor.shikiapp.generated.MangaMainQuery.Data.Manga as Main
import org.cyvolor.shikiapp.generated.type.AnimeKindEnum
import org.cyvolor.shikiapp.generated.type.AnimeStatusEnum
import org.cyvolor.shikiapp.generated.type.RatingEnum

/** Like MangaMainQuery; genres, links, studios (as Publisher) and userRate reuse its types. */
class AnimeMainQuery(val id: String) : Query<AnimeMainQuery.Data>(OPERATION_DOCUMENT, Data.serializer(), "id" to id) {
    /**
     * The document asks for limit: 1, so animes holds at most one entry.
     */
    @Serializable
    data class Data(val animes: List<Anime>) {
        @Serializable
        data class Anime(
            val id: String,
            val name: String,
            val russian: String? = null,
            val url: String,
            val kind: AnimeKindEnum? = null,
            val status: AnimeStatusEnum? = null,
            val score: Double? = null,
            val episodes: Int = 0,
            val episodesAired: Int = 0,
            val duration: Int? = null,
            val rating: RatingEnum? = null,
            val airedOn: IncompleteDate? = null,
            val releasedOn: IncompleteDate? = null,
            val nextEpisodeAt: String? = null,
            val descriptionHtml: String? = null,
            val franchise: String? = null,
            val genres: List<Main.Genre>? = null,
            val licenseNameRu: String? = null,
            val externalLinks: List<Main.ExternalLink>? = null,
            val poster: Poster? = null,
            val studios: List<Main.Publisher> = emptyList(),
            val userRate: Main.UserRate? = null,
            val videos: List<Video> = emptyList()
        ) {
            /** [url] opens the video, [imageUrl] is its preview. */
            @Serializable
            data class Video(val url: String, val name: String? = null, val imageUrl: String)
        }
    }

    companion object {
        /**
         * \$ keeps a literal $id in the string rather than starting a Kotlin template. The id is
         * typed String and given to ids:. Every non-defaulted property is selected here, including
         * id, name and url, the rate's id and status, and the video's url and imageUrl.
         */
        const val OPERATION_DOCUMENT = "query AnimeMain(\$id: String) { animes(ids: \$id, limit: 1) { id name russian url " +
            "kind status score episodes episodesAired duration rating airedOn { date } releasedOn { date } nextEpisodeAt " +
            "descriptionHtml franchise genres { russian } licenseNameRu externalLinks { kind url } " +
            "poster { originalUrl mainUrl } studios { id name } " +
            "userRate { id chapters episodes rewatches score status text volumes } " +
            "videos { url name imageUrl } } }"
    }
}

/** Like MangaExtraQuery, whose nested types it reuses; only the chronology holds anime. */
class AnimeExtraQuery(val id: String) : Query<AnimeExtraQuery.Data>(OPERATION_DOCUMENT, Data.serializer(), "id" to id) {
    @Serializable
    data class Data(val animes: List<Anime>) {
        /**
         * Decodes chronology with Related.Anime, whose kind and status are anime enums.
         * MangaExtraQuery's Chronology expects MangaKindEnum, which has no tv entry, so an anime
         * kind such as tv would not decode there.
         */
        @Serializable
        data class Anime(
            val characterRoles: List<Extra.CharacterRole>? = null,
            val personRoles: List<Extra.PersonRole>? = null,
            val chronology: List<Extra.Related.Anime>? = null,
            val related: List<Extra.Related>? = null,
            val scoresStats: List<Extra.ScoresStat>? = null,
            val statusesStats: List<Extra.StatusesStat>? = null
        )
    }

    companion object {
        /**
         * Splices MangaExtraQuery.EXTRA_FIELDS, so a field added there is requested by both extra
         * queries and must exist in both Data trees.
         */
        const val OPERATION_DOCUMENT = "query AnimeExtra(\$id: String) { animes(ids: \$id, limit: 1) { ${MangaExtraQuery.EXTRA_FIELDS} } }"
    }
}

/** The catalogue's and the calendar's anime; [kind]/[status] are comma lists of raw values. */
class AnimesQuery(page: Int, limit: Int, status: String? = null, kind: String? = null, order: String? = null) :
    Query<AnimesQuery.Data>(
        OPERATION_DOCUMENT, Data.serializer(),
        "page" to page, "limit" to limit, "status" to status, "kind" to kind, "order" to order
    ) {
    @Serializable
    data class Data(val animes: List<Anime>) {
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
    }

    companion object {
        /**
         * Query drops null arguments, so an unset status, kind or order is left out of the
         * variables entirely. order travels as a string for the OrderEnum variable.
         */
        const val OPERATION_DOCUMENT = "query Animes(\$page: Int, \$limit: Int, \$status: String, \$kind: String, " +
            "\$order: OrderEnum) { animes(page: \$page, limit: \$limit, status: \$status, kind: \$kind, order: \$order) " +
            "{ id name russian poster { mainUrl originalUrl } kind airedOn { date } score status } }"
    }
}

/** The character's poster and discussion topic. */
class CharacterQuery(val id: String) : Query<CharacterQuery.Data>(OPERATION_DOCUMENT, Data.serializer(), "id" to id) {
    @Serializable
    data class Data(val characters: List<Character>) {
        @Serializable
        data class Character(val id: String, val poster: Poster? = null, val topic: Topic? = null) {
            @Serializable
            data class Topic(val id: String? = null)
        }
    }

    companion object {
        /**
         * Unlike the title queries, the id here is a non-null ID, wrapped in a list for ids:.
         */
        const val OPERATION_DOCUMENT = "query Character(\$id: ID!) { characters(ids: [\$id]) { id poster { originalUrl mainUrl } topic { id } } }"
    }
}

/** Only the type User.kt's mapper names; the app runs no user search. */
class UsersQuery {
    /**
     * Neither serializable nor a Query. It holds only a shape and cannot be run through
     * GraphQL.execute.
     */
    class Data {
        data class User(val id: String, val nickname: String, val avatarUrl: String)
    }
}
