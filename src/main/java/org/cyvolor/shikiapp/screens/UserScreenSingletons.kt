/*
 * Groups fixed composable lambdas used by UserScreen: an empty slot filler, confirm and cancel
 * labels, a message hint, a list divider and icons for email, send, exit, comments and settings.
 * They are stateless vals on one object, so each lambda is built once and every caller gets the
 * same instance. A val's receiver type decides which slot it can fill.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R

// Shared composable lambdas for UserScreen
internal object UserScreenSingletons {
    /**
     * Emits nothing, so whatever slot receives this lambda shows no content of its own.
     */
    val emptyContent: @Composable () -> Unit = {
    }

    /**
     * The RowScope receiver matches button content slots. The label is read from a string resource
     * when composed.
     */
    val confirmText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.text_confirm)
        )
    }

    /**
     * The label is read through stringResource, so it follows the current locale.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.text_cancel)
        )
    }

    /**
     * A null contentDescription keeps the icon out of accessibility services, so text beside it
     * must carry the meaning. The same holds for every icon below.
     */
    val emailIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Email,
            contentDescription = null
        )
    }

    /**
     * A plain `() -> Unit` with no row receiver, unlike the button labels, so it fits slots such
     * as a text field's label or placeholder.
     */
    val enterMessageText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.text_enter_message)
        )
    }

    /**
     * AutoMirrored icons flip in right-to-left layouts, so the send arrow follows the reading
     * direction.
     */
    val sendIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Send,
            contentDescription = null
        )
    }

    /**
     * The LazyItemScope receiver allows this only as lazy list item content. Each use draws one
     * divider.
     */
    val itemDivider: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    /**
     * Also auto-mirrored, so the exit arrow flips with the layout direction.
     */
    val exitIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ExitToApp,
            contentDescription = null
        )
    }

    /**
     * The only icon here drawn from an app drawable through painterResource; the others use
     * Material vectors.
     */
    val commentsIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.vector_comments),
            contentDescription = null
        )
    }

    /**
     * Uses the outlined style, like the email icon.
     */
    val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Settings,
            contentDescription = null
        )
    }
}
