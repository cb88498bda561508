/*
 * Index-based content-type lookup that applies contentType to items[index]; a bad index throws.
 */
package org.cyvolor.shikiapp.screens

class UserRatesContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>)
    : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
