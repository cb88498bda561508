/*
 * Turns a per-item key function into a lookup by list index.
 */
package org.cyvolor.shikiapp.screens

class CalendarRandomKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
