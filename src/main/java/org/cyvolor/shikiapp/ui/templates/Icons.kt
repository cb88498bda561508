/*
 * Builds the toolbar icon buttons. IconComment bases its enabled state and tint on the refresh
 * state and item count of a paged comment list, and pulses the tint while a refresh is loading.
 * NavigationIcon is a back-arrow button that passes its click straight to the caller.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.data.Comment

@Composable
fun IconComment(
    items: LazyPagingItems<Comment>,
    onEvent: () -> Unit
) {
    // The content and disabled colors come from the default icon button colors, so the custom tint
    // below still matches the theme's standard colors.
    val contentColor = IconButtonDefaults.iconButtonColors().contentColor
    val disabledContentColor = IconButtonDefaults.iconButtonColors().disabledContentColor
    // Only the refresh state counts, so append or prepend loads never make the icon pulse.
    val loading: Boolean = items.loadState.refresh is LoadState.Loading
    // The button is enabled only after refresh finishes with at least one item. A completed
    // refresh with zero items leaves it disabled.
    val enabled: Boolean = loading.not() && items.itemCount > 0

    val infinite = rememberInfiniteTransition()
    // The alpha rises from 0 to 1 over 1500 ms and then jumps back to 0 (Restart), which gives a
    // repeating fade-in. This value is read only while loading.
    val state = infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )

    // While loading, the tint uses the animated alpha. Otherwise an enabled button gets the full
    // content color and a disabled one gets the disabled color.
    IconButton(
        onClick = onEvent,
        enabled = enabled,
        content = {
            Icon(
                painter = painterResource(R.drawable.vector_comments),
                contentDescription = null,
                tint = if (loading) contentColor.copy(alpha = state.value)
                else if (loading.not() && enabled) contentColor else disabledContentColor
            )
        }
    )
}

@Composable
fun NavigationIcon(
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        content = {
            Icon(
                imageVector = Icons.Rounded.ArrowBack,
                contentDescription = null
            )
        }
    )
}
