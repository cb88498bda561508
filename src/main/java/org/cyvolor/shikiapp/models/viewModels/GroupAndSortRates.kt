/*
 * Turns a rates response into per-status lists ordered by the chosen field and direction. Each
 * rate is bucketed by its status name, then each bucket is sorted on its own.
 */
package org.cyvolor.shikiapp.models.viewModels

import org.cyvolor.shikiapp.models.states.SortingState
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.network.response.RatesResponse
import org.cyvolor.shikiapp.utils.enums.OrderDirection
import org.cyvolor.shikiapp.utils.enums.OrderRates
import org.cyvolor.shikiapp.utils.enums.WatchStatus

@Suppress("NewApi")
internal suspend fun groupAndSortRates(response: RatesResponse, state: SortingState): Map<WatchStatus, List<UserRate>> {
    // Any non-Success response gives an empty map, so callers see no groups rather than an error.
    if (response !is RatesResponse.Success) return emptyMap()

    val rates = response.rates

    // Группируем по статусу
    val groupedList: MutableMap<WatchStatus, MutableList<UserRate>> = mutableMapOf()
    // Matching ignores case, and a status that matches no constant name falls into the first
    // WatchStatus constant, so no rate is dropped.
    rates.forEach { rate ->
        val key = WatchStatus.values().firstOrNull { it.name.equals(rate.status, ignoreCase = true) }
            ?: WatchStatus.values().first()

        groupedList.getOrPut(key) { mutableListOf() }.add(rate)
    }


    val sortedList: MutableMap<WatchStatus, List<UserRate>> = mutableMapOf()
    // Only statuses that had at least one rate get a key, so empty statuses are missing rather
    // than mapped to empty lists.
    groupedList.forEach { (key, value) ->
        sortedList[key] =
            if (state.direction == OrderDirection.ASCENDING) {
                // Both sortedBy and sortedByDescending are stable, so rates with equal keys keep
                // their response order.
                when (state.order) {
                    OrderRates.TITLE -> value.sortedBy { it.title }
                    OrderRates.SCORE -> value.sortedBy { it.score }
                    OrderRates.EPISODES -> value.sortedBy { it.episodesSorting }
                    OrderRates.KIND -> value.sortedBy { it.kind }
                    OrderRates.CREATED_AT -> value.sortedBy { it.createdAt }
                    OrderRates.UPDATE_AT -> value.sortedBy { it.updatedAt }
                }
            } else {
                when (state.order) {
                    OrderRates.TITLE -> value.sortedByDescending { it.title }
                    OrderRates.SCORE -> value.sortedByDescending { it.score }
                    OrderRates.EPISODES -> value.sortedByDescending { it.episodesSorting }
                    OrderRates.KIND -> value.sortedByDescending { it.kind }
                    OrderRates.CREATED_AT -> value.sortedByDescending { it.createdAt }
                    OrderRates.UPDATE_AT -> value.sortedByDescending { it.updatedAt }
                }
            }
    }

    return sortedList
}
