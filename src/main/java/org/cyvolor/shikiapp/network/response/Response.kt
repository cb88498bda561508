/*
 * Holds load states for screens: a generic Response whose covariant parameters let the single
 * Loading object fit any Response<D, E>, and a fixed-type RatesResponse for user rates.
 */
package org.cyvolor.shikiapp.network.response

import org.cyvolor.shikiapp.models.ui.UserRate

sealed interface Response<out D, out E> {
    data object Loading : Response<Nothing, Nothing>
    data class Success<D>(val data: D) : Response<D, Nothing>
    data class Error<E>(val error: E) : Response<Nothing, E>
}

/** The loaded user rates, given to groupAndSortRates. */
sealed interface RatesResponse {
    data object Loading : RatesResponse
    data class Success(val rates: List<UserRate>) : RatesResponse
    data class Error(val error: Throwable) : RatesResponse
}
