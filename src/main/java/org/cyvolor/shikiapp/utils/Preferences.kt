package org.cyvolor.shikiapp.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The signed-in user's token and id, and the API's base URL, kept in SharedPreferences.
 */
object Preferences {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    var token: String?
        get() = preferences.getString("token", null)
        set(value) = preferences.edit { putString("token", value) }

    var userId: Long?
        get() = preferences.getLong("user_id", -1).takeIf { it != -1L }
        set(value) = preferences.edit { if (value == null) remove("user_id") else putLong("user_id", value) }

    var baseUrl: String
        get() = preferences.getString("base_url", null) ?: "http://localhost:8080/"
        set(value) = preferences.edit { putString("base_url", value) }
}
