package org.cyvolor.shikiapp.screens

import androidx.compose.runtime.State

import org.cyvolor.shikiapp.models.states.CatalogState
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility

// Hides the navigation bar while any of the filter panels is shown
internal fun toggleCatalogNavigationBar(visibility: NavigationBarVisibility, stateDelegate: State<CatalogState>) {
    // Passes true if any of the three filter flags is set, and false only when all are off.
    visibility.toggle(
        stateDelegate.value.showFiltersA || stateDelegate.value.showFiltersM || stateDelegate.value.showFiltersR
    )
}
