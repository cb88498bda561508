/*
 * Turns a per-video key function into an index lookup over a fixed video list.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.ui.Video

internal class AnimeVideoKey(
  private val key: (Video) -> Any,
  private val items: List<Video>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
  }
