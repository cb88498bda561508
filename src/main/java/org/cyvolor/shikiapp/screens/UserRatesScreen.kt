/*
 * Renders a user's rate list from UserRateViewModel, collecting the response, sort state and
 * edited rate as lifecycle-aware state. The response decides between the loading, error and
 * content views. The anime and manga tabs ask the model to switch type, while the watch-status tab
 * is local saveable state that only picks a list out of the already loaded map. Whenever edited
 * holds a rate, an edit dialog opens over the screen.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.CreateRate
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.OrderRates
import org.cyvolor.shikiapp.utils.enums.WatchStatus
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * A user's anime or manga list: one tab per watch status with its count, the sort chips, the
 * rates of the picked status; on one's own list a rate can be incremented, edited and deleted.
 */
@Composable
fun UserRatesScreen(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    val model = viewModel<UserRateViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    // Kept as a State object rather than unwrapped with `by`, and handed to the sort chip builder
    // in that form.
    val sorting = model.state.collectAsStateWithLifecycle()
    val edited by model.edited.collectAsStateWithLifecycle()
    // rememberSaveable keeps the picked status across configuration changes; it starts on
    // WATCHING.
    var status by rememberSaveable { mutableStateOf(WatchStatus.WATCHING) }
    val type = model.type
    val anime = type == LinkedType.ANIME
    Scaffold(topBar = {
        Column {
            TopAppBar(
                title = { Text(stringResource(R.string.text_user_rates)) },
                actions = { TextButton(back, content = UserRatesSingletons.toProfileContent) }
            )
            // The selected index is type.ordinal, which matches these two tabs only while ANIME
            // and MANGA hold ordinals 0 and 1.
            PrimaryTabRow(type.ordinal) {
                Tab(anime, { model.pickType(LinkedType.ANIME) }, icon = UserRatesSingletons.animeIcon)
                Tab(!anime, { model.pickType(LinkedType.MANGA) }, icon = UserRatesSingletons.mangaIcon)
            }
        }
    }) { values ->
        when (val rates = response) {
            is Response.Loading -> LoadingScreen(Modifier.padding(values))
            is Response.Error -> ErrorScreen(model::loadData)
            is Response.Success -> Column(Modifier.padding(values)) {
                // The index is status.ordinal and the tabs are built in WatchStatus.entries order,
                // so the index always lands on the tab of the current status.
                SecondaryScrollableTabRow(status.ordinal) {
                    WatchStatus.entries.forEach {
                        // Each label joins the status name and its count, like "Watching 12". A
                        // status missing from rates.data shows 0.
                        Tab(status == it, { status = it }, text = {
                            Text("${stringResource(if (anime) it.title else it.mangaTitle)} ${rates.data[it]?.size ?: 0}")
                        })
                    }
                }
                val orders = OrderRates.entries
                val chip = UserRatesSortItem(orders, model, sorting)
                LazyRow(contentPadding = PaddingValues(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(orders.size, null, UserRatesContentTypeLambda(UserRatesNullKey, orders)) { chip(this, it) }
                }
                // orEmpty turns a status with no entry into an empty list, so the rows below never
                // see null.
                val list = rates.data[status].orEmpty()
                // Rows are editable only when the viewed user's id equals Preferences.userId.
                // Navigation turns the Int id into a String for Screen.Anime or Screen.Manga.
                val row = UserRateListItem(list, type, model.userId == Preferences.userId, UserRateGetRate(model), model::increment, {
                    onNavigate(if (anime) Screen.Anime("$it") else Screen.Manga("$it"))
                }, list)
                // weight(1f) gives the list all the height left below the status tabs and the chip
                // row.
                LazyColumn(Modifier.weight(1f)) {
                    // An empty status shows one placeholder item, and items then adds nothing
                    // because list.size is 0.
                    if (list.isEmpty()) item(content = UserRatesSingletons.emptyListItem)
                    @Suppress("UNCHECKED_CAST")
                    items(
                        list.size,
                        UserRateListKeyLambda({ (it as UserRate).idRate }, list) as (Int) -> Any,
                        UserRateListContentTypeLambda(UserRateListNullKey, list)
                    ) { row(this, it) }
                }
            }
        }
    }
    // This sits outside the Scaffold content, so the dialog shows whenever edited is non-null,
    // whatever the response state. Dismissing it calls getRate(null).
    edited?.let { CreateRate(it.idContent, type, it, model::loadData) { model.getRate(null) } }
}
