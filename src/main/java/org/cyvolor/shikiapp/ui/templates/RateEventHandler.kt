/*
 * Wraps a UserRateViewModel as a (RateEvent) -> Unit function that forwards each event to its
 * onEvent method.
 */
package org.cyvolor.shikiapp.ui.templates

import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel

internal class RateEventHandler(private val receiver: UserRateViewModel) : (RateEvent) -> Unit {
  override operator fun invoke(event: RateEvent) = receiver.onEvent(event)
}
