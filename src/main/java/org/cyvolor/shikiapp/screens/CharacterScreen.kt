/*
 * Shows one character's detail page, driven by a CharacterViewModel that exposes a
 * loading/success/error response, a UI state of visibility flags and an openLink flow.
 * CharacterScreen picks a loading, error or content view from the response and also listens for
 * link requests to open the character's URL externally. CharacterView lays out a scrolling column
 * of poster, names and optional sections, then layers full-screen panels and a bottom sheet whose
 * visibility comes only from CharacterState flags. Every button and section sends a
 * ContentDetailEvent back through onEvent instead of changing local state.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.collectLatest
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.CharacterState
import org.cyvolor.shikiapp.models.ui.Character
import org.cyvolor.shikiapp.models.viewModels.CharacterViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.Description
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Names
import org.cyvolor.shikiapp.ui.templates.Poster
import org.cyvolor.shikiapp.ui.templates.Profiles
import org.cyvolor.shikiapp.ui.templates.ProfilesFull
import org.cyvolor.shikiapp.ui.templates.Related
import org.cyvolor.shikiapp.ui.templates.RelatedFull
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun CharacterScreen(
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // Read during composition so the effect below can start an activity with it.
    val context = LocalContext.current
    // viewModel() returns the same instance from the nearest ViewModelStoreOwner on every
    // recomposition, so its flows and state survive recomposition.
    val viewModel: CharacterViewModel = viewModel()
    // Collection pauses while the lifecycle is below STARTED, and each new value recomposes the
    // screen through the delegate.
    val response by viewModel.response.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Opens the loaded character's page whenever the view model requests it
    LaunchedEffect(viewModel.openLink) {
        // Each emission reads the response as it is at that moment; if it is not Success or has no
        // url, the request is dropped. Keyed on the flow instance, so the collector restarts only
        // if that instance changes.
        viewModel.openLink.collectLatest {
            (response as? Response.Success)?.data?.url?.let { url ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }

    // Response types other than these three render nothing.
    when (response) {
        is Response.Loading -> LoadingScreen()
        is Response.Success -> {
            // An explicit cast is needed because a delegated property cannot be smart-cast.
            val character = (response as Response.Success).data

            CharacterView(
                character = character,
                state = state,
                onEvent = viewModel::onEvent,
                onNavigate = onNavigate,
                back = back
            )
        }

        is Response.Error -> ErrorScreen { viewModel.loadData() }
        else -> Unit
    }
}

@Composable
private fun CharacterView(
    character: Character,
    state: CharacterState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // One paging collection feeds both the comment icon and the Comments panel, so both see the
    // same loaded pages.
    val comments = character.comments.collectAsLazyPagingItems()

    // The top bar holds only back, comments and a menu button that asks for the bottom sheet; the
    // title is left empty.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = { NavigationIcon(back) },
                actions = {
                    IconComment(comments) { onEvent(ContentDetailEvent.ShowComments) }
                    IconButton(
                        onClick = { onEvent(ContentDetailEvent.ShowSheet) },
                        content = { Icon(Icons.Default.MoreVert, null) }
                    )
                }
            )
        }
    ) { paddingValues ->
        LazyColumn(
            contentPadding = PaddingValues(
                horizontal = 8.dp,
                vertical = paddingValues.calculateTopPadding()
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The header item is always present; the sections below appear only when they have
            // data.
            item {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Poster(character.poster)

                    Names(
                        russian = character.russian,
                        japanese = character.japanese,
                        altNames = character.altName
                    )
                }
            }

            // An empty string adds no item, so no blank gap is spaced into the column.
            if (character.description.isNotEmpty()) {
                item { Description(description = character.description) }
            }

            if (character.relatedList.isNotEmpty()) {
                item {
                    // The preview uses relatedList, while the full panel further down uses
                    // relatedMap; both toggle through the same ShowRelated event.
                    Related(
                        related = character.relatedList,
                        onRelatedShow = { onEvent(ContentDetailEvent.Media.ShowRelated) },
                        onNavigate = onNavigate
                    )
                }
            }

            if (character.seyu.isNotEmpty()) {
                // The callback's value is converted with toLong() to build the Person route.
                item {
                    Profiles(
                        profiles = character.seyu,
                        text = stringResource(R.string.text_seyu),
                        onSeyuShow = { onEvent(ContentDetailEvent.Character.ShowSeyu) },
                        onNavigate = { onNavigate(Screen.Person(it.toLong())) }
                    )
                }
            }
        }
    }

    // The panels are composed after the Scaffold so they draw over it, and each is always
    // composed, with visibility passed in from state.
    Comments(
        comments = comments,
        isVisible = state.showComments,
        onCommentsShow = { onEvent(ContentDetailEvent.ShowComments) },
        onNavigate = onNavigate
    )

    RelatedFull(
        relatedMap = character.relatedMap,
        isVisible = state.showRelated,
        onRelatedShow = { onEvent(ContentDetailEvent.Media.ShowRelated) },
        onNavigate = onNavigate
    )

    // rememberLazyListState keeps this panel's scroll position only as long as CharacterView stays
    // composed.
    ProfilesFull(
        profiles = character.seyu,
        isVisible = state.showSeyu,
        text = stringResource(R.string.text_seyu),
        listState = rememberLazyListState(),
        onSeyuShow = { onEvent(ContentDetailEvent.Character.ShowSeyu) },
        onNavigate = { onNavigate(Screen.Person(it.toLong())) }
    )

    // The sheet enters composition only while showSheet is true, using the sheet state held in
    // CharacterState.
    if (state.showSheet)
        BottomSheet(
            sheetState = state.sheetState,
            isFavoured = character.favoured,
            onEvent = onEvent
        )
}
