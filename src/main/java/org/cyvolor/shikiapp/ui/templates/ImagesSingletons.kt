/*
 * Holds success and error slot lambdas for Coil's SubcomposeAsyncImage, kept as object vals so the
 * same instances are reused. On success the loaded image is drawn; on failure a surfaceVariant box
 * shows a tinted placeholder vector.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope
import org.cyvolor.shikiapp.R

// Success and error content for SubcomposeAsyncImage.
internal object ImagesSingletons {
    /**
     * SubcomposeAsyncImageContent draws the scope's current painter with its own settings; the
     * Success state argument is ignored.
     */
    val successContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit = {
        SubcomposeAsyncImageContent()
    }

    /**
     * The Error state, including its cause, is ignored, so every failure shows the same
     * placeholder.
     */
    val errorContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // fillMaxSize(0.75f) sizes the icon to three quarters of the box in each dimension, so
            // a 100x100 dp box gets a 75x75 dp icon with a margin around it.
            Icon(
                painter = painterResource(R.drawable.vector_bad),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(0.75f),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
