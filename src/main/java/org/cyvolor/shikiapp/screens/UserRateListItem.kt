/*
 * Draws one row of a lazy user-rate list. The row is the card for items[i], wired to the given
 * callbacks, followed by a divider.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.utils.enums.LinkedType

class UserRateListItem(
    private val items: List<UserRate>,
    private val type: LinkedType,
    private val editable: Boolean,
    private val getRate: (UserRate) -> Unit,
    private val increment: (UserRate) -> Unit,
    private val onNavigate: (Int) -> Unit,
    private val rates: List<UserRate>
): @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        val rate = items[i]
        UserRateCard(
            rate = rate,
            type = type,
            editable = editable,
            getRate = getRate,
            increment = increment,
            onNavigate = onNavigate
        )
        // The check uses equality with the last element of rates, not items, so any row equal to
        // that element gets no divider. If rates is empty, every row gets one.
        if (rate != rates.lastOrNull()) {
            HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp))
        }
    }
}
