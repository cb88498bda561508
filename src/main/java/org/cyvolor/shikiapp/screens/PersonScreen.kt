/*
 * Shows one person's details: PersonScreen reads the view model's response and state flows and
 * picks the error, loading or content view. PersonView lays out a scrolling page with a header,
 * roles, short previews of related works and characters, and their full versions, which get
 * visibility flags from PersonState. User actions go back as ContentDetailEvent values through
 * onEvent, and the view model answers through new state. BottomSheet holds the per-person actions.
 * Its "show on site" item sends OpenLink, and PersonScreen reacts to the view model's openLink
 * flow by starting a browser intent.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import kotlinx.coroutines.flow.collectLatest
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.PersonState
import org.cyvolor.shikiapp.models.ui.Person
import org.cyvolor.shikiapp.models.viewModels.PersonViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.Names
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.ParagraphTitle
import org.cyvolor.shikiapp.ui.templates.Profiles
import org.cyvolor.shikiapp.ui.templates.ProfilesFull
import org.cyvolor.shikiapp.ui.templates.Related
import org.cyvolor.shikiapp.ui.templates.RelatedFull
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun PersonScreen(
  onNavigate: (Screen) -> Unit,
  back: () -> Unit
) {
  val context = LocalContext.current
  val viewModel = viewModel<PersonViewModel>()
  val responseState = viewModel.response.collectAsStateWithLifecycle()
  val state = viewModel.state.collectAsStateWithLifecycle()
  // The effect is keyed on the flow object, so it restarts only if the view model gives a
  // different flow. collectLatest cancels any unfinished handling when a new emission arrives.
  LaunchedEffect(viewModel.openLink) {
    viewModel.openLink.collectLatest {
      // The response is read when each emission arrives, not when the effect starts. A link
      // request made while loading or after an error does nothing.
      val person = (responseState.value as? Response.Success)?.data ?: return@collectLatest
      // ACTION_VIEW with the parsed person.url lets the system pick an app that can handle the
      // address.
      context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(person.url)))
    }
  }
  // ErrorScreen gets loadData as its retry action, so a retry reloads through the same response
  // flow this when reads.
  when (val response = responseState.value) {
    is Response.Error -> ErrorScreen(viewModel::loadData)
    is Response.Loading -> LoadingScreen()
    is Response.Success -> PersonView(
      response.data,
      state.value,
      viewModel::onEvent,
      onNavigate,
      back
    )
  }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PersonView(
  person: Person,
  state: PersonState,
  onEvent: (ContentDetailEvent) -> Unit,
  onNavigate: (Screen) -> Unit,
  back: () -> Unit
) {
  // The paging items are collected once here and passed to both the top bar icon and the Comments
  // view, so both read the same loaded pages.
  val commentsData = person.comments.collectAsLazyPagingItems()
  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text(person.jobTitle) },
        navigationIcon = { NavigationIcon(back) },
        actions = {
          IconComment(commentsData, { onEvent(ContentDetailEvent.ShowComments) })
          IconButton(onClick = { onEvent(ContentDetailEvent.ShowSheet) }) { Icon(Icons.Default.MoreVert, null) }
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
      // Roles always gets an item, even when grouppedRoles is empty. Only the title is then drawn.
      item { PersonHeader(person) }
      item { Roles(person.grouppedRoles) }
      val relatedList = person.relatedList
      if (relatedList.isNotEmpty()) {
        // The preview shows at most six works. Its "more" action sends ShowWorks, which drives the
        // showWorks flag passed to RelatedFull below.
        item { Related(relatedList.take(6), { onEvent(ContentDetailEvent.Person.ShowWorks) }, onNavigate) }
      }
      val characters = person.characters
      if (characters.isNotEmpty()) {
        item {
          // With ten characters, the preview gets the first six, and ProfilesFull below gets all
          // ten.
          val list = characters.take(6)
          val title = stringResource(R.string.text_characters)
          Profiles(list, title, { onEvent(ContentDetailEvent.Media.ShowCharacters) }) { onNavigate(Screen.Character(it)) }
        }
      }
    }
  }

  // Comments is drawn outside the Scaffold and receives the showComments flag. Its dismiss sends
  // the same ShowComments event as the top bar icon.
  Comments(commentsData, state.showComments, { onEvent(ContentDetailEvent.ShowComments) }, onNavigate)

  // The list state is remembered in PersonView, not inside ProfilesFull. It therefore lives as
  // long as PersonView stays composed, even while the characters list is hidden.
  val charactersListState = rememberLazyListState()

  ProfilesFull(
    person.characters,
    state.showCharacters,
    stringResource(R.string.text_characters),
    charactersListState,
    { onEvent(ContentDetailEvent.Media.ShowCharacters) },
    { onNavigate(Screen.Character(it)) }
  )

  // RelatedFull gets the full relatedMap, while the preview above uses relatedList.
  RelatedFull(
    person.relatedMap,
    state.showWorks,
    { onEvent(ContentDetailEvent.Person.ShowWorks) },
    onNavigate
  )

  // The sheet is only composed while showSheet is set. Its dismiss request sends ShowSheet, the
  // same event as the top bar menu button.
  if (state.showSheet) {
    BottomSheet(
      state.sheetState,
      person.website,
      person.personKind,
      person.isPersonFavoured,
      onEvent = onEvent
    )
  }
}

/**
 * The defaults let callers leave out website, kind and favourite state. handler defaults to the
 * composition's LocalUriHandler, so a caller can pass a different UriHandler.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
  sheetState: SheetState,
  website: String = "",
  personKind: String = "",
  isFavoured: Boolean = false,
  handler: UriHandler = LocalUriHandler.current,
  onEvent: (ContentDetailEvent) -> Unit,
) {
  ModalBottomSheet(
    onDismissRequest = { onEvent(ContentDetailEvent.ShowSheet) },
    sheetState = sheetState
  ) {
    // The favourite item appears only when a token is stored in Preferences.
    if (Preferences.token != null) {
      ListItem(
        headlineContent = {
          Text(
            text = stringResource(
              if (isFavoured) R.string.text_remove_fav else R.string.text_add_fav
            )
          )
        },
        modifier = Modifier.clickable {
          when {
            // An empty personKind selects the character event. With personKind "" and isFavoured
            // true, the click sends Character.ToggleFavourite(true). Both branches pass the
            // current favourite flag, not the wanted new one.
            personKind.isNotEmpty() -> onEvent(ContentDetailEvent.Person.ToggleFavourite(personKind, isFavoured))
            else -> onEvent(ContentDetailEvent.Character.ToggleFavourite(isFavoured))
          }
        },
        leadingContent = {
          Icon(
            imageVector = Icons.Default.Favorite,
            contentDescription = null,
            tint = when {
              isFavoured -> Color.Red
              else -> LocalContentColor.current
            }
          )
        }
      )
    }
    // An empty website skips the item, so only non-empty addresses reach openUri.
    if (website.isNotEmpty()) {
      ListItem(
        headlineContent = { Text(stringResource(R.string.text_open_site)) },
        modifier = Modifier.clickable { handler.openUri(website) },
        leadingContent = { Icon(painterResource(R.drawable.ic_explore), null) }
      )
    }
    // This item is always shown and carries no address. Opening person.url happens in
    // PersonScreen's openLink collector.
    ListItem(
      headlineContent = { Text(stringResource(R.string.text_show_on_site)) },
      modifier = Modifier.clickable { onEvent(ContentDetailEvent.OpenLink) },
      leadingContent = { Icon(painterResource(R.drawable.ic_logo), null) }
    )
  }
}

@Composable
private fun PersonHeader(person: Person) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(16.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // A width of 130 dp with a 2:3 ratio gives a 195 dp tall image. Clip and border use the same
    // shape, so the border follows the rounded corners.
    AsyncImage(
      model = person.image,
      contentDescription = null,
      modifier = Modifier
        .width(130.dp)
        .aspectRatio(2f / 3f)
        .clip(MaterialTheme.shapes.medium)
        .border(1.dp, MaterialTheme.colorScheme.onSurface, MaterialTheme.shapes.medium),
      contentScale = ContentScale.Crop
    )
    // weight(1f) gives the text column whatever width is left after the 130 dp image and the 16 dp
    // gap.
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      Names(russian = person.russian, japanese = person.japanese, altNames = person.english)
      // The divider appears only when at least one date will follow, so a person with no dates
      // gets no stray line.
      if (person.birthday != null || person.deathday != null) {
        HorizontalDivider()
      }
      Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        person.birthday?.let { LabelInfoItem(stringResource(R.string.text_birthday), it) }
        person.deathday?.let { LabelInfoItem(stringResource(R.string.text_deathday), it) }
      }
    }
  }

}

/**
 * Draws a small, light label above a semibold value. PersonHeader uses it for the birth and death
 * dates.
 */
@Composable
fun LabelInfoItem(label: String, value: String, modifier: Modifier = Modifier) {
  Column(modifier) {
    Text(
      text = label,
      style = MaterialTheme.typography.labelMedium.copy(
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Light
      ),
    )
    Text(
      text = value,
      style = MaterialTheme.typography.labelLarge.copy(
        fontWeight = FontWeight.SemiBold
      )
    )
  }
}

@Composable
private fun Roles(list: List<List<String>>) {
  Column(
    verticalArrangement = Arrangement.spacedBy(8.dp)
  ) {
    ParagraphTitle(stringResource(R.string.text_roles))
    // Each inner list is destructured into its first two elements, and any further elements are
    // ignored. An inner list with fewer than two elements throws IndexOutOfBoundsException.
    Column { list.forEachIndexed { index, (first, second) ->
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // weight(1f) makes the first text take the rest of the row's width, which pushes the
        // second text to the right edge.
        Text(
          first,
          modifier = Modifier.weight(1f),
          style = MaterialTheme.typography.bodyLarge
        )
        Text(
          second,
          style = MaterialTheme.typography.titleMedium.copy(
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold
          ),
        )
      }
      // Dividers go only between rows. With three rows, dividers follow rows 0 and 1, and none
      // follows the last.
      if (index < list.size - 1) {
        HorizontalDivider()
      }
    } }
  }

}
