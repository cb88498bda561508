/*
 * Prebuilt composable lambdas for the club screens: icons, text labels, a divider and loading
 * placeholders. They are held as object properties, so every caller gets the same lambda instance
 * to pass as slot content. Icons that take a painter read drawables from resources, and the others
 * use material vector icons. Text labels look up their localized strings each time they are
 * composed.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.LoadingScreen

/**
 * Each property is created once, when ClubScreen is first accessed, and then shared by every
 * caller.
 */
object ComposableSingletons {
    object ClubScreen {
        /**
         * A null contentDescription marks the icon as decorative, so screen readers skip it and
         * any spoken label must come from the enclosing element.
         */
        val moreVertIcon: @Composable () -> Unit = { Icon(
            imageVector = Icons.Outlined.MoreVert,
            contentDescription = null
        )  }

        /**
         * painterResource loads the drawable from app resources during composition, unlike the
         * vector icons from the material icon set.
         */
        val clubsIcon: @Composable () -> Unit  = {
            Icon(
                painter = painterResource(R.drawable.vector_clubs),
                contentDescription = null
            )
        }

        val commentsIcon: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.vector_comments),
                contentDescription = null
            )
        }

        /**
         * The LazyItemScope receiver limits this to LazyColumn or LazyRow item content.
         */
        val itemDivider: @Composable LazyItemScope.() -> Unit = { HorizontalDivider() }

        /**
         * The AutoMirrored variant flips horizontally in right-to-left layouts, so the arrow
         * points in the reading direction.
         */
        val arrowRightIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                contentDescription = null
            )
        }
        /**
         * The LazyGridItemScope receiver means this can only be passed as item content of a lazy
         * grid, with 8.dp padding on every side.
         */
        val gridLoadingItem: @Composable LazyGridItemScope.() -> Unit = {
            LoadingScreen(Modifier.padding(8.dp))
        }

        /**
         * The body matches gridLoadingItem but needs its own property because staggered grid items
         * use a different receiver type.
         */
        val staggeredLoadingItem: @Composable LazyStaggeredGridItemScope.() -> Unit = {
            LoadingScreen(Modifier.padding(8.dp))
        }

        val arrowBackIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                contentDescription = null
            )
        }

        val closeIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = null
            )
        }

        val doneIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Done,
                contentDescription = null
            )
        }

        /**
         * stringResource is resolved during composition, so the label follows the current locale
         * and configuration.
         */
        val clubsText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_clubs)
            )
        }

        val membersText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_members)
            )
        }

        val picturesText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_pictures)
            )
        }

        val joinClubText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_join_club)
            )
        }

        val leaveClubText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_leave_club)
            )
        }

        // Content slot that renders nothing
        val emptyContent: @Composable () -> Unit = {}

    }
}
