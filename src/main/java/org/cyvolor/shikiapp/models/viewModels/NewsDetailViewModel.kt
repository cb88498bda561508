/*
 * Loads one news topic by its route id and maps it into a NewsDetail, using empty strings or 0
 * where the topic has no linked item or author. Only comment and image events change state, and
 * onEvent here does not call the base handler.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.NewsDetailState
import org.cyvolor.shikiapp.models.ui.NewsDetail
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.convertDate
import org.cyvolor.shikiapp.utils.fromHtml
import org.cyvolor.shikiapp.utils.navigation.Screen

/** One news topic (Screen.News) with its comments. */
class NewsDetailViewModel(saved: SavedStateHandle) : ContentDetailViewModel<NewsDetail, NewsDetailState>() {
    /**
     * The route id is the topic id, and comments are fetched with topic.id from the response.
     */
    private val id = saved.toRoute<Screen.News>().id

    override fun initState() = NewsDetailState()

    override fun loadData() {
        viewModelScope.launch {
            emit(Response.Loading)
            try {
                val topic = Network.topics.getTopic(id)
                // A topic without a user gets user id 0 and an empty nickname and image. A topic
                // without a linked item gets an empty poster.
                emit(
                    Response.Success(
                        NewsDetail(
                            id = topic.id,
                            title = topic.topicTitle,
                            poster = topic.linked?.image?.original.orEmpty(),
                            date = convertDate(topic.createdAt, true),
                            userId = topic.user?.id ?: 0L,
                            userNickname = topic.user?.nickname.orEmpty(),
                            userImage = topic.user?.image?.x160.orEmpty(),
                            newsBody = topic.htmlBody.fromHtml(),
                            videos = topic.video,
                            images = topic.imageUrls,
                            commentsCount = topic.commentsCount,
                            comments = getComments(topic.id)
                        )
                    )
                )
            } catch (e: Throwable) {
                emit(Response.Error(e))
            }
        }
    }

    /** SetImage picks an image and shows the dialog (the dialog's swipes send it too); ShowImage toggles it. */
    override fun onEvent(event: ContentDetailEvent) {
        // super.onEvent is not called, so only the three events below change anything. All others
        // are ignored.
        when (event) {
            ContentDetailEvent.ShowComments -> updateState { it.copy(showComments = !it.showComments) }
            is ContentDetailEvent.Media.SetImage -> updateState { it.copy(image = event.index, showImage = true) }
            is ContentDetailEvent.Media.ShowImage -> updateState {
                // A null index keeps the current image, so closing remembers the picked one.
                // Example: with image 2 open, ShowImage(null) keeps image 2 and sets showImage
                // false.
                it.copy(image = event.index ?: it.image, showImage = !it.showImage)
            }

            else -> Unit
        }
    }
}
