/*
 * Provides one reusable composable lambda that draws a back-arrow icon for any () -> Unit icon
 * slot.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Back-navigation icon.
internal object IconsSingletons {
    /**
     * AutoMirrored flips the arrow in right-to-left layouts; a null contentDescription gives
     * accessibility services no label from this icon.
     */
    val arrowBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = null
        )
    }
}
