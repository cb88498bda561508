/*
 * Builds the modal bottom sheets for a content detail screen: an action menu, a titled list of
 * strings and a list of external links. The caller owns each SheetState and decides when a sheet
 * is shown; every sheet reports dismissal only through its callback. Menu taps become
 * ContentDetailEvent values passed to onEvent, except the favourite toggle, which runs its own
 * callback. Link rows open their URL through a UriHandler.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.ui.ExternalLink
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.utils.Preferences

/**
 * Dismissing the sheet sends ContentDetailEvent.ShowSheet to onEvent, so what dismissal does is
 * decided by whatever handles that event.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
    state: SheetState,
    rate: UserRate?,
    isFavourite: Boolean,
    toggleFavourite: () -> Unit,
    onEvent: (ContentDetailEvent) -> Unit,
) {
	ModalBottomSheet(
		onDismissRequest = { onEvent(ContentDetailEvent.ShowSheet) },
		sheetState = state
	) {
		// Rate and favourite actions are only available to signed-in users
		if (Preferences.token != null) {
			// A null rate shows the add label and any non-null rate shows the change label; both
			// cases send the same Media.ShowRate event.
			ListItem(
				headlineContent = {
					Text(
						if (rate != null) stringResource(R.string.text_change_rate)
						else stringResource(R.string.text_add_rate)
					)
				},
				modifier = Modifier.clickable { onEvent(ContentDetailEvent.Media.ShowRate) },
				leadingContent = { Icon(Icons.Default.Edit, null) }
			)

			// The tap runs toggleFavourite directly instead of going through onEvent. The heart is
			// red when isFavourite is true and otherwise takes the surrounding content color.
			ListItem(
				headlineContent = {
					Text(
						if (isFavourite) stringResource(R.string.text_remove_fav)
						else stringResource(R.string.text_add_fav)
					)
				},
				modifier = Modifier.clickable(onClick = toggleFavourite),
				leadingContent = {
					Icon(
						Icons.Default.Favorite,
						null,
						tint = if (isFavourite) Color.Red else LocalContentColor.current
					)
				}
			)

		}
		// This row and the next appear whether or not a token is stored, and their labels are
		// fixed text rather than string resources.
		ListItem(
			headlineContent = { Text("Links") },
			modifier = Modifier.clickable { onEvent(ContentDetailEvent.Media.ShowLinks) },
			leadingContent = { Icon(Icons.Default.Info, null) }
		)
		ListItem(
			headlineContent = { Text("Open in browser") },
			modifier = Modifier.clickable { onEvent(ContentDetailEvent.OpenLink) },
			leadingContent = { Icon(Icons.Default.Share, null) }
		)
	}
}

/**
 * Shows label as a large title above a scrollable list of strings, and calls onHide when the sheet
 * is dismissed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SheetColumn(
	list: List<String>,
	state: SheetState,
	label: String,
	onHide: () -> Unit
) {
	ModalBottomSheet(
		onDismissRequest = onHide,
		sheetState = state
	) {
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top
		) {
			Text(
				label,
				modifier = Modifier.padding(start = 12.dp, bottom = 8.dp),
				style = MaterialTheme.typography.titleLarge
			)
		}
		LazyColumn {
			// A blank entry such as "" or "  " still takes an item slot but draws nothing, so it
			// leaves no visible row.
			items(list) { item ->
				if (item.isNotBlank()) Text(item)
			}
		}
		// Adds space equal to the bottom system bar inset so the last entry is not hidden behind
		// the navigation bar.
		Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
	}
}

/**
 * handler defaults to the composition's LocalUriHandler, and another can be passed in its place.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LinksSheet(
	list: List<ExternalLink>,
	state: SheetState,
	hide: () -> Unit,
	handler: UriHandler = LocalUriHandler.current
) {
	ModalBottomSheet(
		onDismissRequest = hide,
		sheetState = state
	) {
		LazyColumn {
			// Tapping a row opens link.url but does not call hide, so the sheet stays open.
			items(list) { link ->
				ListItem(
					headlineContent = { Text(link.name) },
					modifier = Modifier.clickable { handler.openUri(link.url) }
				)
			}
		}
		Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
	}
}
