/*
 * Renders one video of a fixed list as a staggered-grid cell: a clickable thumbnail above an
 * optional title, spaced 4 dp apart. The video is looked up by index. Its click handler is a
 * StaggeredVideoOpenClick built from the URI handler and that video.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import org.cyvolor.shikiapp.models.ui.Video

internal class AnimeVideoStaggeredItem(
  private val items: List<Video>,
  private val uriHandler: UriHandler
) : @Composable (LazyStaggeredGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
      scope: LazyStaggeredGridItemScope,
      index: Int
    ) {
      val item = items[index]
      Column(
        verticalArrangement = Arrangement.spacedBy(4.dp)
      ) {
        // Keyed on handler and item, so recomposition reuses one click object and only a new video
        // or handler rebuilds it.
        val onClick = remember(uriHandler, item) {
          StaggeredVideoOpenClick(
            uriHandler = uriHandler,
            item = item
          )
        }
        AsyncImage(
          model = item.imageUrl,
          contentDescription = null,
          modifier = Modifier
            .size(172.dp, 130.dp)
            .clip(MaterialTheme.shapes.small)
            .clickable(
              onClick = onClick
            )
        )
        // A video without a name gets no title, so its cell is just the 130 dp image. A named one
        // gets a fixed 172 by 40 dp box that shows at most two centered lines and ends longer text
        // with an ellipsis.
        item.name?.let {
          Text(
            text = it,
            modifier = Modifier.size(172.dp, 40.dp),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.titleSmall
          )
        }
      }
    }
  }
