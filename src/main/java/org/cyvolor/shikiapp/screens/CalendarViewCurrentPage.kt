/*
 * Exposes PagerState.currentPage as a property reference bound to one receiver.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.pager.PagerState

import kotlin.jvm.internal.PropertyReference0Impl

class CalendarViewCurrentPage(receiver: Any) : PropertyReference0Impl(
    receiver,
    PagerState::class.java,
    "currentPage",
    "getCurrentPage()I",
    0
) {
    /**
     * Reads the page anew on each call; a receiver that is not a PagerState throws.
     */
    override fun get(): Any? {
        return (receiver as PagerState).currentPage
    }
}
