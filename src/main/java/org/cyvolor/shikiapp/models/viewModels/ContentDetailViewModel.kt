/*
 * Shared base for detail screens that adds comment paging, favourite toggling and a one-shot
 * open-link signal to BaseViewModel. Subclasses call getComments while building their data and
 * toggleFavourite from their event handlers. A successful toggle calls loadData again so the
 * screen refreshes. Link opening is exposed as a flow that the UI collects.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.paging.CommonPaging
import org.cyvolor.shikiapp.utils.enums.LinkedType

abstract class ContentDetailViewModel<D, S> : BaseViewModel<D, S, ContentDetailEvent>() {
    /**
     * Each sent Unit goes to only one collector and send suspends until it is received, so a link
     * request is consumed once instead of being kept in state.
     */
    private val _openLink = Channel<Unit>()
    val openLink = _openLink.receiveAsFlow()

    /**
     * Builds a flow of 15-item comment pages. cachedIn keeps loaded pages in viewModelScope so
     * collectors share them, and retryWhen restarts the flow on every IOException with no limit on
     * attempts.
     */
    protected fun getComments(id: Long?, type: String = "Topic"): Flow<PagingData<Comment>> =
        Pager(
            config = PagingConfig(
                pageSize = 15, enablePlaceholders = false
            ),
            pagingSourceFactory = {
                CommonPaging(
                    key = Comment::createdAt,
                    request = { page, pagingConfig ->
                        Network.topics.getComments(
                            id, type, page, pagingConfig.loadSize
                        )
                    }
                )
            }
        ).flow.cachedIn(viewModelScope).retryWhen { cause, _ -> cause is IOException }


    protected fun toggleFavourite(
        id: Any, type: LinkedType, favoured: Boolean, kind: String = ""
    ) {
        viewModelScope.launch {
            try {
                // true deletes the favourite, false adds it with the given kind.
                if (favoured) Network.favourites.deleteFavourite(type, id)
                else Network.favourites.addFavourite(type, id, kind)
                // Reload runs only after the request succeeds. Any failure is swallowed, so the
                // state stays as it was and the UI gets no error.
                loadData()
            } catch (_: Throwable) {
            }
        }
    }

    override fun onEvent(event: ContentDetailEvent) {
        when (event) {
            // launch is needed because send suspends and onEvent does not.
            ContentDetailEvent.OpenLink -> viewModelScope.launch { _openLink.send(Unit) }
            else -> Unit
        }
    }
}
