/*
 * Turns a per-Franchise key function into an index lookup over one fixed list, for lazy-list item
 * keys.
 */
package org.cyvolor.shikiapp.ui.templates

import org.cyvolor.shikiapp.models.ui.Franchise

class RelatedFranchiseKey(
    private val key: (Franchise) -> Any,
    private val items: List<Franchise>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
