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

// Shared composable lambdas used by UserScreen
internal object `ComposableSingletons$UserScreen` {
    /**
     * Emits nothing, so whatever slot receives this lambda shows no content of its own.
     */
    val `lambda$-504829807`: @Composable () -> Unit = {
    }

    /**
     * This matches the next lambda but is a separate instance, so editing one leaves the other
     * unchanged.
     */
    val `lambda$258915372`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.text_confirm)
        )
    }

    val `lambda$269708721`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.text_confirm)
        )
    }

    /**
     * The label is read through stringResource, so it follows the current locale.
     */
    val `lambda$622381870`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.text_cancel)
        )
    }

    val `lambda$-822926481`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.text_cancel)
        )
    }

    /**
     * A null contentDescription keeps the icon out of accessibility services, so text beside it
     * must carry the meaning. The same holds for every icon below.
     */
    val `lambda$-927911010`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Email,
            contentDescription = null
        )
    }

    val `lambda$1480236009`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.text_enter_message)
        )
    }

    val `lambda$-72576955`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Send,
            contentDescription = null
        )
    }

    /**
     * The LazyItemScope receiver allows this only as lazy list item content. Each use draws one
     * divider.
     */
    val `lambda$-1776802635`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    val `lambda$235382869`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Email,
            contentDescription = null
        )
    }

    val `lambda$1310072971`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ExitToApp,
            contentDescription = null
        )
    }

    val `lambda$-1833217031`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.vector_comments),
            contentDescription = null
        )
    }

    val `lambda$-1422122804`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Settings,
            contentDescription = null
        )
    }
}
