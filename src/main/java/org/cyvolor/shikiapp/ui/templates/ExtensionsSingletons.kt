/*
 * Holds composable lambdas for lazy-list item content: one shows LoadingScreen, the other a
 * centred text from R.string.text_empty. Because they are vals on an object, callers pass the same
 * lambda instance every time instead of creating a new one at each call site.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R

// Shared list items: the loading indicator and the empty-list placeholder.
internal object ExtensionsSingletons {
    /**
     * The LazyItemScope receiver lets this be passed directly as an item's content; the scope
     * itself is not used.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen()
    }

    /**
     * Fills the item's available space and centres the text within it.
     */
    val emptyItem: @Composable LazyItemScope.() -> Unit =
        {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.text_empty)
                )
            }
        }
}
