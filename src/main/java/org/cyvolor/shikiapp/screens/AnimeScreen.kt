/*
 * Shows one anime's detail page. AnimeScreen collects the view model's response and UI state and
 * picks an error, loading or detail view. AnimeView lays out a scrolling column of facts, chips,
 * link boxes and section previews, and every action goes back to the view model as a
 * ContentDetailEvent, which in turn updates AnimeState. The overlays and bottom sheets are
 * composed after the Scaffold and are shown or hidden only by flags in that state, so the screen
 * keeps no visibility state of its own.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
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
import org.cyvolor.shikiapp.models.states.AnimeState
import org.cyvolor.shikiapp.models.ui.Anime
import org.cyvolor.shikiapp.models.ui.Video
import org.cyvolor.shikiapp.models.viewModels.AnimeViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.BottomSheet
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.CreateRate
import org.cyvolor.shikiapp.ui.templates.Description
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.LinksSheet
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Overlay
import org.cyvolor.shikiapp.ui.templates.Poster
import org.cyvolor.shikiapp.ui.templates.Profiles
import org.cyvolor.shikiapp.ui.templates.ProfilesFull
import org.cyvolor.shikiapp.ui.templates.Related
import org.cyvolor.shikiapp.ui.templates.RelatedFull
import org.cyvolor.shikiapp.ui.templates.ScoreInfo
import org.cyvolor.shikiapp.ui.templates.SectionHeader
import org.cyvolor.shikiapp.ui.templates.SimilarFull
import org.cyvolor.shikiapp.ui.templates.Statistics
import org.cyvolor.shikiapp.ui.templates.StatusInfo
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun AnimeScreen(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    // Captured so the openLink collector can start the browser activity.
    val context = LocalContext.current
    val model = viewModel<AnimeViewModel>()
    val response = model.response.collectAsStateWithLifecycle()
    val state = model.state.collectAsStateWithLifecycle()
    // Keyed on the flow, so the collector starts once per flow instance and survives
    // recompositions. Each emission opens the current anime's url in an ACTION_VIEW activity;
    // while the response is not Success, an emission does nothing.
    LaunchedEffect(model.openLink) {
        model.openLink.collectLatest {
            (response.value as? Response.Success)?.let {
                context.startActivity(Intent(Intent.ACTION_VIEW, it.data.url.toUri()))
            }
        }
    }
    // Each state takes the whole screen; the retry on the error screen calls loadData on the same
    // view model.
    when (val anime = response.value) {
        is Response.Error -> ErrorScreen(model::loadData)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> AnimeView(anime.data, state.value, model::onEvent, onNavigate, back)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AnimeView(
    anime: Anime,
    state: AnimeState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
) {
    // Comments are paged and collected once here, so the top bar's icon and the Comments overlay
    // share one LazyPagingItems.
    val comments = anime.comments.collectAsLazyPagingItems()
    val uriHandler = LocalUriHandler.current
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.linked_anime)) },
            navigationIcon = { NavigationIcon(back) },
            actions = {
                IconComment(comments) { onEvent(ContentDetailEvent.ShowComments) }
                IconButton(onClick = { onEvent(ContentDetailEvent.ShowSheet) }) {
                    // The overflow button only sends ShowSheet; the sheet itself is composed at
                    // the end of AnimeView.
                    Icon(Icons.Outlined.MoreVert, null)
                }
            })
    }) { values ->
        LazyColumn(
            contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = values.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                Text(anime.title, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Poster(anime.poster)
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        LabelInfoItem(stringResource(R.string.text_kind), stringResource(anime.kindEnum.title))
                        StatusInfo(anime.status, anime.airedOn, anime.releasedOn)
                        // While the anime is ongoing this shows aired over total, e.g. 7 / 12;
                        // otherwise it shows only the total.
                        LabelInfoItem(
                            "Эпизоды",
                            if (anime.isOngoing) "${anime.episodesAired} / ${anime.episodes}" else anime.episodes
                        )
                        // Rows whose value is empty are left out rather than shown blank; studios
                        // and rating below follow the same rule.
                        if (anime.nextEpisodeAt.isNotEmpty()) LabelInfoItem("Следующий эпизод", anime.nextEpisodeAt)
                        LabelInfoItem("Длительность эпизода", anime.duration)
                        if (anime.studios.isNotEmpty()) LabelInfoItem("Студия", anime.studios.joinToString { it.title })
                        if (anime.rating.isNotEmpty()) LabelInfoItem("Рейтинг", anime.rating)
                        ScoreInfo(anime.score)
                    }
                }
            }
            // genres is nullable: when it is null, the chip row item is not added at all.
            anime.genres?.let { genres ->
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The chips have a no-op onClick and only display the genre.
                        items(genres) { genre -> SuggestionChip({}, { Text(genre) }) }
                    }
                }
            }
            // The similar box appears only when there are similar titles; the statistics box is
            // always present.
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    if (anime.similar.isNotEmpty()) item {
                        DetailBox(R.drawable.vector_similar, "Похожее", onClick = { onEvent(ContentDetailEvent.Media.ShowSimilar) })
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
            // Each section item is added only when it has content, so the column never shows an
            // empty header.
            if (anime.description.isNotEmpty()) item { Description(anime.description) }
            if (anime.related.isNotEmpty()) item {
                Related(anime.related, { onEvent(ContentDetailEvent.Media.ShowRelated) }, onNavigate)
            }
            if (anime.charactersMain.isNotEmpty()) item {
                Profiles(
                    anime.charactersMain,
                    stringResource(R.string.text_characters),
                    { onEvent(ContentDetailEvent.Media.ShowCharacters) },
                    { onNavigate(Screen.Character(it)) }
                )
            }
            // Character ids go straight to Screen.Character, while people ids are converted with
            // toLong for Screen.Person.
            if (anime.personMain.isNotEmpty()) item {
                Profiles(
                    anime.personMain,
                    stringResource(R.string.text_authors),
                    { onEvent(ContentDetailEvent.Media.ShowAuthors) },
                    { onNavigate(Screen.Person(it.toLong())) }
                )
            }
            // The preview row keeps the videos in the order given; only the Videos overlay sorts
            // them.
            if (anime.videos.isNotEmpty()) item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionHeader("Видео") { onEvent(ContentDetailEvent.Media.Anime.ShowVideos) }
                    // Remembered against both the list and the URI handler, so the item content
                    // object is rebuilt only when either of them changes.
                    val content = remember(anime.videos, uriHandler) { AnimeVideoLazyItem(anime.videos, uriHandler) }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Called directly: passed as itemContent, the class misses the generic invoke bridge.
                        items(
                            anime.videos.size,
                            AnimeVideoKey(Video::url, anime.videos),
                            AnimeVideoNoContentType(anime.videos)
                        ) { content(this, it) }
                    }
                }
            }
        }
    }
    // Each overlay takes its visibility flag from AnimeState, and its close action sends the same
    // event as the control that opened it, e.g. ShowComments from both the top bar icon and the
    // comments overlay.
    Comments(comments, state.showComments, { onEvent(ContentDetailEvent.ShowComments) }, onNavigate)
    RelatedFull(
        anime.related,
        anime.chronology,
        anime.franchiseList,
        state.showRelated,
        { onEvent(ContentDetailEvent.Media.ShowRelated) }, onNavigate
    )
    // One overlay serves both lists: when showCharacters is set it shows characters, otherwise
    // authors. Its title, lazy list state, close event and navigation target all switch on that
    // same flag.
    ProfilesFull(
        if (state.showCharacters) anime.charactersAll else anime.personAll,
        state.showCharacters || state.showAuthors,
        stringResource(if (state.showCharacters) R.string.text_characters else R.string.text_authors),
        if (state.showCharacters) state.lazyCharacters else state.lazyAuthors,
        {
            onEvent(if (state.showCharacters) ContentDetailEvent.Media.ShowCharacters else ContentDetailEvent.Media.ShowAuthors)
        },
        { onNavigate(if (state.showCharacters) Screen.Character(it) else Screen.Person(it.toLong())) }
    )
    // Tapping a similar title opens another anime screen by its id.
    SimilarFull(
        anime.similar,
        state.lazySimilar,
        state.showSimilar,
        { onNavigate(Screen.Anime(it)) },
        { onEvent(ContentDetailEvent.Media.ShowSimilar) }
    )
    Statistics(anime.stats, state.showStats) { onEvent(ContentDetailEvent.Media.ShowStats) }
    Videos(anime.videos, state.showVideos) { onEvent(ContentDetailEvent.Media.Anime.ShowVideos) }
    // At most one sheet is shown, in this priority: the actions sheet, then the rate editor, then
    // the links sheet.
    if (state.showSheet) BottomSheet(
        state.sheetBottom,
        anime.userRate,
        anime.favoured,
        { onEvent(ContentDetailEvent.Media.Anime.ToggleFavourite(anime.favoured)) },
        onEvent
    ) else if (state.showRate) CreateRate(
        anime.id,
        LinkedType.ANIME,
        anime.userRate,
        { onEvent(ContentDetailEvent.Media.Reload) },
        { onEvent(ContentDetailEvent.Media.ShowRate) }
    ) else if (state.showLinks) LinksSheet(
        anime.links,
        state.sheetLinks,
        { onEvent(ContentDetailEvent.Media.ShowLinks) }
    )
}

/** All videos, sorted by name, in a staggered grid over the screen. */
@Composable
private fun Videos(list: List<Video>, visible: Boolean, hide: () -> Unit) {
    // Passed into the item content object and also used as one of its remember keys.
    val uriHandler = LocalUriHandler.current
    Overlay(visible, "Видео", hide) { values ->
        val videos = list.sortedWith(AnimeVideoNameComparator())
        val content = remember(videos, uriHandler) { AnimeVideoStaggeredItem(videos, uriHandler) }
        // Lanes are at least 172dp wide and as many fit as the width allows: about 400dp of width
        // gives two lanes.
        LazyVerticalStaggeredGrid(
            StaggeredGridCells.Adaptive(172.dp),
            contentPadding = values,
            verticalItemSpacing = 8.dp,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Every item takes a single lane, and the content type is null for all of them, so all
            // items share one reuse pool.
            items(
                videos.size,
                AnimeVideoKey(Video::url, videos),
                AnimeVideoContentType({ null }, videos),
                AnimeVideoSpan({ StaggeredGridItemSpan.SingleLane }, videos)
            ) { content(this, it) }
        }
    }
}
