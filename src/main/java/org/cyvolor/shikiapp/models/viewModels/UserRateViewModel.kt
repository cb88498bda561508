/*
 * Serves two roles. It loads all of a user's rates of one type into lists grouped by watch status
 * and sorted by SortingState. It also edits one rate through RateState, saving or deleting it and
 * reporting each outcome once on result. Loaded rates stay in rates, so a sort change regroups
 * them without a request, while picking a type resets them and loads again. The editor is
 * independent of the lists: edit fills it, events change single fields, and Save picks update or
 * create from rateId.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.data.RateBody
import org.cyvolor.shikiapp.models.data.RateFields
import org.cyvolor.shikiapp.models.states.RateState
import org.cyvolor.shikiapp.models.states.SortingState
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.ui.mappers.mapper
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.response.RatesResponse
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.OrderDirection
import org.cyvolor.shikiapp.utils.enums.OrderRates
import org.cyvolor.shikiapp.utils.enums.WatchStatus
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.utils.watchStatusOf

/**
 * A user's rate lists (route Screen.UserRates; [response] is loaded on first access) and the rate
 * editor ([rate], [onEvent]) that CreateRate uses on any screen, where the route is another one.
 */
class UserRateViewModel(saved: SavedStateHandle) :
    BaseViewModel<Map<WatchStatus, List<UserRate>>, SortingState, RateEvent>() {
    /**
     * runCatching turns a route of another screen into null instead of a throw, so this view model
     * also works outside the rates screen.
     */
    private val route = runCatching { saved.toRoute<Screen.UserRates>() }.getOrNull()
    /**
     * Without a route this is the signed-in user, else 0.
     */
    val userId = route?.userId ?: Preferences.userId ?: 0L
    /**
     * Compose state, so the screen recomposes when pickType changes it.
     */
    var type by mutableStateOf(route?.type ?: LinkedType.ANIME)
        private set
    /**
     * The last loaded rates. It is Loading until the first load ends, and again after a type
     * change.
     */
    private var rates: RatesResponse = RatesResponse.Loading

    private val _rate = MutableStateFlow(RateState())
    val rate = _rate.asStateFlow()

    /** The list's rate opened in the editor, null when none. */
    private val _edited = MutableStateFlow<UserRate?>(null)
    val edited = _edited.asStateFlow()

    /** Whether a save or delete succeeded, once per attempt. */
    private val _result = Channel<Boolean>()
    /**
     * A rendezvous channel: each outcome waits for the screen to collect it and goes to one
     * collector.
     */
    val result = _result.receiveAsFlow()

    override fun initState() = SortingState()

    /** Loads every page, five at a time, until a page comes back short. */
    override fun loadData() {
        viewModelScope.launch {
            // A reload while rates are loaded keeps the old lists on screen instead of emitting
            // Loading.
            if (rates !is RatesResponse.Success) emit(Response.Loading)
            rates = try {
                var page = 0
                val list = coroutineScope {
                    buildList {
                        do {
                            // Each round fetches pages starting at page, then advances five (0,
                            // then 5, then 10). Another round runs only while the last page of a
                            // round holds exactly 250 entries.
                            val pages = fetchRatePages(this@UserRateViewModel, page).awaitAll()
                            pages.forEach { addAll(it) }
                            page += 5
                        } while (pages.last().size == 250)
                    }
                }
                // mapper turns each raw rate into a UserRate.
                RatesResponse.Success(list.map { it.mapper() })
            } catch (e: Throwable) {
                RatesResponse.Error(e)
            }
            // show runs after both success and failure, so an Error is also emitted from the
            // stored rates.
            show()
        }
    }

    private suspend fun show() {
        val r = rates
        // Only Error rates become a Response.Error. Any other value, including Loading, goes to
        // groupAndSortRates with the current sorting.
        emit(if (r is RatesResponse.Error) Response.Error(r.error) else Response.Success(groupAndSortRates(r, state.value)))
    }

    fun pickType(type: LinkedType) {
        // Picking the same type again does nothing, so the loaded lists are kept.
        if (type == this.type) return
        this.type = type
        // Reset first so loadData emits Loading instead of keeping the previous type's lists.
        rates = RatesResponse.Loading
        loadData()
    }

    /** The same order flips the direction; another order sorts ascending. */
    fun onSortChanged(order: OrderRates) {
        updateState {
            // Example: the same order flips ASCENDING to DESCENDING and back, while a new order
            // builds SortingState(order) with that class's default direction.
            if (it.order != order) SortingState(order)
            else it.copy(direction = if (it.direction == OrderDirection.ASCENDING) OrderDirection.DESCENDING else OrderDirection.ASCENDING)
        }
        // Regroups the stored rates without any request.
        viewModelScope.launch { show() }
    }

    fun getRate(rate: UserRate?) {
        // Only sets the edited rate. The editor's fields come from edit.
        _edited.value = rate
    }

    fun increment(rate: UserRate) {
        viewModelScope.launch {
            // A failed increment is ignored, and the lists reload either way.
            runCatching { Network.rates.increment(rate.idRate) }
            loadData()
        }
    }

    /** Puts the title's current rate (or a new one) into the editor. */
    fun edit(id: String, type: LinkedType, rate: UserRate?) {
        // A title without a rate gets a null rateId, so Save creates one. Missing numbers become 0
        // and missing text becomes empty.
        _rate.value = RateState(
            id, type, rate?.idRate,
            watchStatusOf(rate?.status),
            rate?.score ?: 0, rate?.episodes ?: 0, rate?.chapters ?: 0, rate?.volumes ?: 0,
            rate?.rewatches ?: 0, rate?.text.orEmpty()
        )
    }

    override fun onEvent(event: RateEvent) {
        // Field events only change the editor state, and nothing is sent until Save. Score is
        // clamped, so SetScore(12) stores 10 and SetScore(-1) stores 0.
        when (event) {
            is RateEvent.SetStatus -> _rate.update { it.copy(status = event.status) }
            is RateEvent.SetScore -> _rate.update { it.copy(score = event.score.coerceIn(0, 10)) }
            is RateEvent.SetEpisodes -> _rate.update { it.copy(episodes = event.value) }
            is RateEvent.SetChapters -> _rate.update { it.copy(chapters = event.value) }
            is RateEvent.SetVolumes -> _rate.update { it.copy(volumes = event.value) }
            is RateEvent.SetRewatches -> _rate.update { it.copy(rewatches = event.value) }
            is RateEvent.SetText -> _rate.update { it.copy(text = event.text) }
            // rate.value is read when the coroutine runs, so the latest edits are sent.
            RateEvent.Save -> send {
                val r = rate.value
                // If targetId does not parse as a Long, toLong throws and result reports false.
                // Status is sent as its lowercase enum name, and any type but ANIME is sent as
                // Manga.
                val body = RateBody(
                    RateFields(
                        Preferences.userId, r.targetId.toLong(), if (r.type == LinkedType.ANIME) "Anime" else "Manga",
                        r.status.name.lowercase(), r.score, r.episodes, r.chapters, r.volumes, r.rewatches, r.text
                    )
                )
                // An existing rate id updates that rate; otherwise a new rate is created.
                r.rateId?.let { Network.rates.updateRate(it, body) } ?: Network.rates.createRate(body)
            }

            // With no rateId, the !! throws inside runCatching, so result gets false.
            RateEvent.Delete -> send { Network.rates.deleteRate(rate.value.rateId!!) }
        }
    }

    private fun send(call: suspend () -> Any) {
        // Any throwable from call gives false, and a normal return gives true. The send suspends
        // until the screen collects.
        viewModelScope.launch { _result.send(runCatching { call() }.isSuccess) }
    }
}
