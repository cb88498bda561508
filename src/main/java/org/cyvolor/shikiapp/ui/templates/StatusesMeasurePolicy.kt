/*
 * Lays out one status row from three children taken in fixed order: bar, title and value. The bar
 * width follows value's share of sum, but it never drops below minBarWidth or the title width plus
 * 4 dp. It is also capped so that maxStatusTextWidth and gap fit beside it. The title sits
 * right-aligned inside the bar's end and the value at the row's right edge, all centered
 * vertically in the tallest child's height.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.roundToInt

internal class StatusesMeasurePolicy(
    private val value: String,
    private val sum: Int,
    private val maxStatusTextWidth: Int,
    private val gap: Int,
    private val minBarWidth: Int
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Destructuring needs at least three measurables in bar, title, value order, and throws
        // with fewer.
        val (bar, titleMax, valueMeasurable) = measurables

        // The title is measured unconstrained so that its natural width sets a lower bound for the
        // bar.
        val titleMaxPlaceable = titleMax.measure(Constraints())

        val valuePlaceable =
            valueMeasurable.measure(
                Constraints(
                    maxWidth = constraints.maxWidth,
                    maxHeight = constraints.maxHeight,
                )
            )

        val titleDefaultWidth = titleMaxPlaceable.width + 4.dp.roundToPx()

        // For example, value "30" with sum 120 at a maxWidth of 400 px gives a ratio of 0.25 and a
        // progressWidth of 100.
        val widthRatio = value.toFloat() / sum
        val progressWidth = (widthRatio * constraints.maxWidth).roundToInt()

        val barWidth = (constraints.maxWidth - maxStatusTextWidth - gap)

        // coerceAtMost runs last, so the cap overrides both lower bounds. With maxWidth 400,
        // maxStatusTextWidth 60 and gap 8, the bar is at most 332 px.
        val resultBarWidth = max(
            minBarWidth,
            max(
                titleDefaultWidth,
                progressWidth
            )
        ).coerceAtMost(barWidth)

        val barPlaceable = bar.measure(
            Constraints(
                minWidth = resultBarWidth,
                maxWidth = resultBarWidth,
                maxHeight = constraints.maxHeight,
            )
        )

        val height = max(
            barPlaceable.height,
            max(
                valuePlaceable.height,
                titleMaxPlaceable.height
            )
        )

        return layout(constraints.maxWidth, height) {
            // Определение положения элементов.
            barPlaceable.placeRelative(
                x = 0,
                y = Alignment.CenterVertically.align(barPlaceable.height, height)
            )

            // Uses the same 4 dp inset that was added to titleDefaultWidth, so a bar at its
            // title-based minimum still holds the whole title.
            titleMaxPlaceable.placeRelative(
                x = resultBarWidth - titleMaxPlaceable.width - 4.dp.roundToPx(),
                y = Alignment.CenterVertically.align(titleMaxPlaceable.height, height)
            )

            valuePlaceable.placeRelative(
                x = constraints.maxWidth - valuePlaceable.width,
                y = Alignment.CenterVertically.align(valuePlaceable.height, height)
            )
        }
    }
}
