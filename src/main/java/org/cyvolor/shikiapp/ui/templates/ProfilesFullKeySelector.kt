/*
 * Turns a list index into a non-null key by applying key to the item there.
 */
package org.cyvolor.shikiapp.ui.templates

internal class ProfilesFullKeySelector(private val key : (Any?) -> Any,
                                       private val items : List<Any?>)
                                       : (Int) -> Any
{
    override fun invoke(index : Int): Any {
        return key.invoke(items[index])
    }
}
