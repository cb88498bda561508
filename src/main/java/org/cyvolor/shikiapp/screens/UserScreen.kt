/*
 * Renders a user profile and, as an overlay, the private messages panel, each fed by its own view
 * model. UserScreen turns UserViewModel's response into a loading, error or content view. UserView
 * lays out the profile and stacks the comments, messages, friends, clubs, favourites and history
 * panels on top of it. Each panel is shown by a flag in UserState and closed by sending a
 * ContentDetailEvent back through onEvent. Whether Preferences.userId equals the shown user's id
 * changes both the top bar and how the messages panel opens, and state.dialogId switches that
 * panel between the conversation list and a single conversation.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.UserMessagesState
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.states.showDialogDelete
import org.cyvolor.shikiapp.models.states.showClubs
import org.cyvolor.shikiapp.models.states.showFavourite
import org.cyvolor.shikiapp.models.states.showFriends
import org.cyvolor.shikiapp.models.states.showHistory
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.models.viewModels.UserMessagesViewModel
import org.cyvolor.shikiapp.models.viewModels.UserViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.DialogClubs
import org.cyvolor.shikiapp.ui.templates.DialogFavourites
import org.cyvolor.shikiapp.ui.templates.DialogFriends
import org.cyvolor.shikiapp.ui.templates.DialogHistory
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Statistics
import org.cyvolor.shikiapp.ui.templates.UserBriefItem
import org.cyvolor.shikiapp.ui.templates.UserMenuItems
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun UserScreen(
  onNavigate: (Screen) -> Unit,
  back: () -> Unit,
) {
  // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
  // reuses the same view model instead of creating a new one.
  val viewModel: UserViewModel = viewModel()
  // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
  // updates are collected while the screen is in the background.
  val response by viewModel.response.collectAsStateWithLifecycle()
  val state by viewModel.state.collectAsStateWithLifecycle()

  // Binding to a local val lets the Success branch smart-cast and read data, which a delegated
  // property does not allow; any other Response subtype draws nothing.
  when (val current = response) {
    is Response.Loading -> LoadingScreen()
    is Response.Success -> UserView(current.data, state, viewModel::onEvent, onNavigate, back)
    is Response.Error -> ErrorScreen()

    else -> {}
  }
}

@Composable
fun UserView(
  user: User,
  state: UserState,
  onEvent: (ContentDetailEvent) -> Unit,
  onNavigate: (Screen) -> Unit,
  back: () -> Unit,
  visibility: NavigationBarVisibility? = null
) {
  // The paging flows are collected once here, so the panels receive the same LazyPagingItems; the
  // comment count also decides whether the comments button appears.
  val friends = user.friends.collectAsLazyPagingItems()
  val history = user.history.collectAsLazyPagingItems()
  val comments = user.comments.collectAsLazyPagingItems()
  // Builds one remembered list state per FavouriteItem entry, in enum order, so each favourites
  // tab keeps its own scroll position; remember is positional, so the number of entries must not
  // change between compositions.
  val states = FavouriteItem.entries.map { rememberLazyListState() }

  Scaffold(
    topBar = {
      TopAppBar(
        title = {},
        navigationIcon = {
          if (Preferences.userId == user.id)
            IconButton(back) { Icon(painterResource(R.drawable.vector_close), null) }
          else
            NavigationIcon(back)
        },
        actions = {
          TopBarActions(user, onEvent, comments.itemCount > 0)
        }
      )
    }
  ) { values ->
    LazyColumn(
      contentPadding = PaddingValues(horizontal = 8.dp, vertical = values.calculateTopPadding()),
      verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
      item {
        UserBriefItem(user)
      }

      item {
        // A picked item is sent as PickMenu(it), while the panels below close themselves by
        // sending PickMenu() with no argument.
        UserMenuItems { onEvent(ContentDetailEvent.User.PickMenu(it)) }
      }

      item {
        Statistics(user.id, user.stats, onNavigate)
      }

      // The divider and the about block are added only when the text is non-empty, so a profile
      // without one ends after the statistics.
      if (user.about.isNotEmpty()) {
        item {
          HorizontalDivider()
        }
        item {
          Column(
            modifier = Modifier.wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(6.dp)
          ) {
            Text(
              text = stringResource(R.string.text_about_me),
              style = MaterialTheme.typography.titleLarge
            )
            Text(text = user.about)
          }
        }
      }
    }
  }

  // Re-runs only when the picked menu or the messages flag changes, passing true while either a
  // menu panel or the messages panel is open; without a visibility holder it does nothing.
  LaunchedEffect(state.menu, state.showDialogs) {
    visibility?.toggle(state.menu != null || state.showDialogs)
  }

  // The panels are composed after the Scaffold, so when they are shown they are drawn on top of
  // the profile.
  Comments(comments, state.showComments, { onEvent(ContentDetailEvent.ShowComments) }, onNavigate)
  // On the user's own profile both optional arguments are null and the panel opens on the
  // conversation list; on another profile it receives that user's nickname and id and starts a
  // conversation with them.
  DialogUserDialogs(
    { onEvent(ContentDetailEvent.User.ShowDialogs) },
    state.showDialogs,
    onNavigate,
    if (Preferences.userId != user.id) user.nickname else null,
    if (Preferences.userId != user.id) user.id else null
  )
  // The show flags read here are extension properties on UserState, derived from the picked menu,
  // so at most one of these menu panels is open at a time.
  DialogFriends(
    friends,
    state.showFriends,
    { onEvent(ContentDetailEvent.User.PickMenu()) },
    onNavigate
  )
  DialogClubs(
    user.clubs,
    state.showClubs,
    { onEvent(ContentDetailEvent.User.PickMenu()) },
    onNavigate
  )
  DialogFavourites(
    user.favourites,
    state.showFavourite,
    states,
    { onEvent(ContentDetailEvent.User.PickMenu()) },
    onNavigate
  )
  DialogHistory(
    history,
    state.showHistory,
    { onEvent(ContentDetailEvent.User.PickMenu()) },
    onNavigate
  )

  // The friend confirmation is rendered only while its flag is set, and inFriends decides whether
  // it asks to add or to remove.
  if (state.showDialogToggleFriend) {
    DialogToggleFriend(user.inFriends, onEvent)
  }
}

@Composable
private fun TopBarActions(
  user: User,
  onEvent: (ContentDetailEvent) -> Unit,
  hasComments: Boolean
) {
  // The own profile gets only the messages and settings buttons; other profiles get comments (when
  // there are any), the friend toggle and messages.
  if (Preferences.userId == user.id) {
    IconButton(onClick = { onEvent(ContentDetailEvent.User.ShowDialogs) }) {
      Icon(painterResource(R.drawable.vector_mail), null)
    }
    IconButton(onClick = { onEvent(ContentDetailEvent.User.ShowSettings) }) {
      Icon(painterResource(R.drawable.vector_settings), null)
    }
  } else {
    if (hasComments)
      IconButton(onClick = { onEvent(ContentDetailEvent.ShowComments) }) {
        Icon(painterResource(R.drawable.vector_comment), null)
      }
    // The friend button needs a stored token, so it is hidden when no one is signed in; its icon
    // follows the current inFriends value.
    if (Preferences.token != null && Preferences.userId != user.id)
      IconButton(onClick = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) }) {
        Icon(
          painterResource(
            if (user.inFriends) R.drawable.vector_remove_friend else R.drawable.vector_add_friend
          ),
          null
        )
      }
    IconButton(onClick = { onEvent(ContentDetailEvent.User.ShowDialogs) }) {
      Icon(painterResource(R.drawable.vector_mail), null)
    }
  }
}

@Composable
private fun DialogUserDialogs(
  onDismiss: () -> Unit,
  visible: Boolean,
  onNavigate: (Screen) -> Unit,
  nickname: String? = null,
  userId: Long? = null
) {
  // Offsets of { it } use the full width, so the panel slides in from the right edge and leaves
  // the same way.
  AnimatedVisibility(
    visible = visible,
    enter = slideInHorizontally(initialOffsetX = { it }),
    exit = slideOutHorizontally(targetOffsetX = { it })
  ) {
    // The view model lives in the ViewModelStoreOwner rather than in this animated content, so its
    // state survives closing and reopening the panel.
    val viewModel: UserMessagesViewModel = viewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val response by viewModel.response.collectAsStateWithLifecycle()
    val messages by viewModel.messages.collectAsStateWithLifecycle()

    // Keyed on Unit, the effect runs each time the panel's content enters composition; it opens a
    // conversation addressed as "@nickname" only when both the nickname and the id were given.
    LaunchedEffect(Unit) {
      if (nickname != null && userId != null) viewModel.createDialog(userId, "@$nickname")
    }

    // Inside an open conversation reached from the list, return to the list instead of closing
    BackHandler(visible) {
      if (state.dialogId != null && userId == null) viewModel.showDialogs()
      else onDismiss()
    }

    Scaffold(
      topBar = {
        TopAppBar(
          title = {
            Text(
              text = state.dialogId ?: stringResource(R.string.text_dialogs),
              overflow = TextOverflow.Ellipsis,
              maxLines = 1
            )
          },
          navigationIcon = {
            NavigationIcon {
              // Follows the same rule as the back handler: when the panel was opened for another
              // user, userId is set and the button always closes the panel.
              if (state.dialogId != null && userId == null) viewModel.showDialogs()
              else onDismiss()
            }
          },
        )
      }
    ) { values ->
      Crossfade(
        targetState = state.dialogId
      ) { dialogId ->
        if (dialogId == null)
          // Crossfade redraws when dialogId changes, fading between the list (null) and the open
          // conversation (non-null).
          AllUserDialogs(
            response,
            viewModel::showDialogs,
            viewModel::showDialog,
            viewModel::showDialogDelete,
            values
          )
        else
          UserDialog(
            messages,
            state,
            values,
            viewModel::loadMessages,
            viewModel::onTextChange,
            viewModel::submitMessage,
            onNavigate
          )
      }
    }

    // Confirm calls deleteDialog with no argument, so the view model deletes the target it stored;
    // toDeleteId is used only to fill the confirmation text.
    if (state.showDialogDelete) {
      DialogRemoveUserDialog(
        state.toDeleteId ?: "",
        viewModel::showDialogDelete,
        viewModel::deleteDialog
      )
    }
  }
}

/**
 * Shows a single conversation from the view model's messages response; retry reloads the messages,
 * and the text field and send button are bound to state.text.
 */
@Composable
private fun UserDialog(
  response: Response<List<Dialog>, Throwable>,
  state: UserMessagesState,
  values: PaddingValues,
  onRetry: () -> Unit,
  onValueChange: (String) -> Unit,
  onSend: () -> Unit,
  onNavigate: (Screen) -> Unit,
) {
  when (response) {
    Response.Loading -> LoadingScreen()
    is Response.Error -> ErrorScreen(onRetry)
    is Response.Success ->
      Column(
        modifier = Modifier.imePadding()
      ) {
        // weight(1f) gives the list all the height the input row does not use, and reverseLayout
        // draws the first element at the bottom, where the list starts scrolled.
        LazyColumn(
          modifier = Modifier.weight(1f),
          contentPadding = values,
          reverseLayout = true,
          verticalArrangement = Arrangement.Top
        ) {
          items(response.data) { message ->
            UserMessage(message, onNavigate)
          }
        }
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Spacer(modifier = Modifier.width(8.dp))
          // maxLines = 1 keeps the field to one line, so the input row does not grow while typing.
          OutlinedTextField(
            modifier = Modifier.weight(1f),
            value = state.text,
            onValueChange = onValueChange,
            placeholder = { Text(text = stringResource(R.string.hint_message)) },
            maxLines = 1
          )
          // Send is disabled while state.text is empty, so an empty message cannot be submitted
          // from this button.
          IconButton(onClick = onSend, enabled = state.text.isNotEmpty()) {
            Icon(painterResource(R.drawable.vector_send), null)
          }
        }
      }

    else -> {}
  }
}

/**
 * Lists the conversations from the view model's response; onOpen receives the id and name used to
 * open a conversation, and onDelete receives the value to confirm deletion for.
 */
@Composable
private fun AllUserDialogs(
  response: Response<List<Dialog>, Throwable>,
  onRetry: () -> Unit,
  onOpen: (Long, String) -> Unit,
  onDelete: (String) -> Unit,
  values: PaddingValues
) {
  when (response) {
    Response.Loading -> LoadingScreen()
    is Response.Error -> ErrorScreen(onRetry)
    is Response.Success ->
      LazyColumn(
        contentPadding = values
      ) {
        items(response.data) { dialog ->
          UserDialogItem(dialog, onDelete, onOpen)
        }
      }

    else -> {}
  }
}

@Composable
private fun DialogRemoveUserDialog(
  text: String,
  onDismiss: () -> Unit,
  onConfirm: () -> Unit
) {
  // Dismissing outside the dialog and pressing cancel both call showDialogDelete, the same handler
  // the list passes when a conversation is chosen for deletion.
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = { TextButton(onClick = onConfirm) { Text(text = stringResource(R.string.action_delete)) } },
    dismissButton = { TextButton(onClick = onDismiss) { Text(text = stringResource(R.string.action_cancel)) } },
    text = { Text(text = stringResource(R.string.text_sure_to_delete_dialog, text), style = MaterialTheme.typography.bodyLarge) }
  )
}

@Composable
private fun DialogToggleFriend(
  inFriends: Boolean,
  onEvent: (ContentDetailEvent) -> Unit
) {
  // Dismissing and the "no" button both send ShowDialogToggleFriend, the event the top bar uses to
  // open this dialog; "yes" sends ToggleFriend, and the title and text both follow inFriends.
  AlertDialog(
    onDismissRequest = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) },
    confirmButton = { TextButton(onClick = { onEvent(ContentDetailEvent.User.ToggleFriend) }) { Text(text = stringResource(R.string.action_yes)) } },
    dismissButton = { TextButton(onClick = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) }) { Text(text = stringResource(R.string.action_no)) } },
    title = { Text(text = stringResource(if (inFriends) R.string.text_remove_friend else R.string.text_add_friend)) },
    text = { Text(text = stringResource(if (inFriends) R.string.text_confirm_remove_friend else R.string.text_confirm_add_friend), style = MaterialTheme.typography.bodyLarge) }
  )
}
