/*
 * Serializable route types for type-safe navigation. Objects stand for screens without arguments,
 * and data classes carry the id or filters a screen needs. Anime, Manga and Character take String
 * ids, the others Long ids. All of Catalog's arguments have defaults, so Catalog() needs none.
 */
package org.cyvolor.shikiapp.utils.navigation

import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.utils.enums.LinkedType

/**
 * The type-safe navigation routes, one per screen.
 */
@Serializable
sealed interface Screen {
    @Serializable
    data object Calendar : Screen

    @Serializable
    data object Profile : Screen

    @Serializable
    data class Anime(val id: String) : Screen

    @Serializable
    data class Manga(val id: String) : Screen

    @Serializable
    data class Character(val id: String) : Screen

    @Serializable
    data class Person(val id: Long) : Screen

    @Serializable
    data class Club(val id: Long) : Screen

    @Serializable
    data class User(val id: Long) : Screen

    @Serializable
    data class News(val id: Long) : Screen

    @Serializable
    data class UserRates(val userId: Long, val type: LinkedType) : Screen

    @Serializable
    data class Catalog(
        val showOngoing: Boolean = false,
        val publisher: String? = null,
        val type: LinkedType? = null
    ) : Screen
}
