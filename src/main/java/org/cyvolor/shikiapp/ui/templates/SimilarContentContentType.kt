/*
 * Turns a per-Content content-type function into an index lookup over one fixed list of similar
 * items.
 */
package org.cyvolor.shikiapp.ui.templates

import org.cyvolor.shikiapp.models.ui.list.Content

class SimilarContentContentType(
    private val contentType: (Content) -> Any?,
    private val items: List<Content>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
