/*
 * Base for screen view models: one flow of the loaded data wrapped in a `Response`, one flow of
 * the screen state, and an event entry point. Subclasses implement `loadData` to call `emit`,
 * build the first state in `initState`, and change it only through `updateState`. Both flows are
 * lazy, so no subclass code runs from the base constructor.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.cyvolor.shikiapp.network.response.Response

/**
 * D: the loaded data, S: the screen state, E: the events. The first access of [response]
 * starts [loadData], after the subclass is fully constructed.
 */
abstract class BaseViewModel<D, S, E> : ViewModel() {
    private val _response = MutableStateFlow<Response<D, Throwable>>(Response.Loading)
    /**
     * `stateIn` with Eagerly starts collecting as soon as this property is first read. That fires
     * `onStart`, so `loadData` runs on first access, after construction. Later emits reach the
     * same shared flow.
     */
    val response: StateFlow<Response<D, Throwable>> by lazy {
        _response.onStart { loadData() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, _response.value)
    }

    /**
     * Lazy, so `initState` runs only after the subclass has set its own fields, such as route
     * values used to build the first state.
     */
    private val _state by lazy { MutableStateFlow(initState()) }
    val state: StateFlow<S> by lazy { _state.asStateFlow() }

    abstract fun initState(): S

    abstract fun loadData()

    open fun onEvent(event: E) {}

    /**
     * Replaces the current response outright; only the latest value is kept.
     */
    protected fun emit(r: Response<D, Throwable>) {
        _response.value = r
    }

    protected fun updateState(block: (S) -> S) = _state.update(block)
}
