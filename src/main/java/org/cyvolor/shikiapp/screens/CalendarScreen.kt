/*
 * Renders the anime calendar screen from a view model's response and UI state, choosing between an
 * error screen with retry, a loading screen and the calendar view. The calendar view is a two-tab
 * pager: the first page stacks a trending row, a random row and a capped preview of paged updates,
 * and the second page shows only a fixed notice. The paged updates are collected once in
 * CalendarView and shared by the preview row and a full-screen list. CalendarEvent.ShowFullUpdates
 * is sent both to open and to close the full list, and state.showFullUpdates decides whether it is
 * visible.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.CalendarEvent
import org.cyvolor.shikiapp.models.states.AnimeCalendarState
import org.cyvolor.shikiapp.models.ui.AnimeCalendar
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.viewModels.CalendarViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.CalendarOngoingCard
import org.cyvolor.shikiapp.ui.templates.CatalogCardItem
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.ParagraphTitle
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun CalendarScreen(onNavigate: (Screen) -> Unit) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so response and
    // state survive recomposition and configuration changes.
    val model: CalendarViewModel = viewModel()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED.
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Copying response into data lets the Success branch smart-cast and read data.data.
    when (val data = response) {
        is Response.Error -> ErrorScreen(model::loadData)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> CalendarView(
            calendar = data.data,
            state = state,
            onEvent = model::onEvent,
            onNavigate = onNavigate
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
private fun CalendarView(
    calendar: AnimeCalendar,
    state: AnimeCalendarState,
    onEvent: (CalendarEvent) -> Unit,
    onNavigate: (Screen) -> Unit
) {
    val coroutine = rememberCoroutineScope()
    val tabs = listOf("Подборка", "Расписание")
    // pageCount is a lambda over tabs, so the pager has exactly as many pages as there are tab
    // labels, here 2.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // Collected here rather than in Updates so the preview row and AnimeUpdatesFull read one
    // LazyPagingItems and share its loaded pages and load state.
    val updateItems: LazyPagingItems<Content> = calendar.updates.collectAsLazyPagingItems()

    // animateScrollToPage is a suspend function, so it runs in the remembered scope; tapping tab 1
    // animates to page 1, and currentPage then updates the selected tab.
    fun onScroll(page: Int) {
        coroutine.launch {
            pagerState.animateScrollToPage(page)
        }
    }

    // Keyed on pagerState, so the effect restarts only if the pager state instance changes;
    // collectLatest cancels handling of an older page value when a newer one arrives.
    LaunchedEffect(pagerState) {
        snapshotFlow(CalendarViewCurrentPage(pagerState)).collectLatest { checkCalendarViewScroll(coroutine, pagerState, it as Int) }
    }
    Scaffold(topBar = {
        TopAppBar(
            title = {
                Text("Календарь выхода серий")
            }
        )
    }) { paddings ->
        Column() {
            // Only the tab row gets the scaffold padding, which pushes it below the top bar; the
            // pager follows it in the Column.
            PrimaryTabRow(modifier = Modifier.padding(paddings), selectedTabIndex = pagerState.currentPage) {
                tabs.forEachIndexed { index, item ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = { onScroll(index) },
                        text = { Text(item) }
                    )
                }
            }
            HorizontalPager(pagerState) {
                when (it) {
                    0 -> {
                        LazyColumn(
                            contentPadding = PaddingValues(horizontal = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // Each section is a separate LazyColumn item, so the horizontal rows
                            // inside them scroll independently of the vertical list.
                            item { Trending(list = calendar.trending, onNavigate) }
                            item { Random(list = calendar.random, onNavigate) }
                            item {
                                Updates(updateItems, onEvent, onNavigate)
                            }
                        }
                    }
                    // This page ignores calendar and state and always shows the same centered
                    // message.
                    1 -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            "На данный момент календарь выхода серий отключён на стороне сервера",
                            modifier = Modifier.padding(horizontal = 16.dp),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
    // Its onBack sends the same ShowFullUpdates event that the Updates arrow sends to open the
    // full list.
    AnimeUpdatesFull(updateItems, state.showFullUpdates, onNavigate) { onEvent(CalendarEvent.ShowFullUpdates) }
}

@Composable
private fun Trending(list: List<Content>, onNavigate: (Screen) -> Unit) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ParagraphTitle("Сейчас на экранах")
            // The arrow opens the catalog with showOngoing = true rather than a list built from
            // this screen's data.
            IconButton(
                onClick = { onNavigate(Screen.Catalog(showOngoing = true)) },
                content = { Icon(Icons.Default.ArrowForward, null) }
            )
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This uses the count, key and contentType overload of items; the key selector is
            // given a lambda that reads Content.id. A LazyRow requires every key to be unique.
            items(list.size, CalendarTrendingKeySelector({ (it as Content).id }, list) as (Int) -> Any, CalendarTrendingContentTypeSelector(CalendarTrendingNullKey, list)) {
                CalendarTrendingItem(this, it, list) { onNavigate(Screen.Anime(it.id)) }
            }
        }
    }
}

@Composable
private fun Random(list: List<Content>, onNavigate: (Screen) -> Unit) {
    Column {
        ParagraphTitle("Случайное", modifier = Modifier.padding(bottom = 8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This row is built the same way as the trending row, but it uses its own selectors
            // and null key and has no header button.
            items(list.size, CalendarRandomKeySelector({ (it as Content).id }, list) as (Int) -> Any, CalendarRandomContentTypeSelector(CalendarRandomNullKey, list)) {
                CalendarRandomItem(this, it, list) { onNavigate(Screen.Anime(it.id)) }
            }
        }
    }
}

@Composable
private fun Updates(updateItems: LazyPagingItems<Content>, onEvent: (CalendarEvent) -> Unit, onNavigate: (Screen) -> Unit) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ParagraphTitle("Обновления аниме")
            IconButton(
                onClick = { onEvent(CalendarEvent.ShowFullUpdates) },
                content = { Icon(Icons.Default.ArrowForward, null) }
            )
        }
        // While the first load or a refresh is running, a loading screen replaces the row; in any
        // other state, the row is drawn with whatever count is loaded.
        if (updateItems.loadState.refresh is LoadState.Loading)
            LoadingScreen()
        else
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The preview shows at most 12 cards. With 40 items loaded it shows 12, and with 7
                // it shows 7.
                items(count = updateItems.itemCount.coerceAtMost(12)) {
                    // Indexing into LazyPagingItems can return null for a placeholder that is not
                    // loaded yet, so that slot draws nothing.
                    val item = updateItems[it] ?: return@items
                    CalendarOngoingCard(item.title, item.score, item.poster) { onNavigate(Screen.Anime(item.id)) }
                }
            }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AnimeUpdatesFull(updateItems: LazyPagingItems<Content>, visible: Boolean, onNavigate: (Screen) -> Unit, onBack: () -> Unit) {
    // slideInHorizontally { it } starts the content one full width to the right. On a 1080 px wide
    // screen it enters from x = 1080, and it exits the same way.
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        // The back handler is enabled only while the list is visible, so system back closes the
        // list without leaving the screen.
        BackHandler(visible, onBack)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Обновления аниме") },
                    navigationIcon = { IconButton(onClick = onBack, content = { Icon(Icons.Default.ArrowBack, "") }) }
                )
            }
        ) { paddings ->
            if (updateItems.loadState.refresh is LoadState.Loading)
                LoadingScreen()
            else LazyColumn(contentPadding = paddings) {
                // Unlike the preview, this list uses the full itemCount, so reading indices near
                // the end as the user scrolls makes Paging fetch further pages.
                items(count = updateItems.itemCount) { index ->
                    val item = updateItems[index] ?: return@items
                    // Tapping a card opens the anime by its id, the same destination the preview
                    // cards use.
                    CatalogCardItem(
                        title = item.title,
                        kind = item.kind,
                        season = item.season,
                        score = item.score,
                        status = item.status,
                        image = item.poster,
                    ) { onNavigate(Screen.Anime(item.id)) }
                }
            }
        }
    }
}
