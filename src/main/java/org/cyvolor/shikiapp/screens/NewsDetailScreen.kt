/*
 * Shows the detail page for one news item, picking a screen from the view model's response: an
 * error screen with a retry, a loading screen, or the full article. NewsDetail reads two flows
 * from the view model. The response flow carries the loaded NewsDetail, and the state flow carries
 * the flags for the comments panel and the image viewer. NewsDetailView renders the article as a
 * vertical list. It sends every user action back as a ContentDetailEvent, and the view model turns
 * those events into new state, which redraws the comments panel and the screenshot dialog.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Comment
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.NewsDetailState
import org.cyvolor.shikiapp.models.ui.NewsDetail
import org.cyvolor.shikiapp.models.viewModels.NewsDetailViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.DialogScreenshot
import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun NewsDetail(
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // reuses the same model instead of creating and loading a new one.
    val model: NewsDetailViewModel = viewModel()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // flows stop being read while the screen is in the background.
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()

    // The response is copied into the local r because a delegated property cannot be smart cast,
    // and the Success branch needs r.data. A retry from the error screen calls loadData again. Any
    // other Response subtype matches else, so nothing is drawn for it.
    when (val r = response) {
        is Response.Error -> ErrorScreen(model::loadData)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> NewsDetailView(
            news = r.data,
            state = state,
            onEvent = model::onEvent,
            onNavigate = onNavigate,
            back = back
        )
        else -> Unit
    }
}

@Composable
fun NewsDetailView(
    news: NewsDetail,
    state: NewsDetailState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // The URI handler is read here, in composable scope, because the video tile's click lambda
    // runs outside composition and cannot read a CompositionLocal.
    val handler = LocalUriHandler.current
    // The paged comments are collected once for the whole view and handed to Comments below, so
    // the list and its loaded pages are not tied to any item of the LazyColumn.
    val comments = news.comments.collectAsLazyPagingItems()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.news)) },
                navigationIcon = { NavigationIcon(back) },
                actions = {
                    if (news.commentsCount > 0) {
                        // Sends the same event that Comments sends through onCommentsShow. The
                        // view model decides what it does to state.showComments. With a
                        // commentsCount of zero, no button is shown.
                        IconButton(onClick = { onEvent(ContentDetailEvent.ShowComments) }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Rounded.Comment,
                                contentDescription = null
                            )
                        }
                    }
                }
            )
        }
    ) { values ->
        LazyColumn(
            contentPadding = PaddingValues(
                horizontal = 8.dp,
                vertical = values.calculateTopPadding()
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                AnimatedAsyncImage(
                    model = news.poster,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(250.dp),
                    scale = ContentScale.FillWidth
                )
            }

            item {
                Text(
                    text = news.title,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                )
            }

            // The offset of -8dp moves the author row left, against the column's 8dp horizontal
            // content padding. Tapping the avatar opens that user's profile by userId.
            item {
                ListItem(
                    headlineContent = { Text(news.userNickname) },
                    modifier = Modifier.offset(x = (-8).dp),
                    supportingContent = { Text(news.date) },
                    leadingContent = {
                        AsyncImage(
                            model = news.userImage,
                            contentDescription = null,
                            modifier = Modifier
                                .size(56.dp)
                                .clip(CircleShape)
                                .clickable { onNavigate(Screen.User(id = news.userId)) },
                            contentScale = ContentScale.Crop,
                            filterQuality = FilterQuality.High
                        )
                    }
                )
            }

            item {
                Text(
                    text = news.newsBody,
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            // The LazyRow scrolls horizontally, so it can sit inside the vertical LazyColumn item
            // without a nested scroll on the same axis.
            item {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // videos[0] is the link, videos[1] its preview
                    if (news.videos.size >= 2) {
                        // The size check comes first, so videos[1] and videos[0] are only read
                        // when both exist. With zero or one entry, the row starts directly with
                        // the images.
                        item {
                            AnimatedAsyncImage(
                                model = news.videos[1],
                                modifier = Modifier
                                    .size(width = 172.dp, height = 130.dp)
                                    .clip(MaterialTheme.shapes.small)
                                    .clickable { handler.openUri(uri = news.videos[0]) }
                            )
                        }
                    }
                    // The index passed to SetImage is the position in news.images, the same list
                    // DialogScreenshot receives, so tapping the third thumbnail sends SetImage(2)
                    // and the dialog opens on that image.
                    itemsIndexed(news.images) { index, image ->
                        AsyncImage(
                            model = image,
                            contentDescription = null,
                            modifier = Modifier
                                .size(width = 172.dp, height = 130.dp)
                                .clip(MaterialTheme.shapes.small)
                                .clickable {
                                    onEvent(ContentDetailEvent.Media.SetImage(index))
                                }
                        )
                    }
                }
            }
        }
    }
    // Comments is placed outside the Scaffold content, and whether it appears depends only on
    // state.showComments, not on the list's scroll position.
    Comments(
        comments = comments,
        isVisible = state.showComments,
        onCommentsShow = { onEvent(ContentDetailEvent.ShowComments) },
        onNavigate = onNavigate
    )
    // The dialog opens at state.image when state.showImage is set. ShowImage() is sent with its
    // default arguments, and choosing another image inside the dialog goes through the same
    // SetImage event that the thumbnails use.
    DialogScreenshot(
        images = news.images,
        image = state.image,
        showImage = state.showImage,
        onSetImage = { onEvent(ContentDetailEvent.Media.SetImage(it)) },
        onShowImage = { onEvent(ContentDetailEvent.Media.ShowImage()) }
    )
}
