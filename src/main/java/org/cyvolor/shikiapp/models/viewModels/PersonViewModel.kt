/*
 * Loads one person by route id and maps the data model to the UI Person in one pass. The favourite
 * kind and flag are taken from the person's flags in a fixed order. Works become related items
 * grouped by linked type, and characters from all roles are merged without duplicates. Events go
 * through the base handler first, and favourite toggles send the kind carried by the event.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.PersonState
import org.cyvolor.shikiapp.models.ui.Person
import org.cyvolor.shikiapp.models.ui.mappers.toBasicContent
import org.cyvolor.shikiapp.models.ui.mappers.toRelated
import org.cyvolor.shikiapp.network.client.Network
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.convertDate
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.models.data.Person as PersonData

/**
 * State holds sheet and list flags toggled by events, while the data comes from a single person
 * request.
 */
class PersonViewModel(saved: SavedStateHandle) : ContentDetailViewModel<Person, PersonState>() {
    private val id = saved.toRoute<Screen.Person>().id

    override fun initState() = PersonState()

    override fun loadData() {
        viewModelScope.launch {
            emit(Response.Loading)
            try {
                // A single request. toUi then uses the person's topic id for the comments.
                val person = Network.people.getPerson(id)
                emit(Response.Success(person.toUi()))
            } catch (e: Throwable) {
                emit(Response.Error(e))
            }
        }
    }

    override fun onEvent(event: ContentDetailEvent) {
        super.onEvent(event)
        when (event) {
            ContentDetailEvent.ShowSheet -> updateState { it.copy(showSheet = !it.showSheet) }
            ContentDetailEvent.ShowComments -> updateState { it.copy(showComments = !it.showComments) }
            ContentDetailEvent.Media.ShowCharacters -> updateState { it.copy(showCharacters = !it.showCharacters) }
            // ToggleFavourite below always sends LinkedType.PERSON together with the kind the
            // event carries.
            ContentDetailEvent.Person.ShowWorks -> updateState { it.copy(showWorks = !it.showWorks) }
            is ContentDetailEvent.Person.ToggleFavourite ->
                toggleFavourite(id, LinkedType.PERSON, event.favoured, event.kind)

            else -> Unit
        }
    }

    /**
     * The favourite kind is the person's first of seyu, mangaka, producer (else "person"); works
     * carry the person's roles as their relation text.
     */
    private fun PersonData.toUi(): Person {
        // Example: a person who is both mangaka and producer gets "mangaka" and mangakaFavoured,
        // since mangaka is checked before producer.
        val (kind, favoured) = when {
            seyu -> "seyu" to seyuFavoured
            mangaka -> "mangaka" to mangakaFavoured
            producer -> "producer" to producerFavoured
            else -> "person" to personFavoured
        }
        // A work with neither anime nor manga is dropped. The work's role is copied onto the title
        // before toRelated.
        val related = works.mapNotNull { (it.anime ?: it.manga)?.copy(role = it.role)?.toRelated() }
        // Birth and death dates stay null when absent. grouppedRoles keeps only groups with at
        // least two entries. A character shared by several roles appears once, with the first by
        // id kept.
        return Person(
            id = id,
            url = url,
            image = image.original.orEmpty(),
            russian = russian,
            english = name,
            japanese = japanese,
            jobTitle = jobTitle,
            birthday = birthOn?.let { convertDate(it, false) },
            deathday = deceasedOn?.let { convertDate(it, false) },
            website = website,
            personKind = kind,
            isPersonFavoured = favoured,
            grouppedRoles = grouppedRoles.filter { it.size >= 2 },
            relatedList = related,
            relatedMap = related.groupBy { it.kind.linkedType },
            characters = roles.flatMap { it.characters }.distinctBy { it.id }.map { it.toBasicContent() },
            comments = getComments(topicId)
        )
    }
}
