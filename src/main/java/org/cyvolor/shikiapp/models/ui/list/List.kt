package org.cyvolor.shikiapp.models.ui.list

import org.cyvolor.shikiapp.utils.ResourceText
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.Status

/** A linked entry (title, character, person, club, user): the id opens it. */
data class BasicContent(val id: String, val title: String, val poster: String)

/** A catalogue card; kind.linkedType tells whether it opens the anime or the manga screen. */
data class Content(
    val id: String,
    val title: String,
    val poster: String,
    val kind: Kind,
    val season: ResourceText,
    val score: String?,
    val status: Status
)

/**
 * One row of the dialog list, or one message of an open conversation: [id] is the message id,
 * [userId]/[nickname]/[avatar] the other user (list) or the sender (message), [mine] whether the
 * signed-in user wrote it.
 */
data class Dialog(
    val id: String,
    val userId: Long,
    val nickname: String,
    val avatar: String,
    val text: String,
    val date: String,
    val mine: Boolean = false
)
