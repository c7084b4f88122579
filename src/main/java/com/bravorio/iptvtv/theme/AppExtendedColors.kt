package com.bravorio.iptvtv.theme

import androidx.compose.ui.graphics.Color

/**
 * Theme colors that the Material color scheme doesn't carry directly.
 *
 * - [vividAccent]: the accent color, [Primary50Accent] by default.
 * - [tunedIndicator]: the tuned-channel indicator, [Primary60] by default.
 * - [surfaceContainerLow]/[surfaceContainer]/[surfaceContainerHigh]/[surfaceContainerHighest]:
 *   the tonal surface containers.
 * - [selectedSurface]: the background of a selected row, [ScreenColors.selectedSurface] by default.
 * - [trueBlack]: opaque black, [SurfaceTrueBlack] by default.
 */
internal data class AppExtendedColors(
    val vividAccent: Color = Primary50Accent,
    val tunedIndicator: Color = Primary60,
    val surfaceContainerLow: Color = SurfaceContainerLow,
    val surfaceContainer: Color = SurfaceContainer,
    val surfaceContainerHigh: Color = SurfaceContainerHigh,
    val surfaceContainerHighest: Color = SurfaceContainerHighest,
    val selectedSurface: Color = ScreenColors.selectedSurface,
    val trueBlack: Color = SurfaceTrueBlack,
)
