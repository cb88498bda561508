/*
 * Adapts a page-number request function to Paging 3. load turns the key into a page number, fixes
 * the page size from the first load, and derives the previous and next keys. getRefreshKey picks
 * the page to restart from after invalidation.
 */
package org.cyvolor.shikiapp.network.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState

/**
 * The one paging source: pages are numbered from 1 and all have the size of the first load (the
 * request sees it as params.loadSize), so page n holds items (n-1)*size until n*size. A page
 * shorter than that is the last. [key] identifies an item (a stable key for callers).
 */
class CommonPaging<T : Any>(
    val key: (T) -> Any,
    private val request: suspend (page: Int, params: LoadParams<Int>) -> List<T>
) : PagingSource<Int, T>() {
    /**
     * Stays 0 until the first load; after that it never changes, even when later loads ask for a
     * different loadSize.
     */
    private var size = 0

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
        val page = params.key ?: 1
        if (size == 0) size = params.loadSize
        val items = request(page, LoadParams.Refresh(page, size, params.placeholdersEnabled))
        // Example with size 20: if page 3 returns 20 items it gets nextKey 4, and if it returns 7
        // it gets null. A full last page leads to one more request, which comes back empty and
        // ends the list.
        LoadResult.Page(
            data = items,
            prevKey = if (page > 1) page - 1 else null,
            nextKey = if (items.size < size) null else page + 1
        )
    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    /**
     * Worked from the page nearest the anchor: prevKey 2 gives 3, and page 1 (prevKey null,
     * nextKey 2) gives 1. The result is null when nothing is loaded, which makes load start at
     * page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = state.anchorPosition?.let {
        state.closestPageToPosition(it)?.let { p -> p.prevKey?.plus(1) ?: p.nextKey?.minus(1) }
    }
}
