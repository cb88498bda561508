package org.cyvolor.shikiapp.ui.templates

/**
 * A single shared function object that returns null for any item.
 */
internal object DialogFavouritesDefaultKey : (Any?) -> Any? by { null }
