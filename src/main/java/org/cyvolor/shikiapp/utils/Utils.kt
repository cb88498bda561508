@file:Suppress("NewApi")

package org.cyvolor.shikiapp.utils

import android.text.Html
import androidx.annotation.StringRes
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.WatchStatus

private val RU = Locale.forLanguageTag("ru")

/** External link kinds shown in the links sheet: raw kind → display name. */
val EXTERNAL_LINK_KINDS = mapOf(
    "official_site" to "Официальный сайт", "wikipedia" to "Википедия",
    "anime_news_network" to "Anime News Network", "myanimelist" to "MyAnimeList",
    "anime_db" to "AniDB", "world_art" to "World Art", "kinopoisk" to "КиноПоиск",
    "mangaupdates" to "Baka-Updates", "mangadex" to "MangaDex", "novelupdates" to "Novel Updates",
    "crunchyroll" to "Crunchyroll", "youtube" to "YouTube", "twitter" to "X (Twitter)"
)

/** Staff roles (rolesRu) that make a person a main author. */
val ROLES_RUSSIAN = setOf("Автор оригинала", "Режиссёр", "Сценарий", "Сюжет", "Рисовка", "Сюжет и рисовка")

/**
 * "2024-03-12" or an ISO date-time → "12 марта 2024" (with [withTime] also ", 10:05");
 * null or blank → "", anything unparsable is returned as it is.
 */
fun convertDate(date: Any?, withTime: Boolean): String {
    val s = date?.toString().orEmpty()
    if (s.isBlank()) return ""
    return runCatching {
        val t = OffsetDateTime.parse(s)
        t.format(DateTimeFormatter.ofPattern(if (withTime) "d MMMM yyyy, HH:mm" else "d MMMM yyyy", RU))
    }.recoverCatching {
        LocalDate.parse(s.take(10)).format(DateTimeFormatter.ofPattern("d MMMM yyyy", RU))
    }.getOrDefault(s)
}

/** 8.53 → "8.53", 8.0 → "8", null or 0 → "". */
fun convertScore(score: Double?): String =
    if (score == null || score == 0.0) "" else String.format(Locale.US, "%.2f", score).trimEnd('0').trimEnd('.')

/**
 * A TV anime's date gives its season ("Весна 2024"); any other date or a year number gives the
 * year ("2024"); null gives "".
 */
fun getSeason(date: Any?, kind: String?): ResourceText {
    val s = date?.toString().orEmpty()
    val d = runCatching { LocalDate.parse(s.take(10)) }.getOrNull()
    return ResourceText.StaticString(
        when {
            d == null -> s.take(4)
            kind.equals("tv", true) -> listOf("Зима", "Весна", "Лето", "Осень")[d.monthValue % 12 / 3] + " ${d.year}"
            else -> d.year.toString()
        }
    )
}

/** HTML → plain text (null → ""). */
fun String?.fromHtml(): String =
    if (isNullOrEmpty()) "" else Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString().trim()

/** The total episodes/chapters as text: "?" while unknown for an ongoing or announced title. */
fun getFull(count: Int?, status: String?): String =
    if ((count ?: 0) == 0 && (status == "ongoing" || status == "anons")) "?" else "${count ?: 0}"

/** The watch status of a raw value; unknown or null → planned. */
fun watchStatusOf(status: String?) = WatchStatus.entries.find { it.name.equals(status, true) } ?: WatchStatus.entries.first()

/** The title of a watch status raw value (unknown → planned), for anime or manga wording. */
@StringRes
fun getWatchStatus(status: String, type: LinkedType): Int =
    watchStatusOf(status)
        .let { if (type == LinkedType.ANIME) it.title else it.mangaTitle }
