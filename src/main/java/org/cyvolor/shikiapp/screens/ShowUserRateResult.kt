/*
 * Shows a short toast whose message depends on whether a rate operation succeeded.
 */
package org.cyvolor.shikiapp.screens

import android.content.Context
import android.widget.Toast

suspend fun showUserRateResult(
    context: Context,
    success: Boolean
) {
    val text = if (success) {
        "Успешно!"
    } else {
        "Ошибка!"
    }
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
