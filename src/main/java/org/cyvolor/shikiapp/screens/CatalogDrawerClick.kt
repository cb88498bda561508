/*
 * Wraps CatalogViewModel.onDrawerClick as a no-argument function reference bound to one view
 * model.
 */
package org.cyvolor.shikiapp.screens

import kotlin.jvm.internal.FunctionReferenceImpl

import org.cyvolor.shikiapp.models.viewModels.CatalogViewModel

class CatalogDrawerClick(viewModel: CatalogViewModel) :
    FunctionReferenceImpl(
        0,
        viewModel,
        CatalogViewModel::class.java,
        "onDrawerClick",
        "onDrawerClick()V",
        0
    ),
    () -> Any? {
    /**
     * Each call goes to the view model given at construction.
     */
    override fun invoke() {
        (receiver as CatalogViewModel).onDrawerClick()
    }
}
