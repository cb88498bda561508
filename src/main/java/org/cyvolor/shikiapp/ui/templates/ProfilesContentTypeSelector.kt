/*
 * Turns a list index into a content type by applying contentType to the item at that index.
 */
package org.cyvolor.shikiapp.ui.templates

internal class ProfilesContentTypeSelector(private val contentType : (Any?) -> Any?,
                                           private val items : List<Any?>)
                                           : (Int) -> Any?
{
    override fun invoke(index : Int): Any? {
        return contentType.invoke(items[index])
    }
}
