/*
 * Turns a per-video content-type function into an index lookup over a fixed video list.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.ui.Video

internal class AnimeVideoContentType(
  private val contentType: (Video) -> Any?,
  private val items: List<Video>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
  }
