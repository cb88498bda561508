/*
 * Adapts a per-item content-type function into a lookup by list index; an out-of-range index
 * throws.
 */
package org.cyvolor.shikiapp.screens

class CalendarRandomContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
