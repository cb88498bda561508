/*
 * Shows a single manga's detail page built from the MangaViewModel's data. MangaScreen collects
 * the model's response and MangaState, then picks an error, loading or detail view depending on
 * the response type. MangaView lays out the scrolling page and then composes the overlay sheets,
 * each shown or hidden by a flag in MangaState. User actions reach the model as ContentDetailEvent
 * values through onEvent, while moves to other screens go out through onNavigate as Screen
 * destinations.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.collectLatest
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.MangaState
import org.cyvolor.shikiapp.models.ui.Manga
import org.cyvolor.shikiapp.models.viewModels.MangaViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.BottomSheet
import org.cyvolor.shikiapp.ui.templates.CreateRate
import org.cyvolor.shikiapp.ui.templates.Description
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.LinksSheet
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Poster
import org.cyvolor.shikiapp.ui.templates.Profiles
import org.cyvolor.shikiapp.ui.templates.ProfilesFull
import org.cyvolor.shikiapp.ui.templates.Related
import org.cyvolor.shikiapp.ui.templates.RelatedFull
import org.cyvolor.shikiapp.ui.templates.SimilarFull
import org.cyvolor.shikiapp.ui.templates.Statistics
import org.cyvolor.shikiapp.ui.templates.StatusInfo
import org.cyvolor.shikiapp.ui.templates.ScoreInfo
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun MangaScreen(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    // The context is captured here because the link collector below needs it to start an activity
    // outside composition.
    val context = LocalContext.current
    val model = viewModel<MangaViewModel>()
    // Both flows are collected with lifecycle awareness, so collection stops while the screen is
    // below the started state.
    val response = model.response.collectAsStateWithLifecycle()
    val mangaState = model.state.collectAsStateWithLifecycle()
    // Keyed on the openLink flow itself, so the collector is started once and restarted only if
    // the model hands out a different flow object.
    LaunchedEffect(model.openLink) {
        // Opens the loaded manga page outside the app
        model.openLink.collectLatest {
            // The response is read at the moment each link request arrives, not when the effect
            // started, so a request made after loading finishes uses the loaded URL.
            val current = response.value
            // While loading or after an error there is no URL, so the request is dropped rather
            // than queued.
            if (current is Response.Success) {
                context.startActivity(Intent(Intent.ACTION_VIEW, current.data.url.toUri()))
            }
        }
    }
    // The error view gets loadData as its retry action; any Response type not listed here renders
    // nothing.
    when (val manga = response.value) {
        is Response.Error -> ErrorScreen(model::loadData)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> MangaView(
            manga.data,
            mangaState.value,
            model::onEvent,
            onNavigate,
            back
        )

        else -> Unit
    }
}

@Composable
private fun MangaView(
    manga: Manga,
    state: MangaState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
) {
    // One paging collection is shared by the top-bar comment icon and the comments sheet, so both
    // see the same loaded pages.
    val comments = manga.comments.collectAsLazyPagingItems()
    // The sheets after this Scaffold are drawn over it, not inside it.
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(manga.kindTitle)) },
            navigationIcon = { NavigationIcon(back) },
            actions = {
                IconComment(comments) { onEvent(ContentDetailEvent.ShowComments) }
                IconButton(onClick = { onEvent(ContentDetailEvent.ShowSheet) }) {
                    Icon(Icons.Outlined.MoreVert, null)
                }
            })
    }) { values ->
        LazyColumn(
            contentPadding = PaddingValues(
                start = 8.dp,
                end = 8.dp,
                top = values.calculateTopPadding()
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Only the top Scaffold padding is applied to the list, along with fixed 8 dp side
            // padding.
            item {
                Text(
                    manga.title,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
                )
            }
            item {
                // The info column is fixed at 300 dp and uses SpaceBetween, so its rows spread
                // over that height however many of them are shown.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Poster(manga.poster)
                    Column(
                        modifier = Modifier.height(300.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        LabelInfoItem(
                            stringResource(R.string.text_kind), stringResource(manga.kindString)
                        )
                        StatusInfo(manga.status, manga.airedOn, manga.releasedOn)
                        // The publisher row appears only when the manga has a publisher.
                        manga.publisher?.let {
                            LabelInfoItem(
                                stringResource(R.string.text_publisher),
                                it.title
                            )
                        }
                        // Volume and chapter counts are shown only when the manga is not marked as
                        // ongoing.
                        if (!manga.isOngoing) {
                            LabelInfoItem(stringResource(R.string.text_volumes), manga.volumes)
                            LabelInfoItem(
                                stringResource(R.string.text_rate_chapters), manga.chapters
                            )
                        }
                        ScoreInfo(manga.score)
                    }
                }
            }
            // A null genre list adds no item at all, so no empty chip row appears.
            manga.genres?.let { genres ->
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The chips get an empty click handler, so tapping a genre does nothing.
                        items(genres) { genre -> SuggestionChip({}, { Text(genre) }) }
                    }
                }
            }
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The publisher box opens the catalog filtered by this publisher's id, with
                    // the catalog type taken from the manga's kind.
                    manga.publisher?.let { publisher ->
                        item {
                            DetailBox(
                                R.drawable.vector_anime,
                                "Издательство",
                                publisher.title,
                                onClick = {
                                    onNavigate(
                                        Screen.Catalog(
                                            publisher = publisher.id,
                                            type = manga.kindEnum.linkedType
                                        )
                                    )
                                })
                        }
                    }
                    // The similar box appears only when there is at least one similar title, since
                    // the sheet it opens would otherwise be empty.
                    if (manga.similar.isNotEmpty()) item {
                        DetailBox(
                            R.drawable.vector_similar,
                            "Похожее",
                            onClick = { onEvent(ContentDetailEvent.Media.ShowSimilar) })
                    }
                    item {
                        DetailBox(
                            R.drawable.vector_statistics,
                            stringResource(R.string.text_statistics),
                            onClick = { onEvent(ContentDetailEvent.Media.ShowStats) }
                        )
                    }
                }
            }
            // Each of the following sections is added only when its list or text is not empty.
            if (manga.description.isNotEmpty()) item { Description(manga.description) }
            if (manga.related.isNotEmpty()) item {
                Related(
                    manga.related,
                    onRelatedShow = { onEvent(ContentDetailEvent.Media.ShowRelated) },
                    onNavigate
                )
            }
            // Character entries navigate with their id as given, while author entries below
            // convert theirs with toLong before building the Person screen.
            if (manga.charactersMain.isNotEmpty()) item {
                Profiles(
                    manga.charactersMain,
                    stringResource(R.string.text_characters),
                    onSeyuShow = { onEvent(ContentDetailEvent.Media.ShowCharacters) },
                    onNavigate = { onNavigate(Screen.Character(it)) }
                )
            }
            if (manga.personMain.isNotEmpty()) item {
                Profiles(
                    manga.personMain,
                    stringResource(R.string.text_authors),
                    onSeyuShow = { onEvent(ContentDetailEvent.Media.ShowAuthors) },
                    onNavigate = { onNavigate(Screen.Person(it.toLong())) }
                )
            }
        }
    }
    // Every sheet gets its visibility flag from state and, as its close action, sends the same
    // event that opened it.
    Comments(comments, state.showComments, { onEvent(ContentDetailEvent.ShowComments) }, onNavigate)
    RelatedFull(
        manga.related,
        manga.chronology,
        manga.franchiseList,
        state.showRelated,
        { onEvent(ContentDetailEvent.Media.ShowRelated) }, onNavigate
    )
    // One sheet serves both characters and authors: it is visible when either flag is set, and
    // showCharacters decides the list, title, scroll state, close event and destination. With
    // showCharacters false and showAuthors true it shows personAll under the authors title, uses
    // lazyAuthors, sends ShowAuthors on close and opens a Person screen. If both flags were true,
    // the character data would be shown.
    ProfilesFull(
        if (state.showCharacters) manga.charactersAll else manga.personAll,
        state.showCharacters || state.showAuthors,
        stringResource(if (state.showCharacters) R.string.text_characters else R.string.text_authors),
        if (state.showCharacters) state.lazyCharacters else state.lazyAuthors,
        {
            // The close event is chosen by the same flag, so closing sends the event that matches
            // the list on screen.
            if (state.showCharacters) {
                onEvent(ContentDetailEvent.Media.ShowCharacters)
            } else {
                onEvent(ContentDetailEvent.Media.ShowAuthors)
            }
        },
        { onNavigate(if (state.showCharacters) Screen.Character(it) else Screen.Person(it.toLong())) }
    )
    // Picking a similar title opens another Manga screen with the given id.
    SimilarFull(
        manga.similar,
        state.lazySimilar,
        state.showSimilar,
        { onNavigate(Screen.Manga(it)) },
        { onEvent(ContentDetailEvent.Media.ShowSimilar) }
    )
    // The stats sheet's close action sends ShowStats, the same event as the statistics box.
    Statistics(
        manga.stats,
        state.showStats,
        { onEvent(ContentDetailEvent.Media.ShowStats) })
    // The if-else chain means at most one of these three sheets is composed, with the menu sheet
    // taking priority over the rating sheet and the rating sheet over the links sheet. The
    // favourite toggle sends the manga's kind and its current favoured flag. The other menu
    // actions go straight to onEvent. The rating sheet gets a Reload event and a ShowRate event as
    // its two callbacks.
    if (state.showSheet) BottomSheet(
        state.sheetBottom,
        manga.userRate,
        manga.favoured,
        { onEvent(ContentDetailEvent.Media.Manga.ToggleFavourite(manga.kindEnum, manga.favoured)) },
        onEvent
    ) else if (state.showRate) CreateRate(
        manga.id,
        LinkedType.MANGA,
        manga.userRate,
        { onEvent(ContentDetailEvent.Media.Reload) },
        { onEvent(ContentDetailEvent.Media.ShowRate) }
    ) else if (state.showLinks) LinksSheet(
        manga.links,
        state.sheetLinks,
        { onEvent(ContentDetailEvent.Media.ShowLinks) }
    )
}
