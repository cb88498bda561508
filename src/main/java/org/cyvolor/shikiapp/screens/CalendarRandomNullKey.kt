package org.cyvolor.shikiapp.screens

// Default key/content type: no value for any item
object CalendarRandomNullKey : (Any?) -> Nothing? {
    /**
     * Ignores the item entirely, so every item maps to the same null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
