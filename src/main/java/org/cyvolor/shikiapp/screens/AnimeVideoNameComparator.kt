/*
 * Orders videos by name with compareValues, which puts null names before non-null ones.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.ui.Video

internal class AnimeVideoNameComparator : Comparator<Video> {
  override fun compare(
    a: Video,
    b: Video
  ): Int = compareValues(a.name, b.name)
}
