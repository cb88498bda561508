/*
 * Index lookup that reports no content type but still throws for indices outside the list.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.ui.Video

internal class AnimeVideoNoContentType(
  private val items: List<Video>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
  }
