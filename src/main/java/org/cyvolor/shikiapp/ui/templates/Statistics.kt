package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.models.ui.Statistics as Stats

/** One bar per entry: its length is the entry's share of the total (StatusesMeasurePolicy). */
@Composable
private fun StatBars(stats: Stats) {
    val density = LocalDensity.current
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        stats.stats.forEach { (label, value) ->
            val policy = remember(value, stats.total) {
                with(density) {
                    StatusesMeasurePolicy(
                        value, stats.total.coerceAtLeast(1), 56.dp.roundToPx(), 8.dp.roundToPx(), 24.dp.roundToPx()
                    )
                }
            }
            Layout(
                {
                    Box(Modifier.height(24.dp).background(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.extraSmall))
                    Text(label.asString(), style = MaterialTheme.typography.labelMedium)
                    Text(value, style = MaterialTheme.typography.labelMedium)
                },
                Modifier.fillMaxWidth(), policy
            )
        }
    }
}

/** Scores (first) and list statuses (second) of a title, full screen. */
@Composable
fun Statistics(stats: Pair<Stats?, Stats?>, visible: Boolean, hide: () -> Unit) =
    Overlay(visible, stringResource(R.string.text_statistics), hide) { padding ->
        Column(
            Modifier.padding(padding).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            stats.first?.let { ParagraphTitle(stringResource(R.string.text_scores)); StatBars(it) }
            stats.second?.let { ParagraphTitle(stringResource(R.string.text_in_lists)); StatBars(it) }
        }
    }

/** A user's anime and manga list statuses; each header opens that rate list. */
@Composable
fun Statistics(userId: Long, stats: Pair<Stats, Stats>, onNavigate: (Screen) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(LinkedType.ANIME to stats.first, LinkedType.MANGA to stats.second).forEach { (type, it) ->
            SectionHeader(stringResource(type.title)) { onNavigate(Screen.UserRates(userId, type)) }
            StatBars(it)
        }
    }
}
