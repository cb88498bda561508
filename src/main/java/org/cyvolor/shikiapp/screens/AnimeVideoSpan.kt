/*
 * Turns a per-video staggered-grid span function into an index lookup, so each cell's span comes
 * from its video.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import org.cyvolor.shikiapp.models.ui.Video

internal class AnimeVideoSpan(
  private val span: (Video) -> StaggeredGridItemSpan,
  private val items: List<Video>
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan = span(items[index])
  }
