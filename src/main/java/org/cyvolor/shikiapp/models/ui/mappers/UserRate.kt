/*
 * Maps a stored rate, which refers to an anime or a manga, into the UI UserRate, filling missing
 * counts with zero and preferring anime fields over manga ones. Both timestamps go through
 * OffsetDateTime.parse, so a string that is not an ISO offset date-time throws
 * DateTimeParseException.
 */
package org.cyvolor.shikiapp.models.ui.mappers

import java.time.OffsetDateTime
import org.cyvolor.shikiapp.models.data.BaseRate
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.getFull

fun BaseRate.mapper() = UserRate(
    chapters = chapters ?: 0,
    idContent = "${anime?.id ?: manga?.id ?: 0L}",
    createdAt = OffsetDateTime.parse(createdAt),
    episodes = episodes ?: 0,
    fullEpisodes = anime?.episodes ?: (manga?.chapters ?: 0),
    fullChapters = getFull(manga?.chapters, manga?.status),
    fullEpisodesText = getFull(anime?.episodes, anime?.status),
    idRate = id,
    kind = (anime?.kind ?: manga?.kind).let { kindString ->
        (Kind.entries.find {
            // The kind is matched against enum names ignoring case; a null or unmatched kind falls
            // back to the first Kind entry's title.
            it.name.equals(kindString, true)
        } ?: Kind.entries.first()).title
    },
    orig = anime?.image?.original ?: (manga?.image?.original.orEmpty()),
    rewatches = rewatches,
    score = score,
    scoreText = if (score != 0) score.toString() else "-",
    status = status,
    text = text,
    title = anime?.russian ?: (manga?.russian ?: (anime?.name ?: (manga?.name.orEmpty()))),
    updatedAt = OffsetDateTime.parse(updatedAt),
    volumes = volumes ?: 0,
)
