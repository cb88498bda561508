package org.cyvolor.shikiapp.ui.templates

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.ui.Franchise
import org.cyvolor.shikiapp.models.ui.Related
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.utils.convertDate
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.RelationKind
import org.cyvolor.shikiapp.utils.fromHtml
import org.cyvolor.shikiapp.utils.navigation.Screen

/** A full-screen panel that slides in from the right; back and the arrow call [onBack]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun Overlay(visible: Boolean, title: String, onBack: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    AnimatedVisibility(visible, enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
        BackHandler(visible, onBack)
        Scaffold(
            topBar = { TopAppBar(title = { Text(title) }, navigationIcon = { NavigationIcon(onBack) }) },
            content = content
        )
    }
}

/** Spinner while a page loads, retry on error. */
internal fun LazyListScope.pagingState(items: LazyPagingItems<*>) {
    val state = items.loadState
    if (state.refresh is LoadState.Loading || state.append is LoadState.Loading) item { LoadingScreen() }
    if (state.hasError) item { ErrorScreen(items::retry) }
}

@Composable
fun Comments(
    comments: LazyPagingItems<Comment>,
    isVisible: Boolean,
    onCommentsShow: () -> Unit,
    onNavigate: (Screen) -> Unit
) = Overlay(isVisible, stringResource(R.string.text_comments), onCommentsShow) { padding ->
    LazyColumn(contentPadding = padding) {
        items(comments.itemCount) { index -> comments[index]?.let { CommentItem(it, onNavigate) } }
        pagingState(comments)
    }
}

@Composable
private fun CommentItem(comment: Comment, onNavigate: (Screen) -> Unit) {
    val text = remember(comment.id) { comment.htmlBody.fromHtml().ifEmpty { comment.body } }
    Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        AsyncImage(
            comment.user.image.x160, null,
            Modifier.size(40.dp).clip(CircleShape).clickable { onNavigate(Screen.User(comment.user.id)) },
            contentScale = ContentScale.Crop
        )
        Column {
            Text(comment.user.nickname, style = MaterialTheme.typography.titleSmall)
            Text(
                convertDate(comment.createdAt, true), style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A row of round profile tiles; the arrow opens the full list. */
@Composable
fun Profiles(profiles: List<BasicContent>, text: String, onSeyuShow: () -> Unit, onNavigate: (String) -> Unit) {
    val content = remember(profiles, onNavigate) { ProfilesItemContent(profiles, onNavigate) }
    Column {
        SectionHeader(text, onSeyuShow)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Called directly: passed as itemContent, the class misses the generic invoke bridge.
            items(
                profiles.size,
                ProfilesKeySelector({ (it as BasicContent).id }, profiles),
                ProfilesContentTypeSelector(ProfilesDefaultKey, profiles)
            ) { content(this, it) }
        }
    }
}

@Composable
fun ProfilesFull(
    profiles: List<BasicContent>,
    isVisible: Boolean,
    text: String,
    listState: LazyListState,
    onSeyuShow: () -> Unit,
    onNavigate: (String) -> Unit
) = Overlay(isVisible, text, onSeyuShow) { padding ->
    LazyColumn(state = listState, contentPadding = padding) {
        items(
            profiles.size,
            ProfilesFullKeySelector({ (it as BasicContent).id }, profiles),
            ProfilesContentTypeSelector(ProfilesFullDefaultKey, profiles)
        ) { index ->
            val item = profiles[index]
            BasicContentItem(
                item.title, item.poster,
                Modifier.clickable(onClick = remember(onNavigate, item) { ProfilesNavigateAction(onNavigate, item) })
            )
        }
    }
}

/** A row of related titles; the arrow opens the full list. */
@Composable
fun Related(related: List<Related>, onRelatedShow: () -> Unit, onNavigate: (Screen) -> Unit) {
    val navigate: (Any?) -> Unit = { onNavigate(it as Screen) }
    Column {
        SectionHeader(stringResource(R.string.text_related), onRelatedShow)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(related) {
                CatalogGridItem(
                    it.title, it.poster, it.kind, it.season, it.score,
                    onClick = RelatedListNavigateClick(navigate, it)
                )
            }
        }
    }
}

private fun LazyListScope.relatedItems(list: List<Related>, navigate: (Any?) -> Unit) {
    val content = RelatedListItem(list, navigate)
    items(
        list.size,
        RelatedListKey({ "r${it.kind.linkedType}${it.id}${it.relationText}" }, list),
        RelatedListContentType(RelatedListNullType, list)
    ) { content(this, it) }
}

private fun LazyListScope.header(@StringRes text: Int) = item { ParagraphTitle(stringResource(text)) }

/** All related titles, grouped by type (character and person works). */
@Composable
fun RelatedFull(
    relatedMap: Map<LinkedType, List<Related>>,
    isVisible: Boolean,
    onRelatedShow: () -> Unit,
    onNavigate: (Screen) -> Unit
) = Overlay(isVisible, stringResource(R.string.text_related), onRelatedShow) { padding ->
    val navigate: (Any?) -> Unit = { onNavigate(it as Screen) }
    LazyColumn(Modifier.padding(horizontal = 8.dp), contentPadding = padding) {
        relatedMap.forEach { (type, list) ->
            header(type.title)
            relatedItems(list, navigate)
        }
    }
}

/** Related titles, chronology and the franchise grouped by relation (anime and manga). */
@Composable
fun RelatedFull(
    related: List<Related>,
    chronology: List<Content>,
    franchise: Map<RelationKind, List<Franchise>>,
    isVisible: Boolean,
    onRelatedShow: () -> Unit,
    onNavigate: (Screen) -> Unit
) = Overlay(isVisible, stringResource(R.string.text_related), onRelatedShow) { padding ->
    val navigate: (Any?) -> Unit = { onNavigate(it as Screen) }
    LazyColumn(Modifier.padding(horizontal = 8.dp), contentPadding = padding) {
        if (related.isNotEmpty()) header(R.string.text_related)
        relatedItems(related, navigate)
        if (chronology.isNotEmpty()) header(R.string.text_chronology)
        val chronologyItem = RelatedContentItem(chronology, navigate)
        items(
            chronology.size,
            RelatedContentKey({ "c${it.kind.linkedType}${it.id}" }, chronology),
            RelatedContentContentType(RelatedContentNullType, chronology)
        ) { chronologyItem(this, it) }
        franchise.forEach { (relation, list) ->
            header(relation.title)
            val franchiseItem = RelatedFranchiseItem(list, navigate)
            items(
                list.size,
                RelatedFranchiseKey({ "f$relation${it.linkedType}${it.id}" }, list),
                RelatedFranchiseContentType(RelatedFranchiseNullType, list)
            ) { franchiseItem(this, it) }
        }
    }
}

/** Similar titles; [onNavigate] gets the title's id. */
@Composable
fun SimilarFull(
    list: List<Content>,
    state: LazyListState,
    visible: Boolean,
    onNavigate: (String) -> Unit,
    hide: () -> Unit
) = Overlay(visible, stringResource(R.string.text_similar), hide) { padding ->
    val content = SimilarContentItem(list) { onNavigate(it as String) }
    LazyColumn(Modifier.padding(horizontal = 8.dp), state = state, contentPadding = padding) {
        items(
            list.size,
            SimilarContentKey({ it.id }, list),
            SimilarContentContentType(SimilarContentNullType, list)
        ) { content(this, it) }
    }
}
