/*
 * Provides image composables backed by Coil. AnimatedAsyncImage loads any model that Coil accepts.
 * It shows a diagonal shimmer while the image loads, the decoded image on success, and a
 * broken-image tile on error. Poster draws a URL image at a fixed size with rounded corners and a
 * border, and has no loading or error states.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BrokenImage
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.SubcomposeAsyncImage
import coil3.compose.SubcomposeAsyncImageContent

/**
 * The caller's modifier goes to the image and is also reused on the shimmer placeholder, so the
 * placeholder takes the same constraints. The scale argument becomes the content scale of the
 * loaded image.
 */
@Composable
fun AnimatedAsyncImage(
    model: Any?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
) {
    // Each slot is subcomposed only while its state is active, so the shimmer transition starts
    // again whenever loading shows. The gradient runs from light (alpha 0.15) through faint (0.05)
    // back to light. Its end point moves from (0,0) to (1000,1000) px over 1200 ms and then back.
    // The error tile is a 125 dp button holding a 75 dp icon, and its click does nothing.
    SubcomposeAsyncImage(
        model = model,
        contentDescription = null,
        modifier = modifier,
        loading = {
            val colors = listOf(
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f),
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f),
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f)
            )

            // Shimmer offset moving back and forth along the diagonal
            val transition = rememberInfiniteTransition()
            val state = transition.animateFloat(
                initialValue = 0f,
                targetValue = 1000f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 1200, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse
                )
            )

            val brush: Brush = Brush.linearGradient(
                colors = colors,
                start = Offset.Zero,
                end = Offset(state.value, state.value)
            )
            Spacer(
                modifier = modifier
                    .fillMaxSize()
                    .background(brush)
            )
        },
        success = {
            SubcomposeAsyncImageContent()
        },
        error = {
            FilledIconButton(
                onClick = {},
                modifier = Modifier.size(125.dp),
                content = {
                    Icon(
                        imageVector = Icons.Rounded.BrokenImage,
                        contentDescription = null,
                        modifier = Modifier.size(75.dp)
                    )
                }
            )
        },
        contentScale = scale,
        filterQuality = FilterQuality.High
    )
}

/**
 * Clip and border use the same medium shape, so the border follows the rounded corners. FillHeight
 * scales the image to the 300 dp height, so a wider image is cropped at the sides.
 */
@Composable
fun Poster(link: String) {
    AsyncImage(
        model = link,
        contentDescription = null,
        modifier = Modifier
            .size(175.dp, 300.dp)
            .clip(MaterialTheme.shapes.medium)
            .border(1.dp, MaterialTheme.colorScheme.onSurface, MaterialTheme.shapes.medium),
        contentScale = ContentScale.FillHeight,
        filterQuality = FilterQuality.High
    )
}
