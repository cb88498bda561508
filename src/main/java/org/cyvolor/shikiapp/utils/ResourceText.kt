package org.cyvolor.shikiapp.utils

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** A text that is either literal or a string resource; usable as a map key. */
sealed interface ResourceText {
    data class StaticString(val value: String) : ResourceText
    data class StringResource(@StringRes val resId: Int) : ResourceText

    @Composable
    fun asString(): String = when (this) {
        is StaticString -> value
        is StringResource -> stringResource(resId)
    }
}
