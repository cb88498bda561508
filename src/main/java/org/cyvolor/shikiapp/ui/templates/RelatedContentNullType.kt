package org.cyvolor.shikiapp.ui.templates

// Default content type: every item gets the same (null) type.
object RelatedContentNullType : (Any?) -> Any? {
    /**
     * Ignores its argument, so items of any type are accepted.
     */
    override fun invoke(item: Any?): Any? = null
}
