/*
 * Holds one Compose state flag, so any composable that reads hidden recomposes when toggle changes
 * it. The bar starts visible.
 */
package org.cyvolor.shikiapp.utils.extensions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The visibility of the start's bottom navigation bar; screens hide it while a panel is open.
 */
class NavigationBarVisibility {
    var hidden by mutableStateOf(false)
        private set

    fun toggle(hidden: Boolean) {
        this.hidden = hidden
    }
}
