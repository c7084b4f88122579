package com.bravorio.iptvtv.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.CardBorder
import androidx.tv.material3.CardColors
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.CardGlow
import androidx.tv.material3.CardScale
import androidx.tv.material3.Glow
import androidx.tv.material3.MaterialTheme

/** Sizes shared by the focus indicators. */
internal object FocusDefaults {
    /** Width of the accent outline around a focused card or text field. */
    val outlineWidth = 2.dp
}

/** No border at rest; an accent outline of [FocusDefaults.outlineWidth] in [shape] when focused. */
@Composable
internal fun appCardBorder(shape: Shape): CardBorder = CardDefaults.border(
    focusedBorder = Border(
        border = BorderStroke(FocusDefaults.outlineWidth, LocalAppColors.current.vividAccent),
        shape = shape,
    ),
)

/** An accent glow under a focused card. */
@Composable
internal fun appCardGlow(): CardGlow = CardDefaults.glow(
    focusedGlow = Glow(elevationColor = LocalAppColors.current.vividAccent, elevation = 8.dp),
)

/** Focus growth of small cards such as buttons. */
@Composable
internal fun appCardScale(): CardScale = CardDefaults.scale(focusedScale = 1.05f)

/** Container and content colours of a full-width row: the fill lightens on focus. */
@Composable
internal fun appRowCardColors(): CardColors {
    val colors = LocalAppColors.current
    return CardDefaults.colors(
        containerColor = colors.surfaceContainer,
        contentColor = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor = colors.surfaceContainerHigh,
        focusedContentColor = MaterialTheme.colorScheme.onSurface,
    )
}

/** Focus growth of full-width rows, kept small so a row stays inside its list. */
@Composable
internal fun appRowCardScale(): CardScale = CardDefaults.scale(focusedScale = 1.02f)
