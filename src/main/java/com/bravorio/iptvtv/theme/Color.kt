/*
 * Defines the app's fixed theme colors as opaque ARGB values, grouped into primary, secondary and
 * tertiary tones, surface and container shades, outlines and error colors. AppExtendedColors uses
 * several of these constants as its defaults, so changing one here also changes the matching
 * default there.
 */
package com.bravorio.iptvtv.theme

import androidx.compose.ui.graphics.Color

/** Tonal palette used by the app theme. */
internal val Primary10 = Color(0xFF0A290A)

internal val Primary20 = Color(0xFF0D590D)

internal val Primary30 = Color(0xFF0B8E0B)

internal val Primary40 = Color(0xFF0AC20A)

/**
 * Default for AppExtendedColors.vividAccent; Primary60 below is the default tunedIndicator, so
 * editing either shifts those defaults.
 */
internal val Primary50Accent = Color(0xFF06F906)

internal val Primary60 = Color(0xFF3DF53D)

internal val Primary70 = Color(0xFF71F471)

internal val Primary80 = Color(0xFFA6F2A6)

internal val Primary90 = Color(0xFFD7F4D7)

internal val Primary95 = Color(0xFFEDF7ED)

internal val Primary99 = Color(0xFFFCFDFC)

internal val Secondary20 = Color(0xFF293D29)

internal val Secondary80 = Color(0xFFC2D6C2)

internal val Secondary90 = Color(0xFFE0EBE0)

internal val Tertiary20 = Color(0xFF17464F)

internal val Tertiary80 = Color(0xFFB0DFE8)

/** Opaque black. */
internal val SurfaceTrueBlack = Color(0xFF000000)

/**
 * Separate from SurfaceTrueBlack, which is the default for AppExtendedColors.trueBlack.
 */
internal val Surface = Color(0xFF0E100E)

/** Tonal surface containers, from lowest to highest. */
internal val SurfaceContainerLow = Color(0xFF181B18)

internal val SurfaceContainer = Color(0xFF1D201D)

internal val SurfaceContainerHigh = Color(0xFF292E29)

internal val SurfaceContainerHighest = Color(0xFF353B35)

internal val OnSurface = Color(0xFFE4E7E4)

internal val OnSurfaceVariant = Color(0xFF939F93)

internal val Outline = Color(0xFF435643)

internal val OutlineVariant = Color(0xFF8DA58D)

internal val Error = Color(0xFFF2B8B5)

internal val OnError = Color(0xFF601410)

internal val ErrorContainer = Color(0xFF8C1D18)
