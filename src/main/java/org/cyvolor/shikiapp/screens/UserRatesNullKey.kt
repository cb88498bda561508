/*
 * Returns null for every item, so no item-specific key is produced.
 */
package org.cyvolor.shikiapp.screens

object UserRatesNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
