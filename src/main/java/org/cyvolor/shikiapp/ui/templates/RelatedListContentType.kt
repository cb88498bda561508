/*
 * Turns a per-Related content-type function into an index lookup over one fixed item list.
 */
package org.cyvolor.shikiapp.ui.templates

import org.cyvolor.shikiapp.models.ui.Related

class RelatedListContentType(
    private val contentType: (Related) -> Any?,
    private val items: List<Related>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
