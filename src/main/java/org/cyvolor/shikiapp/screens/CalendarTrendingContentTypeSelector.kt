package org.cyvolor.shikiapp.screens

/**
 * Maps an index to contentType(items[index]); out-of-range indexes throw.
 */
class CalendarTrendingContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) :
    (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
