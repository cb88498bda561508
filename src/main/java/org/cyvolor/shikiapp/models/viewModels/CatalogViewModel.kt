/*
 * The catalogue of anime, manga or ranobe. The route sets the first filters, and the filter events
 * and panels change them afterwards. The screen state doubles as the query: each change of type,
 * kinds, statuses or publisher replaces the pager with one built for the new filters. Opening or
 * closing a panel leaves the list alone. The response is emitted once as the paged flow itself, so
 * filter changes reach the screen through that flow, not through new responses.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.cyvolor.shikiapp.events.FilterEvent
import org.cyvolor.shikiapp.models.states.CatalogState
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.ui.mappers.toContent
import org.cyvolor.shikiapp.network.client.GraphQL
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.Status
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * The catalogue of anime, manga or ranobe, first filtered by the route (ongoing, publisher, type),
 * then by the filter panels. Its data is the paged list, rebuilt whenever a filter changes.
 */
class CatalogViewModel(saved: SavedStateHandle) :
    BaseViewModel<Flow<PagingData<Content>>, CatalogState, FilterEvent>() {
    /**
     * Read once at construction and used only for the initial state.
     */
    private val route = saved.toRoute<Screen.Catalog>()

    /**
     * A route without a type opens the anime catalogue. The ongoing route preselects the ONGOING
     * status, and a publisher route fixes the publisher.
     */
    override fun initState() = CatalogState(
        type = route.type ?: LinkedType.ANIME,
        statuses = if (route.showOngoing) setOf(Status.ONGOING) else emptySet(),
        publisher = route.publisher
    )

    /**
     * The panel flags are cleared before `distinctUntilChanged`, so toggling a panel leaves the
     * pager in place. `flatMapLatest` drops the old pager when the filters change, and `cachedIn`
     * keeps loaded pages for collectors that arrive later.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val list = state.map { it.copy(showFiltersA = false, showFiltersM = false, showFiltersR = false) }
        .distinctUntilChanged()
        .flatMapLatest { filters -> pager(Content::id) { page, limit -> load(filters, page, limit) } }
        .cachedIn(viewModelScope)

    /**
     * Emitted once; the flow inside already follows every filter change.
     */
    override fun loadData() = emit(Response.Success(list))

    /** Opens or closes the filter panel of the current type. */
    fun onDrawerClick() = updateState {
        // Manga, and any type other than anime and ranobe, uses the manga panel flag.
        when (it.type) {
            LinkedType.ANIME -> it.copy(showFiltersA = !it.showFiltersA)
            LinkedType.RANOBE -> it.copy(showFiltersR = !it.showFiltersR)
            else -> it.copy(showFiltersM = !it.showFiltersM)
        }
    }

    fun hideFilters() = updateState { it.copy(showFiltersA = false, showFiltersM = false, showFiltersR = false) }

    /**
     * Changing the type clears the kinds, since kinds belong to one type. Reset clears kinds and
     * statuses but keeps the type and publisher.
     */
    override fun onEvent(event: FilterEvent) = updateState {
        when (event) {
            is FilterEvent.SetType -> it.copy(type = event.type, kinds = emptySet())
            is FilterEvent.ToggleKind -> it.copy(kinds = it.kinds.toggle(event.kind))
            is FilterEvent.ToggleStatus -> it.copy(statuses = it.statuses.toggle(event.status))
            FilterEvent.Reset -> it.copy(kinds = emptySet(), statuses = emptySet())
        }
    }

    /**
     * Adds a missing item or removes a present one, e.g. {A, B} toggled with A gives {B}.
     */
    private fun <T> Set<T>.toggle(item: T) = if (item in this) this - item else this + item

    /** No chosen kind means every kind of the type (so manga excludes ranobe). */
    private suspend fun load(filters: CatalogState, page: Int, limit: Int): List<Content> {
        // Chosen statuses become lowercase names joined by commas, such as "ongoing,released". No
        // statuses gives null, so no status filter is sent.
        val status = filters.statuses.joinToString(",") { it.name.lowercase() }.ifEmpty { null }
        // With no kinds chosen, every kind whose linked type matches the current type is sent,
        // which keeps ranobe out of a manga search.
        val kind = filters.kinds.ifEmpty { Kind.entries.filter { it.linkedType == filters.type } }
            .joinToString(",") { it.name.lowercase() }
        // Anime queries carry no publisher; manga and ranobe queries pass the publisher, which may
        // be null.
        return if (filters.type == LinkedType.ANIME) GraphQL.getAnimes(page, limit, status, kind).map { it.toContent() }
        else GraphQL.getMangas(page, limit, status, kind, publisher = filters.publisher).map { it.toContent() }
    }
}
