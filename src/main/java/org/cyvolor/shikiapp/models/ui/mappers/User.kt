/*
 * Converts a data-layer user, together with separately loaded clubs, comments, friends, history
 * and favourites, into the UI User model, and turns a generated users query row into a list item.
 * The comment and history paging flows pass through unchanged, while friends are mapped page by
 * page into BasicContent. The anime and manga status lists are each reduced to a total count plus
 * a map from localized status label to count text, paired as anime to manga.
 */
package org.cyvolor.shikiapp.models.ui.mappers

import androidx.paging.PagingData
import androidx.paging.map
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.cyvolor.shikiapp.generated.UsersQuery
import org.cyvolor.shikiapp.models.data.ClubBasic
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.ui.History
import org.cyvolor.shikiapp.models.ui.Statistics
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.utils.ResourceText
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.fromHtml
import org.cyvolor.shikiapp.utils.getWatchStatus
import org.cyvolor.shikiapp.models.data.User as UserData

fun UserData.mapper(
    clubs: List<ClubBasic>,
    comments: Flow<PagingData<Comment>>,
    friends: Flow<PagingData<UserBasic>>,
    history: Flow<PagingData<History>>,
    favourites: Map<FavouriteItem, List<BasicContent>>
) = User(
    aboutHtml.fromHtml(),
    image.x160,
    clubs.map {
        // Club ids are turned into strings to fit BasicContent, and a missing original logo
        // becomes an empty string instead of null.
        BasicContent(
            it.id.toString(),
            it.name,
            it.logo.original.orEmpty()
        )
    },
    comments,
    commonInfo.joinToString(" / ").fromHtml(),
    favourites,
    friends.map { data ->
        data.map { BasicContent(it.id.toString(), it.nickname, it.image.x160) }
    },
    history,
    id,
    inFriends ?: false,
    lastOnline.orEmpty(),
    nickname,
    stats.statuses.anime.sumOf { it.size.toInt() }.let { countAnime ->
        Statistics(
            countAnime,
            stats.statuses.anime.associate {
                // Each status name is resolved to a string resource through getWatchStatus; for
                // sizes 3 and 5 the total is 8 and the map holds "3" and "5", though two names
                // resolving to one resource keep only the last.
                ResourceText.StringResource(getWatchStatus(it.name, LinkedType.ANIME)) to it.size.toString()
            }
        )
    } to stats.statuses.manga.sumOf { it.size.toInt() }.let { countManga ->
        Statistics(
            countManga,
            stats.statuses.manga.associate {
                // Manga statuses follow the same path but are resolved with LinkedType.MANGA, so
                // labels can differ from the anime ones.
                ResourceText.StringResource(getWatchStatus(it.name, LinkedType.MANGA)) to it.size.toString()
            }
        )
    },
)

fun UsersQuery.Data.User.toContent() = BasicContent(id, nickname, avatarUrl)
