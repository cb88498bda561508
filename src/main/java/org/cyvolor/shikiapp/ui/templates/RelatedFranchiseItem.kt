/*
 * Draws the Franchise at a given index of a fixed list as a FranchiseCard, mapping its fields onto
 * the card's parameters.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.cyvolor.shikiapp.models.ui.Franchise

class RelatedFranchiseItem(
    private val items: List<Franchise>,
    private val onNavigate: (Any?) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // The year shown is airedOn.asString(). onNavigate goes to the card unwrapped, with no
        // remembered click handler as in the other item renderers.
        FranchiseCard(
            rootId = item.id,
            title = item.name,
            image = item.image,
            kind = item.kind,
            year = item.airedOn.asString(),
            relationType = item.linkedType,
            onNavigate = onNavigate
        )
    }
}
