package org.cyvolor.shikiapp.screens

import kotlin.jvm.internal.FunctionReferenceImpl

import org.cyvolor.shikiapp.models.viewModels.CatalogViewModel

/**
 * Behaves like CatalogHideFiltersReference: each invoke calls hideFilters on the bound view model.
 */
class CatalogHideFiltersReference2(viewModel: CatalogViewModel) :
    FunctionReferenceImpl(
        0,
        viewModel,
        CatalogViewModel::class.java,
        "hideFilters",
        "hideFilters()V",
        0
    ),
    () -> Any? {
    override fun invoke() {
        (receiver as CatalogViewModel).hideFilters()
    }
}
