/*
 * Turns a per-Franchise content-type function into an index lookup over one fixed item list.
 */
package org.cyvolor.shikiapp.ui.templates

import org.cyvolor.shikiapp.models.ui.Franchise

class RelatedFranchiseContentType(
    private val contentType: (Franchise) -> Any?,
    private val items: List<Franchise>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
