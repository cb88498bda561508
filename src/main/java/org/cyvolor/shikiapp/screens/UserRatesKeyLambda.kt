/*
 * Index-based key lookup that applies key to the item at items[index].
 */
package org.cyvolor.shikiapp.screens

class UserRatesKeyLambda(private val key: (Any?) -> Any?, private val items: List<Any?>)
    : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
