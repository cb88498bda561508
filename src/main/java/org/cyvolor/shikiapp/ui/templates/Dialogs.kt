package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.History
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun DialogFriends(
    list: LazyPagingItems<BasicContent>,
    visible: Boolean,
    hide: () -> Unit,
    onNavigate: (Screen) -> Unit
) = Overlay(visible, stringResource(R.string.menu_friends), hide) {
    LazyColumn(contentPadding = it) { friends(list, onNavigate) }
}

@Composable
fun DialogClubs(list: List<BasicContent>, visible: Boolean, hide: () -> Unit, onNavigate: (Screen) -> Unit) =
    Overlay(visible, stringResource(R.string.menu_clubs), hide) {
        LazyColumn(contentPadding = it) { clubs(list, onNavigate) }
    }

/** Entries that name a title open it. */
@Composable
fun DialogHistory(
    list: LazyPagingItems<History>,
    visible: Boolean,
    hide: () -> Unit,
    onNavigate: (Screen) -> Unit
) = Overlay(visible, stringResource(R.string.menu_history), hide) { padding ->
    LazyColumn(contentPadding = padding) {
        items(list.itemCount) { index ->
            val entry = list[index] ?: return@items
            val id = entry.targetId
            val type = entry.linkedType
            ListItem(
                headlineContent = { Text(entry.title ?: entry.text) },
                modifier = Modifier.clickable(id != null && type != null) { onNavigate(route(id!!, type!!)) },
                overlineContent = { Text(entry.date) },
                supportingContent = entry.title?.let { { Text(entry.text) } },
                leadingContent = entry.poster?.let {
                    {
                        AsyncImage(
                            it, null, Modifier.size(48.dp, 68.dp).clip(MaterialTheme.shapes.small),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            )
        }
        pagingState(list)
    }
}

/** One tab per FavouriteItem; [states] keep each tab's scroll. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogFavourites(
    favourites: Map<FavouriteItem, List<BasicContent>>,
    visible: Boolean,
    states: List<LazyListState>,
    hide: () -> Unit,
    onNavigate: (Screen) -> Unit
) = Overlay(visible, stringResource(R.string.menu_favourite), hide) { padding ->
    val tabs = FavouriteItem.entries
    val pager = rememberPagerState { tabs.size }
    val scope = rememberCoroutineScope()
    val requestPage = remember(pager, scope) { DialogFavouritesPageSettledEffect(pager, scope) }
    Column(Modifier.padding(padding)) {
        PrimaryScrollableTabRow(pager.currentPage) {
            tabs.forEachIndexed { index, tab ->
                Tab(
                    pager.currentPage == index, { scope.launch { requestPage(index) } },
                    text = { Text(stringResource(tab.title)) }
                )
            }
        }
        HorizontalPager(pager, Modifier.fillMaxSize()) { page ->
            val tab = tabs[page]
            val list = favourites[tab].orEmpty()
            if (list.isEmpty()) EmptyScreen(stringResource(R.string.text_empty))
            else LazyColumn(Modifier.fillMaxSize(), states[page]) {
                val content = DialogFavouritesItemContent(list, { onNavigate(route(it, tab.linkedType)) }, { hide() })
                items(
                    list.size,
                    DialogFavouritesKeySelector({ (it as BasicContent).id }, list),
                    DialogFavouritesContentTypeSelector(DialogFavouritesDefaultKey, list)
                ) { content(this, it) }
            }
        }
    }
}

/** Full-screen pager over [images] from [image]; a swipe reports the new index. */
@Composable
fun DialogScreenshot(
    images: List<String>,
    image: Int,
    showImage: Boolean,
    onSetImage: (Int) -> Unit,
    onShowImage: () -> Unit
) {
    if (!showImage || images.isEmpty()) return
    Dialog(onShowImage, DialogProperties(usePlatformDefaultWidth = false)) {
        val pager = rememberPagerState(image.coerceIn(images.indices)) { images.size }
        LaunchedEffect(pager.settledPage) { if (pager.settledPage != image) onSetImage(pager.settledPage) }
        HorizontalPager(pager, Modifier.fillMaxSize()) {
            AnimatedAsyncImage(images[it], Modifier.fillMaxSize())
        }
    }
}
