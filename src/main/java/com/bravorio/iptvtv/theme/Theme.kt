package com.bravorio.iptvtv.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

/** The app's dark scheme, every role taken from the tonal palette. */
private val DarkColorScheme = darkColorScheme(
    primary = Primary80,
    onPrimary = Primary20,
    background = Surface,
    onBackground = OnSurface,
    surface = SurfaceContainer,
    onSurface = OnSurface,
    surfaceVariant = SurfaceContainerHighest,
    onSurfaceVariant = OnSurfaceVariant,
    error = Error,
    border = Outline,
)

/** The [AppExtendedColors] of the enclosing [IptvTvTheme]. */
internal val LocalAppColors = staticCompositionLocalOf { AppExtendedColors() }

/**
 * The app's theme: the dark palette as the tv Material scheme, plus [LocalAppColors] for the
 * colours the scheme doesn't carry.
 */
@Composable
fun IptvTvTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAppColors provides AppExtendedColors()) {
        MaterialTheme(colorScheme = DarkColorScheme, content = content)
    }
}

/** Fixed brand colours, used where a colour marks a kind of content (movie, show, recording). */
internal object AppColors {
    val BrandPrimary = Primary40

    val Neon = Primary60

    /** The accent tone, the same as the default [AppExtendedColors.vividAccent]. */
    val Gold = Primary50Accent
}

/** Colours of screen furniture that the scheme has no role for. */
internal object ScreenColors {
    /** The 1 dp line between settings sections. */
    val sectionDivider = Outline

    /** The background of a selected row, such as the current rail entry. */
    val selectedSurface = Secondary20
}
