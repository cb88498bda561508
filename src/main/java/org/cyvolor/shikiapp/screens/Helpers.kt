/*
 * Small UI pieces for content screens: factories for click lambdas, a pager scroll helper, and
 * stateless rows and cards for detail boxes, sort chips, rates, messages and conversations. Each
 * factory only builds a `() -> Unit` closure over an item and a callback, and nothing runs until a
 * list item invokes it. The composables keep no state of their own. What they show comes from the
 * model passed in, and every action leaves through the callbacks they receive.
 */
package org.cyvolor.shikiapp.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import org.cyvolor.shikiapp.models.states.SortingState
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.ui.Video
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.ui.templates.dialogFavouritesOnScroll
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.OrderDirection
import org.cyvolor.shikiapp.utils.enums.OrderRates
import org.cyvolor.shikiapp.utils.navigation.Screen

// Click actions of the video and calendar list items.
internal fun VideoOpenClick(uriHandler: UriHandler, item: Video): () -> Unit = { uriHandler.openUri(item.url) }

/**
 * Returns VideoOpenClick's own lambda, so both video layouts open item.url the same way, and only
 * when the lambda is invoked.
 */
internal fun StaggeredVideoOpenClick(uriHandler: UriHandler, item: Video) = VideoOpenClick(uriHandler, item)

/**
 * Captures item now; every call of the returned lambda passes that same Content to onNavigate.
 */
internal fun CalendarTrendingNavigate(onNavigate: (Content) -> Unit, item: Content): () -> Unit = { onNavigate(item) }

/**
 * Delegates unchanged, so random and trending entries navigate identically.
 */
internal fun CalendarRandomNavigate(onNavigate: (Content) -> Unit, item: Content) = CalendarTrendingNavigate(onNavigate, item)

/** Animates the pager to [page]. */
internal fun onScroll(scope: CoroutineScope, pagerState: PagerState, page: Int) =
    dialogFavouritesOnScroll(scope, pagerState, page)

/** A small clickable card: icon, title and an optional line of text. */
@Composable
fun DetailBox(@DrawableRes icon: Int, title: String, text: String? = null, onClick: () -> Unit) {
    // OutlinedCard gets onClick as its first argument, so the whole card is the tap target. The
    // fixed 140dp width keeps neighbouring boxes the same size whatever their text.
    OutlinedCard(onClick, Modifier.width(140.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Icon(painterResource(icon), null, Modifier.size(24.dp))
            Text(title, style = MaterialTheme.typography.titleSmall)
            // A null text emits no third line, so the card holds only icon and title. A long text
            // is cut to one line with an ellipsis.
            text?.let { Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/** The selected chip shows the sort direction. */
@Composable
fun SortChip(order: OrderRates, state: SortingState, type: LinkedType, onClick: () -> Unit) {
    // A chip counts as selected when the state's current order equals this chip's order.
    val selected = state.order == order
    // Any type other than ANIME, MANGA for example, takes the order's mangaTitle as its label.
    FilterChip(
        selected, onClick,
        label = { Text(stringResource(if (type == LinkedType.ANIME) order.title else order.mangaTitle)) },
        trailingIcon = if (selected) {
            {
                // Only the selected chip gets a trailing icon. ASCENDING shows an up arrow, and
                // any other direction shows a down arrow.
                Icon(
                    if (state.direction == OrderDirection.ASCENDING) Icons.Default.ArrowUpward
                    else Icons.Default.ArrowDownward, null
                )
            }
        } else null
    )
}

/** A rate row; [onNavigate] gets the title's id as Int. Editable rows offer +1 and edit. */
@Composable
fun UserRateCard(
    rate: UserRate,
    type: LinkedType,
    editable: Boolean,
    getRate: (UserRate) -> Unit,
    increment: (UserRate) -> Unit,
    onNavigate: (Int) -> Unit
) {
    // For anime the progress reads like "5 / 12", built from episodes and fullEpisodesText. Every
    // other type uses chapters and fullChapters.
    val progress = if (type == LinkedType.ANIME) "${rate.episodes} / ${rate.fullEpisodesText}"
    else "${rate.chapters} / ${rate.fullChapters}"
    // Tapping the row calls onNavigate with idContent converted to Int.
    ListItem(
        headlineContent = { Text(rate.title, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.clickable { onNavigate(rate.idContent.toInt()) },
        overlineContent = { Text(stringResource(rate.kind)) },
        supportingContent = { Text(progress) },
        leadingContent = {
            AsyncImage(
                rate.orig, null, Modifier.size(48.dp, 68.dp).clip(MaterialTheme.shapes.small),
                contentScale = ContentScale.Crop
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The score always shows. The +1 and edit buttons appear only when editable, and
                // each passes the whole rate to its callback.
                Text(rate.scoreText, style = MaterialTheme.typography.titleMedium)
                if (editable) {
                    IconButton({ increment(rate) }) { Icon(Icons.Default.Add, null) }
                    IconButton({ getRate(rate) }) { Icon(Icons.Default.Edit, null) }
                }
            }
        }
    )
}

/** One message of a conversation; own messages sit on the right. */
@Composable
fun UserMessage(message: Dialog, onNavigate: (Screen) -> Unit) {
    // spacedBy with End for own messages and Start for others sends the two kinds of bubble to
    // opposite sides.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, if (message.mine) Alignment.End else Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only other users' messages get an avatar; tapping it opens Screen.User with
        // message.userId.
        if (!message.mine) AsyncImage(
            message.avatar, null,
            Modifier.size(36.dp).clip(CircleShape).clickable { onNavigate(Screen.User(message.userId)) },
            contentScale = ContentScale.Crop
        )
        // Bubbles are capped at 280dp wide, coloured primaryContainer when mine and surfaceVariant
        // otherwise.
        Surface(
            Modifier.widthIn(max = 280.dp), MaterialTheme.shapes.medium,
            if (message.mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        ) {
            // The text comes first and the date sits below it in the smaller label style.
            Column(Modifier.padding(8.dp)) {
                Text(message.text)
                Text(message.date, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** A dialog-list row: opens the conversation or asks to delete it (by nickname). */
@Composable
fun UserDialogItem(dialog: Dialog, onDelete: (String) -> Unit, onOpen: (Long, String) -> Unit) {
    // A row tap opens the conversation with userId and nickname. The delete button passes only the
    // nickname.
    ListItem(
        headlineContent = { Text(dialog.nickname) },
        modifier = Modifier.clickable { onOpen(dialog.userId, dialog.nickname) },
        overlineContent = { Text(dialog.date) },
        supportingContent = { Text(dialog.text, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = {
            AsyncImage(dialog.avatar, null, Modifier.size(48.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        },
        trailingContent = { IconButton({ onDelete(dialog.nickname) }) { Icon(Icons.Default.Delete, null) } }
    )
}
