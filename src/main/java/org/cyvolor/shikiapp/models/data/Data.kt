/*
 * REST request and response bodies decoded with kotlinx.serialization. Small shapes such as Image,
 * CharacterBasic and UserBasic recur across responses. RateBody and MessageBody wrap their fields
 * under a single key. Ids are Long here, unlike the String ids of the GraphQL types. Defaults
 * decide what a missing key becomes: empty strings and lists for display fields, null for nullable
 * ones, and a decoding failure where there is no default.
 */
package org.cyvolor.shikiapp.models.data

import kotlinx.serialization.Serializable

/*
 * The REST v1/v2 bodies. JSON keys are snake_case (Network's Json maps them); unknown keys are
 * ignored. Image URLs are absolute.
 */

/** Any image set: titles and club logos fill original, users x160. */
@Serializable
data class Image(val original: String? = null, val x160: String = "")

/** An anime, manga or ranobe in lists; /api/animes|mangas/:id also fill favoured and topicId. */
@Serializable
data class MangaBasic(
    val id: Long,
    val name: String,
    val russian: String? = null,
    val image: Image? = null,
    val url: String? = null,
    val kind: String? = null,
    val score: Double? = null,
    val status: String? = null,
    val episodes: Int? = null,
    val episodesAired: Int? = null,
    val chapters: Int? = null,
    val volumes: Int? = null,
    val airedOn: String? = null,
    val releasedOn: String? = null,
    val role: String? = null,
    val favoured: Boolean = false,
    val topicId: Long? = null
)

/**
 * The same class under a second name, so anime use its episode fields and manga its chapter and
 * volume fields.
 */
typealias AnimeBasic = MangaBasic

/** A character or a person in lists. */
@Serializable
data class CharacterBasic(
    val id: Long,
    val name: String,
    val russian: String? = null,
    val image: Image = Image(),
    val url: String = ""
)

/**
 * image defaults to an empty Image, so a missing key leaves x160 as an empty string.
 */
@Serializable
data class UserBasic(val id: Long, val nickname: String, val image: Image = Image())

/**
 * Only id and nickname are required. The rest default to empty values, and inFriends stays null
 * when its key is absent.
 */
@Serializable
data class User(
    val id: Long,
    val nickname: String,
    val image: Image = Image(),
    val aboutHtml: String = "",
    val commonInfo: List<String> = emptyList(),
    val inFriends: Boolean? = null,
    val lastOnline: String? = null,
    val stats: Stats = Stats()
) {
    @Serializable
    data class Stats(val statuses: Statuses = Statuses())

    /**
     * Status counts per side; a missing side decodes as an empty list.
     */
    @Serializable
    data class Statuses(val anime: List<StatusSize> = emptyList(), val manga: List<StatusSize> = emptyList())

    /** [name] is a watch status raw value (planned, watching, …). */
    @Serializable
    data class StatusSize(val name: String, val size: Int)
}

/** GET /api/users/:id/anime_rates and manga_rates. */
@Serializable
data class BaseRate(
    val id: Long,
    val score: Int = 0,
    val status: String,
    val text: String? = null,
    val episodes: Int? = null,
    val chapters: Int? = null,
    val volumes: Int? = null,
    val rewatches: Int = 0,
    val createdAt: String,
    val updatedAt: String,
    val anime: AnimeBasic? = null,
    val manga: MangaBasic? = null
)

/** Body of create/update rate: only the non-null fields are sent. */
@Serializable
data class RateBody(val userRate: RateFields)

/**
 * Every field defaults to null, so a body can carry any subset, from one changed field up to a
 * full set with user and target.
 */
@Serializable
data class RateFields(
    val userId: Long? = null,
    val targetId: Long? = null,
    val targetType: String? = null,
    val status: String? = null,
    val score: Int? = null,
    val episodes: Int? = null,
    val chapters: Int? = null,
    val volumes: Int? = null,
    val rewatches: Int? = null,
    val text: String? = null
)

/**
 * body and htmlBody are both required; a comment missing either fails decoding.
 */
@Serializable
data class Comment(
    val id: Long,
    val body: String,
    val htmlBody: String,
    val createdAt: String,
    val user: UserBasic
)

/** /api/animes|mangas/:id/franchise. Node ids of anime and manga never collide. */
@Serializable
data class Franchise(val currentId: Long, val nodes: List<Node>, val links: List<Link>) {
    /**
     * Links refer to nodes by id through sourceId and targetId, and currentId names the node of
     * the title the franchise was fetched for.
     */
    @Serializable
    data class Node(
        val id: Long,
        val name: String,
        val imageUrl: String? = null,
        val year: Int? = null,
        val kind: String? = null,
        val url: String? = null
    )

    /** [relation] is a RelationKind raw value: sequel, prequel, adaptation, … */
    @Serializable
    data class Link(val sourceId: Long, val targetId: Long, val relation: String)
}

/** /api/characters/:id; [animes]/[mangas] carry the character's role in `role`. */
@Serializable
data class Character(
    val id: Long,
    val name: String,
    val russian: String? = null,
    val japanese: String? = null,
    val altname: String? = null,
    val descriptionHtml: String = "",
    val image: Image = Image(),
    val url: String = "",
    val favoured: Boolean = false,
    val topicId: Long? = null,
    val seyu: List<CharacterBasic> = emptyList(),
    val animes: List<AnimeBasic> = emptyList(),
    val mangas: List<MangaBasic> = emptyList()
)

/**
 * /api/people/:id. Dates are ISO (yyyy-MM-dd). [grouppedRoles] are (role, count) pairs; [works]
 * hold an anime or a manga with the person's roles joined in `role`. The `*Favoured` flags say
 * whether the signed-in user has the person in favourites under that kind.
 */
@Serializable
data class Person(
    val id: Long,
    val name: String,
    val russian: String? = null,
    val japanese: String? = null,
    val image: Image = Image(),
    val url: String = "",
    val jobTitle: String = "",
    val birthOn: String? = null,
    val deceasedOn: String? = null,
    val website: String = "",
    val grouppedRoles: List<List<String>> = emptyList(),
    val roles: List<Role> = emptyList(),
    val works: List<Work> = emptyList(),
    val topicId: Long? = null,
    val personFavoured: Boolean = false,
    val seyu: Boolean = false,
    val seyuFavoured: Boolean = false,
    val mangaka: Boolean = false,
    val mangakaFavoured: Boolean = false,
    val producer: Boolean = false,
    val producerFavoured: Boolean = false
) {
    /** Characters the person voiced and the anime they appear in. */
    @Serializable
    data class Role(val characters: List<CharacterBasic>)

    /**
     * anime and manga are both nullable, and the non-null one is the work.
     */
    @Serializable
    data class Work(val anime: AnimeBasic? = null, val manga: MangaBasic? = null, val role: String = "")
}

@Serializable
data class ClubBasic(val id: Long, val name: String, val logo: Image = Image())

/** /api/clubs/:id; [userRole] is "member" or "admin" for the signed-in member, else null. */
@Serializable
data class Club(
    val id: Long,
    val name: String,
    val logo: Image = Image(),
    val descriptionHtml: String = "",
    val topicId: Long? = null,
    val userRole: String? = null
)

/**
 * Both URLs are required for each club image.
 */
@Serializable
data class ClubImages(val id: Long, val originalUrl: String, val mainUrl: String)

/**
 * A topic: a news topic (/api/topics/:id) or an anime update (/api/topics/updates: [linked] is
 * the anime).
 * A news [htmlFooter] holds the images as `<a class="b-image" href="URL">` and a video as
 * `<a class="c-video" href="LINK"><img src="PREVIEW">`, read by [imageUrls] and [video].
 */
@Serializable
data class Topic(
    val id: Long,
    val topicTitle: String = "",
    val htmlBody: String = "",
    val htmlFooter: String = "",
    val createdAt: String,
    val commentsCount: Int = 0,
    val user: UserBasic? = null,
    val linked: AnimeBasic? = null
) {
    /**
     * Recomputed on every read. Each match captures the href after class="b-image", in footer
     * order, so a footer with links to A and B gives [A, B]. The attribute order must be exactly
     * class, then href, and entities such as &amp; stay as written. video uses only the first
     * c-video match: groupValues is [whole, link, preview], drop(1) leaves [link, preview], and no
     * match gives an empty list.
     */
    val imageUrls: List<String>
        get() = Regex("""class="b-image" href="([^"]+)"""").findAll(htmlFooter).map { it.groupValues[1] }.toList()

    /** (link, preview), or empty. */
    val video: List<String>
        get() = Regex("""class="c-video" href="([^"]+)"><img src="([^"]+)"""").find(htmlFooter)?.groupValues?.drop(1).orEmpty()
}

/** One history entry; [target] is the anime or manga it names (kind tells which), if any. */
@Serializable
data class HistoryEntry(val id: Long, val createdAt: String, val description: String, val target: MangaBasic? = null)

/** /api/users/:id/favourites: each list of id, name, russian, image, url. */
@Serializable
data class Favourites(
    val animes: List<CharacterBasic> = emptyList(),
    val mangas: List<CharacterBasic> = emptyList(),
    val ranobe: List<CharacterBasic> = emptyList(),
    val characters: List<CharacterBasic> = emptyList(),
    val people: List<CharacterBasic> = emptyList(),
    val mangakas: List<CharacterBasic> = emptyList(),
    val seyu: List<CharacterBasic> = emptyList(),
    val producers: List<CharacterBasic> = emptyList()
)

@Serializable
data class Message(
    val id: Long,
    val body: String,
    val createdAt: String,
    val from: UserBasic
)

/** One row of /api/dialogs: the other user and the last message. */
@Serializable
data class DialogItem(val targetUser: UserBasic, val message: Message)

/**
 * Wraps the fields under message, the shape used for sending.
 */
@Serializable
data class MessageBody(val message: MessageFields)

/**
 * kind defaults to "Private", so a caller sets only the body and the two user ids.
 */
@Serializable
data class MessageFields(val body: String, val fromId: Long, val toId: Long, val kind: String = "Private")
