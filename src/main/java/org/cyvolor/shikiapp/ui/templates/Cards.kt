/*
 * Shared cards and list pieces for content screens, plus route, which maps an id and a LinkedType
 * to the Screen to open. The click factories build closures over an item, and the related-content
 * ones pass the item's kind through route, so one mapping decides every target screen. All
 * composables are stateless except Description, which keeps its expand flag in remember. CardRow
 * is the private row layout that CatalogCardItem and FranchiseCard fill with their own lines.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.pager.PagerState
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.Related
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.screens.LabelInfoItem
import org.cyvolor.shikiapp.utils.ResourceText
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.ProfileMenu
import org.cyvolor.shikiapp.utils.enums.Status
import org.cyvolor.shikiapp.utils.navigation.Screen

/** The screen that shows the item [id] of [type]. */
internal fun route(id: String, type: LinkedType): Screen = when (type) {
    // The when covers every LinkedType with no else, so adding an entry to the enum fails to
    // compile until it gets a screen here.
    LinkedType.ANIME -> Screen.Anime(id)
    // Manga and ranobe open the same Manga screen.
    LinkedType.MANGA, LinkedType.RANOBE -> Screen.Manga(id)
    LinkedType.CHARACTER -> Screen.Character(id)
    // Person screens take a Long, so for PERSON the id must be numeric or toLong throws
    // NumberFormatException.
    LinkedType.PERSON -> Screen.Person(id.toLong())
}

// Click actions of the profile, favourites, related and similar list items.
internal fun ProfilesNavigateAction(onNavigate: (String) -> Unit, item: BasicContent): () -> Unit =
    { onNavigate(item.id) }

/** Opens the item with [onNavigate], then tells [navigate] (the favourites dialog closes). */
internal fun DialogFavouritesNavigateAction(
    onNavigate: (String) -> Unit, navigate: (String) -> Unit, item: BasicContent
): () -> Unit = { onNavigate(item.id); navigate(item.id) }

/**
 * Unlike SimilarNavigateClick, this hands onNavigate a Screen built by route from the item's kind,
 * not the bare id.
 */
internal fun RelatedContentNavigateClick(onNavigate: (Any?) -> Unit, item: Content): () -> Unit =
    { onNavigate(route(item.id, item.kind.linkedType)) }

/**
 * Same mapping as RelatedContentNavigateClick, applied to a Related item.
 */
internal fun RelatedListNavigateClick(onNavigate: (Any?) -> Unit, item: Related): () -> Unit =
    { onNavigate(route(item.id, item.kind.linkedType)) }

/** Similar titles report only their id. */
internal fun SimilarNavigateClick(onNavigate: (Any?) -> Unit, item: Content): () -> Unit =
    { onNavigate(item.id) }

/**
 * Returns at once. The scroll runs in a coroutine on scope, so it stops if scope is cancelled, and
 * animateScrollToPage suspends until the animation ends.
 */
internal fun dialogFavouritesOnScroll(scope: CoroutineScope, pagerState: PagerState, page: Int) {
    scope.launch { pagerState.animateScrollToPage(page) }
}

/**
 * titleLarge with its weight forced to bold; SectionHeader builds on this.
 */
@Composable
fun ParagraphTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
}

/** A paragraph title with an arrow that opens the full list. */
@Composable
internal fun SectionHeader(text: String, onClick: () -> Unit) {
    // SpaceBetween pushes the title to the start and the arrow button to the end of the full
    // width.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ParagraphTitle(text)
        IconButton(onClick) { Icon(Icons.AutoMirrored.Filled.ArrowForward, null) }
    }
}

/**
 * Fills only the width, so the message is centred horizontally within 32dp of padding, not in the
 * middle of the screen.
 */
@Composable
fun EmptyScreen(message: String) {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { Text(message) }
}

/** Collapsed to 6 lines; a tap expands or collapses it. */
@Composable
fun Description(description: String) {
    // Held in remember, not rememberSaveable, so the text collapses again after a configuration
    // change or once it leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ParagraphTitle(stringResource(R.string.text_description))
        // Any tap on the text toggles it. Int.MAX_VALUE lifts the line limit, while collapsed text
        // ends in an ellipsis after 6 lines.
        Text(
            description, Modifier.clickable { expanded = !expanded },
            maxLines = if (expanded) Int.MAX_VALUE else 6, overflow = TextOverflow.Ellipsis
        )
    }
}

/** Shows the names that are not blank. */
@Composable
fun Names(russian: String?, japanese: String?, altNames: String?) {
    // Null and blank names are both skipped, so with all three blank the column is empty.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        russian?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        japanese?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
        altNames?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * A score of "8.5" shows as "★ 8.5".
 */
@Composable
fun ScoreInfo(score: String) = LabelInfoItem(stringResource(R.string.text_score), "★ $score")

/** [status] is a string resource; the dates show when known. */
@Composable
fun StatusInfo(status: Int, airedOn: String, releasedOn: String) {
    // The status label always shows, with the status resolved from its resource id.
    LabelInfoItem(stringResource(R.string.text_status), stringResource(status))
    // Empty dates are dropped before joining. Two dates read "start — end", a single date stands
    // alone, and with none the aired row is omitted.
    val dates = listOf(airedOn, releasedOn).filter { it.isNotEmpty() }
    if (dates.isNotEmpty()) LabelInfoItem(stringResource(R.string.text_aired), dates.joinToString(" — "))
}

/**
 * A 48dp circular crop of the poster sits before a title of at most two lines.
 */
@Composable
fun BasicContentItem(title: String, poster: String, modifier: Modifier = Modifier) {
    ListItem(
        headlineContent = { Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        modifier = modifier,
        leadingContent = {
            AsyncImage(poster, null, Modifier.size(48.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        }
    )
}

/** A 116dp poster tile: score badge, two-line title, "kind · season". */
@Composable
fun CatalogGridItem(
    title: String,
    poster: String,
    kind: Kind?,
    season: ResourceText?,
    score: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The fixed 116dp width and the 116×165dp poster give every tile in a grid the same size.
    Column(modifier.width(116.dp).clickable(onClick = onClick), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Box {
            AsyncImage(
                poster, null, Modifier.size(116.dp, 165.dp).clip(MaterialTheme.shapes.small),
                contentScale = ContentScale.Crop
            )
            // The Box stacks the badge over the poster's top-start corner. The outer 4dp padding
            // insets the badge, and the inner horizontal padding sits inside its background.
            score?.let {
                Text(
                    it, Modifier.padding(4.dp)
                        .background(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.extraSmall)
                        .padding(horizontal = 4.dp),
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
        // minLines = 2 reserves two lines even for short titles, so tiles in one grid row stay the
        // same height.
        Text(title, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge)
        // A null kind or season, or an empty season string, is dropped. Both present read "kind ·
        // season", one alone has no separator, and none hides the line.
        val info = listOfNotNull(kind?.let { stringResource(it.title) }, season?.asString()).filter { it.isNotEmpty() }
        if (info.isNotEmpty()) Text(info.joinToString(" · "), maxLines = 1, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Passes no kind or season, so ongoing cards show only poster, score badge and title.
 */
@Composable
fun CalendarOngoingCard(title: String, scoreValue: String?, image: String, onNavigate: () -> Unit) =
    CatalogGridItem(title, image, null, null, scoreValue, onClick = onNavigate)

/** A full-width row: poster on the left, [lines] on the right. */
@Composable
private fun CardRow(image: String, onClick: () -> Unit, lines: @Composable ColumnScope.() -> Unit) {
    // clickable comes before padding in the chain, so the 4dp vertical padding is part of the tap
    // area too.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AsyncImage(
            image, null, Modifier.size(80.dp, 115.dp).clip(MaterialTheme.shapes.small),
            contentScale = ContentScale.Crop
        )
        // The caller's lines run in a ColumnScope with 4dp gaps, to the right of the 80×115dp
        // poster.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), content = lines)
    }
}

/**
 * Lines in order: the optional relation label, the title, "kind · season", the status and, when
 * present, the score.
 */
@Composable
fun CatalogCardItem(
    title: String,
    kind: Kind,
    season: ResourceText,
    score: String?,
    status: Status,
    image: String,
    relationType: String? = null,
    onClick: () -> Unit
) = CardRow(image, onClick) {
    relationType?.let { Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary) }
    Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
    Text(
        listOf(stringResource(kind.title), season.asString()).filter { it.isNotEmpty() }.joinToString(" · "),
        style = MaterialTheme.typography.bodySmall
    )
    // Anime kinds use the status title; every other linked type uses mangaTitle.
    Text(
        stringResource(if (kind.linkedType == LinkedType.ANIME) status.title else status.mangaTitle),
        style = MaterialTheme.typography.bodySmall
    )
    score?.let { Text("★ $it", style = MaterialTheme.typography.labelLarge) }
}

/** A franchise entry; [relationType] tells which screen opens [rootId]. */
@Composable
fun FranchiseCard(
    rootId: String,
    title: String,
    image: String,
    kind: Kind,
    year: String,
    relationType: LinkedType,
    onNavigate: (Any?) -> Unit
) = CardRow(image, { onNavigate(route(rootId, relationType)) }) {
    // A click routes rootId through route with relationType, so the target screen depends on the
    // type passed, not on kind.
    Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
    // An empty year is filtered out, leaving just the kind name.
    Text(
        listOf(stringResource(kind.title), year).filter { it.isNotEmpty() }.joinToString(" · "),
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
fun UserBriefItem(user: User) {
    // A 96dp round avatar sits beside the nickname.
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(user.avatar, null, Modifier.size(96.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(user.nickname, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Empty commonInfo or lastOnline strings emit no line, so the column can shrink to the
            // nickname alone.
            if (user.commonInfo.isNotEmpty()) Text(user.commonInfo, style = MaterialTheme.typography.bodySmall)
            if (user.lastOnline.isNotEmpty()) Text(
                user.lastOnline, style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/** The profile menu as chips, two per row. */
@Composable
fun UserMenuItems(onClick: (ProfileMenu) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(2) pairs the menu entries in enum order. With an odd count the last row has one
        // chip, and weight(1f) stretches it across the whole row.
        ProfileMenu.entries.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Every chip is built with selected = true, so all of them share the selected
                // look, and each tap reports its own ProfileMenu entry.
                row.forEach { menu ->
                    FilterChip(
                        selected = true, onClick = { onClick(menu) },
                        label = { Text(stringResource(menu.title)) }, modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
