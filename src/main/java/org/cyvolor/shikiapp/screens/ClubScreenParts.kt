/*
 * Gives names to members of ComposableSingletons.ClubScreen so club code calls a named composable
 * instead of the shared lambda. Several names resolve to the same lambda, so changing one of those
 * lambdas changes every name that uses it.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

// ClubScreen's titles, icons and list items: each shows one ComposableSingletons.ClubScreen lambda.
private val club = ComposableSingletons.ClubScreen

/**
 * Shows emptyContent, so the title slot is filled but draws nothing; ClubListHeadline below uses
 * the same lambda.
 */
@Composable internal fun ClubViewTitle() = club.emptyContent()
@Composable internal fun CommentsIcon() = club.commentsIcon()
@Composable internal fun MoreIcon() = club.moreVertIcon()
@Composable internal fun ClubListHeadline() = club.emptyContent()
/**
 * The divider lambda takes a LazyItemScope receiver, so `this` is passed on explicitly;
 * ClubMenuDivider draws the same divider.
 */
@Composable internal fun LazyItemScope.ClubSpacer() = club.itemDivider(this)
@Composable internal fun LazyItemScope.ClubMenuDivider() = club.itemDivider(this)
@Composable internal fun ClubMenuChipTrailingIcon() = club.arrowRightIcon()
@Composable internal fun MembersTitle() = club.membersText()
/**
 * ContentLoadingItem reuses this grid loading lambda, so both grids show the same placeholder.
 */
@Composable internal fun LazyGridItemScope.GridLoadingItem() = club.gridLoadingItem(this)
@Composable internal fun ContentActionIcon() = club.arrowBackIcon()
@Composable internal fun LazyGridItemScope.ContentLoadingItem() = club.gridLoadingItem(this)
@Composable internal fun ImagesTitle() = club.picturesText()
/**
 * The staggered grid has its own item scope type, so it needs its own loading lambda.
 */
@Composable internal fun LazyStaggeredGridItemScope.ImagesLoadingItem() = club.staggeredLoadingItem(this)
@Composable internal fun ClubsTitle() = club.clubsText()
/**
 * Same text lambda as ClubsTitle, so both titles always read alike.
 */
@Composable internal fun ShowClubsTitle() = club.clubsText()
@Composable internal fun ShowClubsIcon() = club.clubsIcon()
@Composable internal fun LeaveClubTitle() = club.leaveClubText()
@Composable internal fun LeaveClubIcon() = club.closeIcon()
@Composable internal fun JoinClubTitle() = club.joinClubText()
@Composable internal fun JoinClubIcon() = club.doneIcon()
