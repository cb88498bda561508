/*
 * Lists the catalog of anime, manga and ranobe as a paged list with per-type filter panels.
 * CatalogScreen reads CatalogViewModel's response and CatalogState, draws one tab per type, and
 * hands the paged Content flow to CatalogList. Tab taps and chip taps go back to the model as
 * FilterEvents. Two Filters overlays are composed after the Scaffold, one for anime and one shared
 * by manga and ranobe, each shown by flags in CatalogState, and the navigation bar's visibility
 * follows those same flags.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import org.cyvolor.shikiapp.events.FilterEvent
import org.cyvolor.shikiapp.models.states.CatalogState
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.viewModels.CatalogViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.CatalogCardItem
import org.cyvolor.shikiapp.ui.templates.EmptyScreen
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Overlay
import org.cyvolor.shikiapp.ui.templates.ParagraphTitle
import org.cyvolor.shikiapp.ui.templates.pagingState
import org.cyvolor.shikiapp.ui.templates.route
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.Status
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * Tab order: the selected tab index is the position of state.type in this list.
 */
private val TYPES = listOf(LinkedType.ANIME, LinkedType.MANGA, LinkedType.RANOBE)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatalogScreen(onNavigate: (Screen) -> Unit, back: () -> Unit, visibility: NavigationBarVisibility) {
    val model = viewModel<CatalogViewModel>()
    val response = model.response.collectAsStateWithLifecycle()
    val stateDelegate = model.state.collectAsStateWithLifecycle()
    // The snapshot drives the drawing below, while the State object itself is passed to
    // toggleCatalogNavigationBar.
    val state = stateDelegate.value
    // Remembered per model, so the same event handler instance is passed down across
    // recompositions.
    val onEvent = remember(model) { CatalogFilterEventReference(model) }
    // The navigation bar hides while a filter panel is open and shows again on leaving.
    LaunchedEffect(state.showFiltersA, state.showFiltersM, state.showFiltersR) {
        toggleCatalogNavigationBar(visibility, stateDelegate)
    }
    // Keyed on visibility: if a different visibility object is passed, the old one also gets
    // toggle(false) before the effect restarts.
    DisposableEffect(visibility) { onDispose { visibility.toggle(false) } }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Каталог") },
            navigationIcon = { NavigationIcon(back) },
            actions = {
                val drawerClick = remember(model) { CatalogDrawerClick(model) }
                IconButton({ drawerClick() }) { Icon(Icons.Default.FilterList, "Фильтры") }
            }
        )
    }) { values ->
        Column(Modifier.padding(top = values.calculateTopPadding())) {
            // The selection follows state.type, so a tab changes only after the model applies
            // SetType.
            PrimaryTabRow(TYPES.indexOf(state.type)) {
                TYPES.forEach {
                    Tab(it == state.type, { onEvent(FilterEvent.SetType(it)) }, text = { Text(stringResource(it.title)) })
                }
            }
            // Only the area below the tabs switches between error, loading and results, so the
            // tabs stay usable in every state.
            when (val data = response.value) {
                is Response.Error -> ErrorScreen(model::loadData)
                is Response.Loading -> LoadingScreen()
                is Response.Success -> CatalogList(data.data.collectAsLazyPagingItems(), onNavigate)
            }
        }
    }
    // One handler serves both panels; which panel closes is left to the model.
    val hideFilters = remember(model) { CatalogHideFiltersReference(model) }
    Filters(LinkedType.ANIME, state, state.showFiltersA, onEvent, hideFilters)
    // The second panel serves both manga and ranobe. It offers ranobe kinds while showFiltersR is
    // set and manga kinds otherwise, and it is visible when either flag is set.
    Filters(
        if (state.showFiltersR) LinkedType.RANOBE else LinkedType.MANGA, state, state.showFiltersM || state.showFiltersR,
        onEvent, hideFilters
    )
}

@Composable
private fun CatalogList(items: LazyPagingItems<Content>, onNavigate: (Screen) -> Unit) {
    LazyColumn(contentPadding = PaddingValues(horizontal = 8.dp)) {
        // Keys come from item ids, so item state stays with the same title across page loads; a
        // null placeholder slot draws nothing.
        items(items.itemCount, items.itemKey { it.id }) { index ->
            val item = items[index] ?: return@items
            CatalogCardItem(item.title, item.kind, item.season, item.score, item.status, item.poster) {
                // The target screen is chosen from the item's kind through its linked type.
                onNavigate(route(item.id, item.kind.linkedType))
            }
        }
        // The empty message appears only after a finished refresh with no items, not while the
        // first page loads and not after a failed load.
        if (items.loadState.refresh is LoadState.NotLoading && items.itemCount == 0) item { EmptyScreen("Ничего не найдено") }
        pagingState(items)
    }
}

/** The filter panel of one type: status and kind chips, and a reset. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Filters(
    type: LinkedType, state: CatalogState, visible: Boolean, onEvent: (FilterEvent) -> Any?, hide: () -> Any?
) = Overlay(visible, "Фильтры", { hide() }) { values ->
    Column(
        Modifier.padding(values).padding(horizontal = 8.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        ParagraphTitle("Статус")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Anime have no paused or discontinued status.
            Status.entries.take(if (type == LinkedType.ANIME) 3 else 5).forEach {
                // Anime chips use title and the other types use mangaTitle, so the same status can
                // read differently per type. The take above relies on the enum order putting the
                // anime statuses first.
                FilterChip(
                    it in state.statuses, { onEvent(FilterEvent.ToggleStatus(it)) },
                    { Text(stringResource(if (type == LinkedType.ANIME) it.title else it.mangaTitle)) }
                )
            }
        }
        ParagraphTitle("Тип")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the kinds of the panel's type are offered, which is how the shared panel swaps
            // between manga and ranobe kinds.
            Kind.entries.filter { it.linkedType == type }.forEach {
                FilterChip(it in state.kinds, { onEvent(FilterEvent.ToggleKind(it)) }, { Text(stringResource(it.title)) })
            }
        }
        // Sends FilterEvent.Reset to the model; the panel keeps no selection of its own, since the
        // chips read state.statuses and state.kinds.
        TextButton({ onEvent(FilterEvent.Reset) }) { Text("Сбросить") }
    }
}
