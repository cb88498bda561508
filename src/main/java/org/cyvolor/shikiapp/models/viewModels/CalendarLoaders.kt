/*
 * Loaders for the calendar screen. Two fixed lists of 20 anime come from GraphQL: popular ongoing
 * titles and a random pick. The paged updates list is built from pieces that `CalendarViewModel`
 * wires into a pager: the item key, the page loader, the mapping to cards and the retry rule. The
 * rule retries only IO failures and only while the attempt number is below 3, so attempts 0, 1 and
 * 2 restart the flow and the fourth failure is passed on.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.filter
import androidx.paging.map
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import org.cyvolor.shikiapp.models.data.Topic
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.ui.mappers.toContent
import org.cyvolor.shikiapp.network.client.GraphQL
import org.cyvolor.shikiapp.network.client.Network

/* The calendar's loaders, used by CalendarViewModel. */

/** The most popular ongoing anime. */
internal suspend fun loadTrending(): List<Content> =
    GraphQL.getAnimes(1, 20, status = "ongoing", order = "popularity").map { it.toContent() }

/** A fresh random pick of anime. */
internal suspend fun loadRandom(): List<Content> =
    GraphQL.getAnimes(1, 20, order = "random").map { it.toContent() }

/** The updates pager's key: the topic id. */
internal object TopicsMapper : (Topic) -> Any {
    /**
     * The topic id is the key the pager uses to tell updates apart.
     */
    override fun invoke(topic: Topic): Any = topic.id
}

/** Loads one page of anime updates. */
internal class TopicsPageLoader : suspend (Int, PagingSource.LoadParams<Int>) -> List<Topic> {
    /**
     * Passes the pager's page number and load size straight to the REST updates call.
     */
    override suspend fun invoke(page: Int, params: PagingSource.LoadParams<Int>) =
        Network.topics.getUpdates(page, params.loadSize)
}

/** Each update as the card of its anime; updates without one are left out. */
internal fun Flow<PagingData<Topic>>.mappedTopics(): Flow<PagingData<Content>> =
    map { data -> data.filter { it.linked != null }.map { it.linked!!.toContent() } }

/** Restarts the updates flow after a network failure, at most three times. */
internal fun TopicsRetry(): suspend FlowCollector<PagingData<Content>>.(Throwable, Long) -> Boolean =
    { cause, attempt -> cause is IOException && attempt < 3 }
