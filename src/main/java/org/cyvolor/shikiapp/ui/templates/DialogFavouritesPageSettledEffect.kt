/*
 * Handles a page event for a pager: when the given page differs from the pager's settled page, it
 * passes the scope, pager state and page to dialogFavouritesOnScroll.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class DialogFavouritesPageSettledEffect(private val pagerState: PagerState,
                                                 private val scope: CoroutineScope)
                                                 : suspend (Int) -> Unit
{
    override suspend fun invoke(page: Int)
    {
        if(page != pagerState.settledPage)
            dialogFavouritesOnScroll(scope, pagerState, page)
    }
}
