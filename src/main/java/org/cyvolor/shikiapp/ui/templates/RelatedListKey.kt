/*
 * Turns a per-Related key function into an index lookup over one fixed list, for item keys.
 */
package org.cyvolor.shikiapp.ui.templates

import org.cyvolor.shikiapp.models.ui.Related

class RelatedListKey(
    private val key: (Related) -> Any,
    private val items: List<Related>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
