/*
 * Keeps the fixed composable pieces of the rates screen as vals of one object: icons for the type
 * tabs, the profile button content, the save and cancel labels, the trash and add icons and the
 * empty-list placeholder. Each lambda's receiver matches the slot it fills, so callers pass it
 * directly as a tab icon, button content or lazy item.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R

/**
 * None of these lambdas captures any state, so each instance is created once and shared across
 * every recomposition.
 */
internal object UserRatesSingletons {
  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it.
   */
  internal val animeIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.vector_anime),
        contentDescription = null,
    )
  }

  /**
   * Same shape as animeIcon but drawing the manga vector; the two fill the type tabs.
   */
  internal val mangaIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.vector_manga),
        contentDescription = null,
    )
  }

  /**
   * Runs in a RowScope, so the text and the trailing arrow sit side by side, in that order.
   */
  internal val toProfileContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.text_to_profile),
    )
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
        contentDescription = null,
    )
  }

  /**
   * The RowScope receiver fits Material3 button content. The text comes from a string resource, so
   * it follows the locale.
   */
  internal val saveText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.text_save),
    )
  }

  /**
   * Has the same receiver as saveText, so either can be passed as button content.
   */
  internal val cancelText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.text_cancel),
    )
  }

  /**
   * Drawn from an app drawable through painterResource rather than from an ImageVector.
   */
  internal val trashIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.vector_trash),
        contentDescription = null,
    )
  }

  /**
   * Uses Material's built-in Add vector, so it needs no app drawable.
   */
  internal val addIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = null,
    )
  }

  /**
   * fillParentMaxSize sizes the box to the whole lazy list viewport, so the empty-state text is
   * centred in the visible area instead of at the top of the list.
   */
  internal val emptyListItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillParentMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
      // The centred text comes from R.string.text_empty.
      Text(
          text = stringResource(R.string.text_empty),
      )
    }
  }
}
