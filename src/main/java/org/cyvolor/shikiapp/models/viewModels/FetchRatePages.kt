package org.cyvolor.shikiapp.models.viewModels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.utils.enums.LinkedType

/**
 * Starts five concurrent requests for the pages after page, 250 entries each; returns the
 * unawaited results.
 */
@Suppress("NewApi")
internal suspend fun CoroutineScope.fetchRatePages(
    model: UserRateViewModel,
    page: Int
) = (1..5).map {
    async {
        if (model.type == LinkedType.ANIME) Network.rates.getAnimeRates(
            model.userId,
            page + it,
            250
        ) else
            Network.rates.getMangaRates(
                model.userId,
                page + it,
                250
            )
    }
}
