/*
 * Adds two LazyListScope builders that emit clickable content rows, each row passing a Screen
 * built from the entry id, converted to Long, to onNavigate. The paged builder switches on the
 * refresh load state: it shows a single loading row, or the loaded rows followed by optional
 * loading and error rows, or a single error row. The plain-list builder shows an empty-message row
 * instead when the list has no entries.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.utils.navigation.Screen

fun LazyListScope.friends(list: LazyPagingItems<BasicContent>, onNavigate: (Screen) -> Unit) {
    when (list.loadState.refresh) {
        is LoadState.Loading -> {
            item { LoadingScreen() }
        }

        is LoadState.NotLoading -> {
            items(list.itemCount) { index ->
                val item = list[index]

                // Paged slots can be null placeholders, and such slots emit nothing.
                item?.run {
                    BasicContentItem(
                        title = title,
                        poster = poster,
                        modifier = Modifier.clickable { onNavigate(Screen.User(id.toLong())) }
                    )
                }
            }

            if (list.loadState.append == LoadState.Loading) {
                item { LoadingScreen() }
            }

            // hasError is true when any load has failed, so this row retries the failed load and
            // keeps the rows already shown.
            if (list.loadState.hasError) {
                item {
                    ErrorScreen(list::retry)
                }
            }
        }

        is LoadState.Error -> {
            item {
                // A failed initial load shows only this row, whose action restarts loading through
                // refresh.
                ErrorScreen(list::refresh)
            }
        }
    }
}

fun LazyListScope.clubs(list: List<BasicContent>, onNavigate: (Screen) -> Unit) {
    if (list.isEmpty())
        item {
            EmptyScreen(message = stringResource(id = R.string.clubs_empty))
        }
    else
        items(list.size, contentType = { null }) { index ->
            val item = list[index]

            BasicContentItem(
                title = item.title,
                poster = item.poster,
                modifier = Modifier.clickable {
                    onNavigate(Screen.Club(item.id.toLong()))
                }
            )
        }
}
