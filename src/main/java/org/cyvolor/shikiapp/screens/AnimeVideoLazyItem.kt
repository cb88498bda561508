/*
 * Renders one video of a fixed list as a clickable 172 by 130 dp thumbnail in a lazy list, looked
 * up by index. Its click handler is a VideoOpenClick built from the URI handler and that video.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import org.cyvolor.shikiapp.models.ui.Video

internal class AnimeVideoLazyItem(
  private val items: List<Video>,
  private val uriHandler: UriHandler
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
      scope: LazyItemScope,
      index: Int
    ) {
      val item = items[index]
      // Keyed on both the handler and the item, so recompositions reuse the same click object and
      // only a new video or handler rebuilds it.
      val onClick = remember(uriHandler, item) {
        VideoOpenClick(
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
    }
  }
