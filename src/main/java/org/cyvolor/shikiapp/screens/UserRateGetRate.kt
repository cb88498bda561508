/*
 * Adapts viewModel.getRate into a (UserRate) -> Unit function object for callers expecting a rate
 * callback.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel

class UserRateGetRate(private val viewModel: UserRateViewModel): (UserRate) -> Unit {
    override fun invoke(rate: UserRate) {
        viewModel.getRate(rate)
    }
}
