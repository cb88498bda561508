/*
 * Draws one row of a lazy list from a shared item list: the entry at the given index is shown
 * through BasicContentItem with its title and poster. Clicking it runs a
 * DialogFavouritesNavigateAction built from both callbacks and the item.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.cyvolor.shikiapp.models.ui.list.BasicContent

internal class DialogFavouritesItemContent(private val items : List<Any?>,
                                           private val onNavigate : (String) -> Unit,
                                           private val navigate : (String) -> Unit
                                          ) : @Composable (LazyItemScope, Int) -> Unit
{
    @Composable
    override fun invoke(scope : LazyItemScope, index : Int)
    {
        // The cast fails at runtime if the entry is null or not BasicContent.
        val item : BasicContent = items[index] as BasicContent
        BasicContentItem(
            item.title, item.poster,
            Modifier.clickable(
                onClick = remember(onNavigate, navigate, item) {
                    DialogFavouritesNavigateAction(onNavigate, navigate, item)
                }
            )
        )
    }
}
