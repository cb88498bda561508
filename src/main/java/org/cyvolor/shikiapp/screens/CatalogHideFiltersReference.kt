/*
 * Wraps CatalogViewModel.hideFilters as a no-argument function reference bound to one view model,
 * usable as a plain lambda.
 */
package org.cyvolor.shikiapp.screens

import kotlin.jvm.internal.FunctionReferenceImpl

import org.cyvolor.shikiapp.models.viewModels.CatalogViewModel

class CatalogHideFiltersReference(viewModel: CatalogViewModel) :
    FunctionReferenceImpl(
        0,
        viewModel,
        CatalogViewModel::class.java,
        "hideFilters",
        "hideFilters()V",
        0
    ),
    () -> Any? {
    /**
     * Each call runs hideFilters on the view model given at construction.
     */
    override fun invoke() {
        (receiver as CatalogViewModel).hideFilters()
    }
}
