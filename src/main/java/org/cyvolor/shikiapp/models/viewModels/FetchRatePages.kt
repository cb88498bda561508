package org.cyvolor.shikiapp.models.viewModels

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.utils.enums.LinkedType

/**
 * Starts five concurrent requests for the pages after page.element, 250 entries each; returns the
 * unawaited results and leaves page.element unchanged.
 */
@Suppress("NewApi")
internal suspend fun CoroutineScope.fetchRatePages(
    model: UserRateViewModel,
    page: Ref.IntRef
) = (1..5).map {
    async {
        if (model.type == LinkedType.ANIME) Network.rates.getAnimeRates(
            model.userId,
            page.element + it,
            250
        ) else
            Network.rates.getMangaRates(
                model.userId,
                page.element + it,
                250
            )
    }
}
