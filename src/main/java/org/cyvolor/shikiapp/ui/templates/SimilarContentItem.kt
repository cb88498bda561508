/*
 * Draws the similar Content at a given index of a fixed list as a catalog card. Its click handler
 * comes from SimilarNavigateClick.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.cyvolor.shikiapp.models.ui.list.Content

class SimilarContentItem(
    private val items: List<Content>,
    private val onNavigate: (Any?) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // The handler is remembered and keyed on onNavigate and item. Recomposing with the same
        // pair reuses the same onClick instance.
        CatalogCardItem(
            title = item.title,
            kind = item.kind,
            season = item.season,
            score = item.score,
            status = item.status,
            image = item.poster,
            onClick = remember(onNavigate, item) { SimilarNavigateClick(onNavigate, item) }
        )
    }
}
