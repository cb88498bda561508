package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

// Scrolls only when the observed page differs from the page the pager has settled on
internal fun checkCalendarViewScroll(scope: CoroutineScope, pagerState: PagerState, page: Int) {
    // When the pages are equal, onScroll is not called, so a settled pager triggers nothing.
    if (page != pagerState.settledPage) {
        onScroll(scope, pagerState, page)
    }
}
