/*
 * Starts the app and hosts its whole UI. Preferences is initialised first; then a Material
 * scaffold places a bottom navigation bar over a NavHost, and one NavController drives both. Every
 * screen gets onNavigate, which pushes a typed Screen route, and back, which pops the stack.
 * Catalog and Profile also share the single NavigationBarVisibility holder that decides whether
 * the bar is drawn. Profile goes through a local wrapper that picks a loading, content or error
 * screen from UserViewModel's response.
 */
package org.cyvolor.shikiapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navDeepLink
import org.cyvolor.shikiapp.models.viewModels.UserViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.screens.AnimeScreen
import org.cyvolor.shikiapp.screens.CalendarScreen
import org.cyvolor.shikiapp.screens.CatalogScreen
import org.cyvolor.shikiapp.screens.CharacterScreen
import org.cyvolor.shikiapp.screens.ClubScreen
import org.cyvolor.shikiapp.screens.MangaScreen
import org.cyvolor.shikiapp.screens.NewsDetail
import org.cyvolor.shikiapp.screens.PersonScreen
import org.cyvolor.shikiapp.screens.UserRatesScreen
import org.cyvolor.shikiapp.screens.UserScreen
import org.cyvolor.shikiapp.screens.UserView
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so Preferences is ready when App first reads Preferences.userId
        // to decide on the profile tab.
        Preferences.init(this)
        setContent { MaterialTheme { App() } }
    }
}

@Composable
private fun App() {
    val navController = rememberNavController()
    // remember keeps one holder across recompositions. The bar reads its hidden flag, so any
    // screen given the same instance can remove the bar.
    val visibility = remember { NavigationBarVisibility() }
    // Read as state, so the bar recomposes and moves the selected tab whenever the back stack
    // changes.
    val entry by navController.currentBackStackEntryAsState()
    // Plain navigate without launchSingleTop, so opening the same route twice from a screen stacks
    // two entries, unlike a tab click.
    val onNavigate: (Screen) -> Unit = { navController.navigate(it) }
    val back: () -> Unit = { navController.popBackStack() }

    Scaffold(
        bottomBar = {
            if (!visibility.hidden) NavigationBar {
                // Rebuilt on each composition of the bar. With no user id in Preferences, only
                // Calendar and Catalog are listed.
                val tabs = buildList {
                    // The explicit type arguments on the first Triple fix the element type, so the
                    // Catalog and Profile entries fit the same list.
                    add(Triple<Screen, String, ImageVector>(Screen.Calendar, "Календарь", Icons.Default.DateRange))
                    add(Triple(Screen.Catalog(), "Каталог", Icons.Default.Search))
                    if (Preferences.userId != null) add(Triple(Screen.Profile, "Профиль", Icons.Default.Person))
                }
                // A tab is selected when the current destination's route class equals the tab's
                // Screen class, so a Catalog route with any arguments lights the Catalog tab.
                // launchSingleTop checks only the top entry. Tapping Catalog while on Catalog adds
                // nothing, but tapping it from an Anime page opened in the catalogue pushes a
                // fresh Catalog.
                tabs.forEach { (screen, label, icon) ->
                    NavigationBarItem(
                        selected = entry?.destination?.hasRoute(screen::class) == true,
                        onClick = { navController.navigate(screen) { launchSingleTop = true } },
                        icon = { Icon(icon, null) },
                        label = { Text(label) }
                    )
                }
            }
        }
    ) { values ->
        NavHost(navController, Screen.Calendar, Modifier.padding(bottom = values.calculateBottomPadding())) {
            composable<Screen.Calendar> { CalendarScreen(onNavigate) }
            composable<Screen.Catalog> { CatalogScreen(onNavigate, back, visibility) }
            composable<Screen.Profile> { Profile(onNavigate, back, visibility) }
            composable<Screen.Anime> { AnimeScreen(onNavigate, back) }
            composable<Screen.Manga> { MangaScreen(onNavigate, back) }
            composable<Screen.Character> { CharacterScreen(onNavigate, back) }
            composable<Screen.Person> { PersonScreen(onNavigate, back) }
            composable<Screen.Club> { ClubScreen(onNavigate, back) }
            composable<Screen.User> { UserScreen(onNavigate, back) }
            composable<Screen.UserRates> { UserRatesScreen(onNavigate, back) }
            // The only route with a deep link. Screen.News's fields are filled from the link's
            // arguments, so the detail screen opens the same way from a link as from onNavigate.
            composable<Screen.News>(deepLinks = listOf(navDeepLink<Screen.News>("shikiapp://news"))) {
                NewsDetail(onNavigate, back)
            }
        }
    }
}

/**
 * The signed-in user's own profile: UserView with the navigation bar's visibility.
 */
@Composable
private fun Profile(onNavigate: (Screen) -> Unit, back: () -> Unit, visibility: NavigationBarVisibility) {
    // viewModel() ties the model to this back-stack entry, so it lives through recompositions
    // while Profile stays on the stack.
    val model: UserViewModel = viewModel()
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on the holder. When Profile leaves composition it calls toggle(false), so whatever
    // UserView did to the bar is not left behind for the next screen.
    DisposableEffect(visibility) { onDispose { visibility.toggle(false) } }
    when (val current = response) {
        is Response.Loading -> LoadingScreen()
        is Response.Success -> UserView(current.data, state, model::onEvent, onNavigate, back, visibility)
        is Response.Error -> ErrorScreen(model::loadData)
    }
}
