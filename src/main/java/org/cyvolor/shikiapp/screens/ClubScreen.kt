/*
 * Renders a club page from a view model: the response flow chooses between an error view, a
 * loading view and the club itself, while the state flow and several paged flows feed the rest.
 * The club view draws a header, a grid of menu chips and the description, then layers sliding
 * full-screen panels for members, menu content, images, related clubs and comments, plus either an
 * image dialog or a bottom sheet. Whether each panel is shown comes from flags read off ClubState,
 * and every tap or back press goes out as a ClubEvent through the view model's onEvent, so these
 * composables keep no visibility state of their own. Messages from the view model's join channel
 * appear as short toasts.
 */
package org.cyvolor.shikiapp.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import coil3.compose.AsyncImage
import kotlinx.coroutines.flow.collectLatest
import me.saket.telephoto.zoomable.coil3.ZoomableAsyncImage
import org.cyvolor.shikiapp.events.ClubEvent
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.ClubState
import org.cyvolor.shikiapp.models.states.showContent
import org.cyvolor.shikiapp.models.states.showImages
import org.cyvolor.shikiapp.models.states.showMembers
import org.cyvolor.shikiapp.models.ui.Club
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.viewModels.ClubViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.BasicContentItem
import org.cyvolor.shikiapp.ui.templates.CatalogGridItem
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.enums.ClubMenu
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun ClubScreen(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    val context = LocalContext.current
    val model = viewModel<ClubViewModel>()
    // Collected with lifecycle awareness, so collection pauses while the screen is below the
    // started state and resumes with the latest value.
    val response = model.response.collectAsStateWithLifecycle().value
    val state = model.state.collectAsStateWithLifecycle().value
    // This paged flow comes from the view model, not from Club, and feeds only the Content panel;
    // it is collected here whatever the response is.
    val items=model.content.collectAsLazyPagingItems()
    // Any response value other than the three handled cases renders nothing, leaving the screen
    // blank.
    when (response) {
        is Response.Error -> ErrorScreen()
        Response.Loading -> LoadingScreen()
        is Response.Success -> ClubView(
            response.data, state, items, model::onEvent, onNavigate, back
        )
        else -> {}
    }
    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves; each emitted value is shown directly as toast text.
    LaunchedEffect(Unit) {
        model.joinChannel.collectLatest {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
    }
}

@Composable
private fun ClubView(
    club: Club,
    state: ClubState,
    items: LazyPagingItems<BasicContent>,
    onEvent: (ClubEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // All four paged flows are collected as soon as ClubView composes, even while their panels are
    // hidden, so their first page can load before the user opens a panel.
    val members=club.members.collectAsLazyPagingItems()
    val images=club.images.collectAsLazyPagingItems()
    val clubs=club.clubs.collectAsLazyPagingItems()
    val comments=club.comments.collectAsLazyPagingItems()
    // The header list sits in this scaffold; the panels composed after it are siblings drawn over
    // it when visible.
    Scaffold(
        topBar = {
            TopAppBar(title = { ClubViewTitle() }, navigationIcon = {
                NavigationIcon(back)
            }, actions = {
                IconButton(onClick = { onEvent(ClubEvent.ShowComments) }) {
                    CommentsIcon()
                }
                IconButton(onClick = {
                    onEvent(ClubEvent.ShowBottomSheet)
                }) { MoreIcon() }
            })
        }
    ) {
        // The scaffold's top padding is used for both the top and the bottom content padding, so
        // the list clears the top bar and gets the same gap at its end.
        LazyColumn(
            contentPadding = PaddingValues(
                horizontal = 8.dp, vertical = it.calculateTopPadding()
            ), verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Header row: club name as the overline, a fixed headline, and the club image in an 80
            // dp bordered square.
            item {
                ListItem(headlineContent = {
                    ClubListHeadline()
                }, overlineContent = {
                    Text(
                        club.name, style = MaterialTheme.typography.titleLarge
                    )
                }, leadingContent = {
                    AsyncImage(
                        club.image, contentDescription = null, modifier = Modifier
                            .size(80.dp)
                            .border(1.dp, Color.Gray)
                    )
                })
            }
            item {
                ClubSpacer()
            }
            item {
                // The chips here send PickItem with a menu value; the panels below send PickItem
                // with no argument when the user backs out of them.
                ClubMenuItems(onEvent)
            }
            item {
                ClubMenuDivider()
            }
            item {
                Text(club.description)
            }
        }
    }
    // Members, Content and Images all use a PickItem event with no argument as their back action,
    // while each is shown by its own flag in state.
    Members(
        members, state.showMembers, onNavigate,
        {onEvent(ClubEvent.PickItem())}
    )
    // Content gets the whole state because its title and its click targets depend on state.menu.
    Content(items, state, state.showContent, onNavigate,
        {onEvent(ClubEvent.PickItem())}
    )
    Images(
        images, state.showImages, onEvent,
        {onEvent(ClubEvent.PickItem())}
    )
    // Back from the clubs panel sends ShowClubs, the same event the bottom sheet entry sends to
    // open it.
    Clubs(
        clubs, state.showClubs, onNavigate,{onEvent(ClubEvent.ShowClubs)}
    )
    // Back from comments sends ShowComments, the same event as the comments button in the top bar.
    Comments(
        comments, state.showComments, { onEvent(ClubEvent.ShowComments) }, onNavigate
    )
    // When both flags are set, only the dialog is shown; dismissing it sends ShowFullImage with no
    // URL.
    if (state.showFullImage) DialogImage(state) {
        onEvent(ClubEvent.ShowFullImage())
    }
    else if (state.showBottomSheet) BottomSheet(state,onEvent)
}

@Composable
private fun ClubMenuItems(onEvent: (ClubEvent) -> Unit) {
    Column(
        modifier = Modifier.wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Menu entries are paired into rows; with five entries the rows hold 2, 2 and 1 chips, and
        // a lone chip fills the whole row because of its weight.
        ClubMenu.entries.chunked(2).forEach { list ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(48.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                list.forEach { menu ->
                    FilterChip(
                        selected = true,
                        onClick = { onEvent(ClubEvent.PickItem(menu)) },
                        label = { Text(stringResource(menu.title)) },
                        modifier = Modifier
                            .height(48.dp)
                            .weight(1f),
                        trailingIcon = { ClubMenuChipTrailingIcon() }
                    )
                }
            }
        }
    }
}

@Composable
private fun Members(
    items: LazyPagingItems<UserBasic>,
    visible: Boolean,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // The offset lambda returns the full width, so the panel slides in from the right edge and
    // leaves the same way.
    AnimatedVisibility(
        visible, enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        // The handler is enabled only while visible, so system back goes to this panel only when
        // it is open; the newest enabled handler in composition receives the press.
        BackHandler(visible, back)
        // The grid is shown only when the refresh has finished; a refresh that is loading or
        // failed replaces the whole panel body.
        Scaffold(
            topBar = {
                TopAppBar(title = { MembersTitle() }, navigationIcon = {
                    NavigationIcon(back)
                })
            }
        ) { padding ->
            when (items.loadState.refresh) {
                is LoadState.Loading -> LoadingScreen()
                is LoadState.Error -> ErrorScreen()
                is LoadState.NotLoading -> LazyVerticalGrid(
                    columns = GridCells.FixedSize(70.dp),
                    contentPadding = padding,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalArrangement = Arrangement.SpaceAround
                ) {
                    // Reading items[index] is what tells the paging library which positions are
                    // near the viewport and triggers page loads; null placeholders render nothing.
                    items(count = items.itemCount) { index ->
                        items[index]?.let { item ->
                            Column(
                                modifier = Modifier.clickable {
                                    onNavigate(
                                        Screen.User(item.id)
                                    )
                                },
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Uses the 160 px avatar variant, clipped to a circle inside a 64
                                // dp box with 4 dp inset.
                                AsyncImage(
                                    model = item.image.x160,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(64.dp)
                                        .padding(4.dp)
                                        .clip(CircleShape)
                                )
                                Text(
                                    item.nickname,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.labelMedium
                                )
                            }
                        }
                    }
                    // While the next page is appending, a loading row spans every column at the
                    // end of the grid.
                    if (items.loadState.append is LoadState.Loading) {
                        item(
                            span = { GridItemSpan(maxLineSpan) }
                        ) {
                            GridLoadingItem()
                        }
                    }
                    // Inside this branch the refresh is not in error, so hasError here reflects an
                    // append or prepend failure; the error item calls retry on the paged items.
                    if (items.loadState.hasError) item { ErrorScreen(items::retry) }
                }
            }
        }
    }

}

@Composable
private fun Content(
    items: LazyPagingItems<BasicContent>,
    state: ClubState, visible: Boolean,
    onNavigate: (Screen) -> Unit, back: () -> Unit
) {
    AnimatedVisibility(
        visible, enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        BackHandler(visible, back)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        state.menu?.let {
                            // The title is the picked menu entry's string; with no menu picked the
                            // title stays empty.
                            Text(stringResource(it.title))
                        }
                    }, navigationIcon = {
                        IconButton(onClick = back) {
                            ContentActionIcon()
                        }
                    })
            }
        ) { padding ->
            when (items.loadState.refresh) {
                is LoadState.Loading -> LoadingScreen()
                is LoadState.Error -> ErrorScreen()
                is LoadState.NotLoading -> LazyVerticalGrid(
                    columns = GridCells.FixedSize(116.dp),
                    contentPadding = padding,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.SpaceAround
                ) {
                    // Unlike Images and Clubs, these cells have no stable key, so they are
                    // identified by position.
                    items(items.itemCount) { index ->
                        items[index]?.let {
                            // Modifier.animateItem lets cells animate when their positions change
                            // in the grid.
                            CatalogGridItem(
                                it.title, it.poster, null, null, null,
                                Modifier.animateItem()
                            ) {
                                // The destination is chosen from the current menu at click time;
                                // for example MANGA or RANOBE both open Screen.Manga with the item
                                // id, and a null or unlisted menu makes the tap do nothing.
                                when (state.menu) {
                                    ClubMenu.ANIME -> onNavigate(Screen.Anime(it.id))
                                    ClubMenu.MANGA,
                                    ClubMenu.RANOBE -> onNavigate(Screen.Manga(it.id))
                                    ClubMenu.CHARACTERS -> onNavigate(Screen.Character(it.id))
                                    else -> Unit
                                }
                            }
                        }
                    }
                    // Same full-width loading row as in Members while the next page appends.
                    if (items.loadState.append is LoadState.Loading) {
                        item(
                            span = {
                                GridItemSpan(maxLineSpan)
                            }
                        ) { ContentLoadingItem() }
                    }
                    // As in Members, only append or prepend failures reach this check, and the
                    // error item retries the failed load.
                    if (items.loadState.hasError) item { ErrorScreen(items::retry) }
                }
            }
        }
    }
}

@Composable
private fun Images(
    items: LazyPagingItems<ClubImages>,
    visible: Boolean, onEvent: (ClubEvent) -> Unit, back: () -> Unit
) {
    AnimatedVisibility(
        visible, enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        BackHandler(visible, back)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { ImagesTitle() }, navigationIcon = {
                        NavigationIcon(back)
                    })
            }
        ) { padding ->
            when (items.loadState.refresh) {
                is LoadState.Loading -> LoadingScreen()
                is LoadState.Error -> ErrorScreen()
                is LoadState.NotLoading -> LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Adaptive(120.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = padding,
                    verticalItemSpacing = 4.dp,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Keys come from originalUrl, so each loaded image must have a distinct
                    // original URL, since lazy grids require unique keys.
                    items(
                        count = items.itemCount,
                        key = items.itemKey(ClubImages::originalUrl)
                    ) { index ->
                        items[index]?.let {
                            // The grid shows mainUrl cropped to the cell width, while a tap sends
                            // originalUrl so the dialog can load the full image.
                            AsyncImage(
                                model = it.mainUrl, contentDescription = null,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight().clickable {
                                        onEvent(ClubEvent.ShowFullImage(it.originalUrl))
                                    }, contentScale = ContentScale.Crop,
                                filterQuality = FilterQuality.High
                            )
                        }
                    }
                    if (items.loadState.append is LoadState.Loading) {
                        // The appending indicator spans the full line of the staggered grid
                        // instead of taking one lane.
                        item(span = StaggeredGridItemSpan.FullLine) {
                            ImagesLoadingItem()
                        }
                    }
                    if (items.loadState.hasError) {
                        // Refresh errors are handled above, so this item appears only for append
                        // or prepend failures and calls retry.
                        item { ErrorScreen(items::retry) }
                    }
                }
            }
        }
    }
}

@Composable
private fun Clubs(
    items: LazyPagingItems<BasicContent>,
    visible: Boolean, onNavigate: (Screen) -> Unit, back: () -> Unit
) {
    AnimatedVisibility(
        visible,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        BackHandler(visible, back)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { ClubsTitle() }, navigationIcon = {
                        NavigationIcon(back)
                    })
            }
        ) { padding ->
            LazyColumn(
                contentPadding = padding
            ) {
                // Rows are keyed by id, and the same id is converted to Long when opening the club
                // screen.
                items(
                    count = items.itemCount,
                    key = items.itemKey(BasicContent::id)
                ) { index ->
                    items[index]?.let { item ->
                        BasicContentItem(
                            item.title, item.poster, modifier = Modifier.clickable {
                                // Tapping a related club opens another club screen with that id.
                                onNavigate(Screen.Club(item.id.toLong()))
                            })
                    }
                }
            }
        }
    }
}

@Composable
private fun BottomSheet(state: ClubState, onEvent: (ClubEvent) -> Unit) {
    // Dismissing the sheet sends ShowBottomSheet, the same event the More button sends to open it.
    ModalBottomSheet(onDismissRequest = {
        onEvent(ClubEvent.ShowBottomSheet)
    }, sheetState = state.sheetState) {
        // The related clubs entry is always offered, whether or not a token is stored.
        ListItem(headlineContent = {
            ShowClubsTitle()
        }, modifier = Modifier.clickable { onEvent(ClubEvent.ShowClubs) },
            leadingContent = {
                ShowClubsIcon()
            })
        // Join and leave options appear only when a token is stored; isMember then chooses exactly
        // one of them, so the sheet never shows both.
        if (Preferences.token != null) {
            if (state.isMember()) ListItem(headlineContent = {
                LeaveClubTitle()
            }, modifier = Modifier.clickable { onEvent(ClubEvent.LeaveClub) },
                leadingContent = {
                    LeaveClubIcon()
                })
            else ListItem(headlineContent = {
                JoinClubTitle()
            }, modifier = Modifier.clickable { onEvent(ClubEvent.JoinClub) },
                leadingContent = {
                    JoinClubIcon()
                })
        }
        // A spacer as tall as the bottom system bars keeps the last row clear of the navigation
        // bar inside the sheet.
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
    }
}

@Composable
private fun DialogImage(state: ClubState, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        // state.image holds the URL sent with ShowFullImage from an image tap; the view supports
        // zoom gestures and fills the dialog inside a 16 dp margin.
        ZoomableAsyncImage(
            state.image, contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        )
    }
}
