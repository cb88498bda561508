/*
 * Loads the calendar screen: the trending and random lists load concurrently while a paged
 * topic-updates flow is built, and all three are emitted together as one success. A failure in
 * either concurrent load is emitted as Response.Error. The only event flips whether the full
 * updates list is shown.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.CalendarEvent
import org.cyvolor.shikiapp.models.states.AnimeCalendarState
import org.cyvolor.shikiapp.models.ui.AnimeCalendar
import org.cyvolor.shikiapp.network.paging.CommonPaging
import org.cyvolor.shikiapp.network.response.Response

class CalendarViewModel : BaseViewModel<AnimeCalendar, AnimeCalendarState, CalendarEvent>() {
    override fun initState() = AnimeCalendarState()

    override fun loadData() {
        viewModelScope.launch {
            emit(Response.Loading)
            try {
                // coroutineScope makes a failure in one async child cancel the other and rethrow
                // here, so the catch handles it instead of it escaping into viewModelScope.
                coroutineScope {
                    val trending = async { loadTrending() }
                    val random = async { loadRandom() }
                    val updates = getTopicsUpdates()
                    emit(
                        Response.Success(
                            AnimeCalendar(trending.await(), random.await(), updates)
                        )
                    )
                }
            } catch (e: Throwable) {
                emit(Response.Error(e))
            }
        }
    }

    override fun onEvent(event: CalendarEvent) {
        when (event) {
            CalendarEvent.ShowFullUpdates -> updateState { it.copy(showFullUpdates = !it.showFullUpdates) }
        }
    }

    /**
     * The factory builds a fresh CommonPaging for each source; mapping before cachedIn means
     * mapped pages are shared across collectors, and TopicsRetry decides whether a failed
     * collection restarts.
     */
    private fun getTopicsUpdates() = Pager(
        PagingConfig(pageSize = 20, enablePlaceholders = false),
        pagingSourceFactory = { CommonPaging(TopicsMapper, TopicsPageLoader()) }
    ).flow
        .mappedTopics()
        .cachedIn(viewModelScope)
        .retryWhen(TopicsRetry())
}
