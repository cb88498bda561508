/*
 * JVM unit tests that need no Android runtime. The paging source is driven directly by load calls
 * inside runBlocking. Rate grouping goes through a helper that wraps rates in a success response
 * and flattens each group to a string of ids. The tests check CommonPaging's page keys, request
 * size and error passing, then grouping by status and every sort order in both directions.
 */
package org.cyvolor.shikiapp

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import java.time.OffsetDateTime
import kotlinx.coroutines.runBlocking
import org.cyvolor.shikiapp.models.states.SortingState
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.viewModels.groupAndSortRates
import org.cyvolor.shikiapp.network.paging.CommonPaging
import org.cyvolor.shikiapp.network.response.RatesResponse
import org.cyvolor.shikiapp.utils.enums.OrderDirection
import org.cyvolor.shikiapp.utils.enums.OrderRates
import org.cyvolor.shikiapp.utils.enums.WatchStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** CommonPaging's keys and end of data; groupAndSortRates' grouping and orders. */
class PagingRulesTest {
    @Test
    fun pagesKeepFirstSizeAndEndOnShortPage() = runBlocking<Unit> {
        val calls = mutableListOf<Pair<Int, Int>>()
        // The fake request returns six items for pages 1 and 2 and five for page 3. Only page 3 is
        // therefore shorter than the size set by the first load.
        val paging = CommonPaging<Int>({ it }) { page, params ->
            calls += page to params.loadSize
            List(if (page < 3) 6 else 5) { it }
        }
        // A Refresh with a null key loads page 1, and each Append passes the next page number. The
        // appends ask for loadSize 2, yet the recorded calls show 6 every time. Page 3's short
        // result (5 < 6) sets nextKey to null.
        val pages = listOf<LoadParams<Int>>(LoadParams.Refresh(null, 6, false), LoadParams.Append(2, 2, false), LoadParams.Append(3, 2, false))
            .map { paging.load(it) as LoadResult.Page }
        assertEquals(listOf(null to 2, 1 to 3, 2 to null), pages.map { it.prevKey to it.nextKey })
        assertEquals(listOf(1 to 6, 2 to 6, 3 to 6), calls)
    }

    @Test
    fun failedRequestIsErrorResult() = runBlocking<Unit> {
        val e = IllegalStateException()
        // A throwing request becomes LoadResult.Error holding that same exception; it is not
        // rethrown.
        val r = CommonPaging<Int>({ it }) { _, _ -> throw e }.load(LoadParams.Refresh(null, 3, false))
        assertSame(e, (r as LoadResult.Error).throwable)
    }

    /**
     * created and updated fill the day of a January date, so only 1..9 parse. All other fields
     * default to neutral values.
     */
    private fun rate(id: Long, title: String = "t", status: String = "completed", score: Int = 0, episodes: Int = 0,
                     chapters: Int = 0, kind: Int = 0, created: Int = 1, updated: Int = 1) = UserRate(
        chapters, "$id", OffsetDateTime.parse("2024-01-0${created}T00:00Z"), episodes, 0, idRate = id, kind = kind,
        orig = "", rewatches = 0, score = score, scoreText = "", status = status, text = null, title = title,
        updatedAt = OffsetDateTime.parse("2024-01-0${updated}T00:00Z"), volumes = 0
    )

    /**
     * Each group becomes its idRate values joined in list order. For example, rates 1 and 4 give
     * "14".
     */
    private fun group(rates: List<UserRate>, state: SortingState = SortingState()) =
        runBlocking { groupAndSortRates(RatesResponse.Success(rates), state) }
            .mapValues { (_, v) -> v.joinToString("") { "${it.idRate}" } }

    @Test
    fun groupsByStatusWithPlannedFallback() {
        // "bogus" joins PLANNED with rate 5, and "ON_HOLD" still matches despite its case. Within
        // a group, input order is kept here: 1 before 4, and 2 before 5.
        val rates = listOf(rate(1, status = "watching"), rate(2, status = "bogus"), rate(3, status = "ON_HOLD"),
            rate(4, status = "watching"), rate(5, status = "planned"))
        assertEquals(mapOf(WatchStatus.WATCHING to "14", WatchStatus.PLANNED to "25", WatchStatus.ON_HOLD to "3"), group(rates))
        // A failed response gives an empty map rather than an error.
        assertEquals(emptyMap<WatchStatus, List<UserRate>>(),
            runBlocking { groupAndSortRates(RatesResponse.Error(Exception()), SortingState()) })
    }

    @Test
    fun eachOrderSortsBothWays() {
        // Each order puts the three rates in a different permutation; EPISODES uses max(episodes, chapters).
        val rates = listOf(
            rate(1, "a", score = 1, episodes = 0, chapters = 5, kind = 3, created = 2, updated = 3),
            rate(2, "b", score = 3, episodes = 1, chapters = 0, kind = 1, created = 3, updated = 2),
            rate(3, "c", score = 2, episodes = 9, chapters = 2, kind = 2, created = 1, updated = 1)
        ).associateBy { "${it.idRate}" }
        // The expected strings follow from the values. For example, EPISODES compares 5, 1 and 9,
        // giving 2, 1, 3, and CREATED_AT days 2, 3, 1 give 3, 1, 2.
        val ascending = mapOf(OrderRates.TITLE to "123", OrderRates.SCORE to "132", OrderRates.EPISODES to "213",
            OrderRates.KIND to "231", OrderRates.CREATED_AT to "312", OrderRates.UPDATE_AT to "321")
        for ((order, ids) in ascending) for (direction in OrderDirection.entries) {
            val want = if (direction == OrderDirection.ASCENDING) ids else ids.reversed()
            // The input is the wanted order reversed, so a sort that left its input untouched
            // would fail every case.
            val input = want.reversed().map { rates.getValue("$it") }
            assertEquals("$order $direction", mapOf(WatchStatus.COMPLETED to want), group(input, SortingState(order, direction)))
        }
    }
}
