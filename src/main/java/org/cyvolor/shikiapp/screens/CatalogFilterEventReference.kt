/*
 * Wraps CatalogViewModel.onEvent as a one-argument function reference bound to one view model, so
 * it can be passed where a FilterEvent handler is expected.
 */
package org.cyvolor.shikiapp.screens

import kotlin.jvm.internal.FunctionReferenceImpl

import org.cyvolor.shikiapp.events.FilterEvent
import org.cyvolor.shikiapp.models.viewModels.CatalogViewModel

class CatalogFilterEventReference(viewModel: CatalogViewModel) :
    FunctionReferenceImpl(
        1,
        viewModel,
        CatalogViewModel::class.java,
        "onEvent",
        "onEvent(Lorg/cyvolor/shikiapp/events/FilterEvent;)V",
        0
    ),
    (FilterEvent) -> Any? {
    /**
     * Each event goes straight to that view model; nothing is filtered or queued here.
     */
    override fun invoke(event: FilterEvent) {
        (receiver as CatalogViewModel).onEvent(event)
    }
}
