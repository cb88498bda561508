/*
 * Draws one profile cell of a lazy list. The BasicContent at the given index becomes a 72 dp wide
 * column with a circular poster above a centered title. Tapping anywhere in the column runs a
 * ProfilesNavigateAction built from onNavigate and the item.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import org.cyvolor.shikiapp.models.ui.list.BasicContent

internal class ProfilesItemContent(private val items : List<Any?>,
                                   private val onNavigate : (String) -> Unit
                                  ) : @Composable (LazyItemScope, Int) -> Unit
{
    @Composable
    override fun invoke(scope : LazyItemScope, index:Int)
    {
        // The cast fails at runtime if the entry is null or not BasicContent.
        val item : BasicContent = items[index] as BasicContent
        // remember keeps one click action across recompositions and builds a new one only when
        // onNavigate or the item changes. The column's 72 dp width matches the image size, so the
        // title wraps within the avatar's width.
        Column(
            Modifier
                .width(72.dp)
                .clickable(onClick = remember(onNavigate, item) { ProfilesNavigateAction(onNavigate, item) }),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The image has no content description. Crop fills the 72 dp circle and cuts off
            // whatever falls outside it.
            AsyncImage(
                item.poster, null,
                Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .border(
                            0.4.dp, MaterialTheme.colorScheme.onSurfaceVariant,
                            CircleShape),
                    alignment = Alignment.Center, contentScale = ContentScale.Crop,
                    filterQuality = FilterQuality.High
            )
            // Setting both minLines and maxLines to 2 keeps every cell the same height. A one-word
            // title still takes two lines, and a longer one ends in an ellipsis.
            Text(
                item.title, Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
