/*
 * Renders one trending calendar entry, chosen by its position in items, as a CalendarOngoingCard
 * with that entry's title, score and poster.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.ui.templates.CalendarOngoingCard

@Composable
fun CalendarTrendingItem(
    scope: LazyItemScope,
    index: Int,
    items: List<Content>,
    onNavigate: (Content) -> Unit
) {
    val item = items[index]
    // The click handler is remembered against onNavigate and item, so recompositions keep the same
    // one until either changes.
    CalendarOngoingCard(
        title = item.title,
        scoreValue = item.score,
        image = item.poster,
        onNavigate = remember(onNavigate, item) { CalendarTrendingNavigate(onNavigate, item) }
    )
}
