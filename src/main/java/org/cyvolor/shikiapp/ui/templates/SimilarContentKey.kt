/*
 * Turns a per-Content key function into an index lookup over one fixed list, for lazy-list item
 * keys.
 */
package org.cyvolor.shikiapp.ui.templates

import org.cyvolor.shikiapp.models.ui.list.Content

class SimilarContentKey(
    private val key: (Content) -> Any,
    private val items: List<Content>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
