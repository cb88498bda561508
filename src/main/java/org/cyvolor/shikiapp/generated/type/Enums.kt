/*
 * Schema enums that kotlinx.serialization decodes from entry names. Each entry is therefore
 * spelled exactly as the server's value, which the suppression permits. rawValue returns that same
 * name for building query variables.
 */
@file:Suppress("EnumEntryName")

package org.cyvolor.shikiapp.generated.type

import kotlinx.serialization.Serializable

/* The schema's enums, shaped as Apollo generates them: entries named by their raw values. */

@Serializable
enum class MangaKindEnum { manga, manhwa, manhua, light_novel, novel, one_shot, doujin; val rawValue get() = name }

@Serializable
enum class MangaStatusEnum { anons, ongoing, released, paused, discontinued; val rawValue get() = name }

@Serializable
enum class AnimeKindEnum { tv, movie, ova, ona, special, tv_special, music, pv, cm; val rawValue get() = name }

@Serializable
enum class AnimeStatusEnum { anons, ongoing, released; val rawValue get() = name }

@Serializable
enum class RatingEnum { none, g, pg, pg_13, r, r_plus, rx; val rawValue get() = name }

@Serializable
enum class UserRateStatusEnum {
    planned, watching, rewatching, completed, on_hold, dropped; val rawValue get() = name
}

/**
 * An external link whose kind is missing from this list fails to decode, so each new link kind
 * needs an entry here.
 */
@Serializable
enum class ExternalLinkKindEnum {
    official_site, wikipedia, anime_news_network, myanimelist, anime_db, world_art, kinopoisk,
    kage_project, twitter, smotret_anime, crunchyroll, amazon, hidive, hulu, ivi, youtube,
    readmanga, mangalib, remanga, mangaupdates, mangadex, novel_tl, ruranobe, ranobelib, novelupdates;

    val rawValue get() = name
}
