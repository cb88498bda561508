/*
 * Draws one sort chip per OrderRates entry of a lazy list. The current sorting state comes from
 * orderState and the type from the view model. A click reports that chip's order through
 * model.onSortChanged.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import org.cyvolor.shikiapp.models.states.SortingState
import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.utils.enums.OrderRates

class UserRatesSortItem(
    private val items: List<OrderRates>,
    private val model: UserRateViewModel,
    private val orderState: State<SortingState>,
): @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        val rates = items[i]
        SortChip(
            order = rates,
            state = orderState.value,
            type = model.type,
            onClick = {model.onSortChanged(rates)}
        )
    }
}
