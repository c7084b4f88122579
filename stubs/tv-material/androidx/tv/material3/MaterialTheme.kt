// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no registry here serves.
// Only the members this app calls; it hands on to androidx.compose.material3.
package androidx.tv.material3

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The colour roles the app reads from [MaterialTheme.colorScheme]. Built with [darkColorScheme]. */
@Immutable
class ColorScheme internal constructor(
    val primary: Color,
    val onPrimary: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val onSurface: Color,
    val surfaceVariant: Color,
    val onSurfaceVariant: Color,
    val error: Color,
    val border: Color,
)

/**
 * Every role must be given here, whereas tv-material's darkColorScheme has defaults for all its
 * parameters and many more roles than these ten.
 */
fun darkColorScheme(
    primary: Color,
    onPrimary: Color,
    background: Color,
    onBackground: Color,
    surface: Color,
    onSurface: Color,
    surfaceVariant: Color,
    onSurfaceVariant: Color,
    error: Color,
    border: Color,
): ColorScheme = ColorScheme(
    primary, onPrimary, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, error, border,
)

// Outside any MaterialTheme the roles come from material3's own dark scheme.
private val LocalColorScheme = staticCompositionLocalOf {
    androidx.compose.material3.darkColorScheme().run {
        ColorScheme(primary, onPrimary, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, error, outline)
    }
}

/**
 * Provides [colorScheme] and [typography] to [content]. The same roles go to a material3 theme
 * underneath, so material3 parts (Switch, Text's default style) match, and the default content
 * colour is [ColorScheme.onSurface].
 */
@Composable
fun MaterialTheme(
    colorScheme: ColorScheme,
    typography: Typography = Typography(),
    content: @Composable () -> Unit,
) {
    // Unlike tv-material's MaterialTheme, this also installs a material3 theme and uses
    // material3's Typography and LocalContentColor rather than tv-material's own.
    androidx.compose.material3.MaterialTheme(
        colorScheme = androidx.compose.material3.darkColorScheme(
            primary = colorScheme.primary,
            onPrimary = colorScheme.onPrimary,
            background = colorScheme.background,
            onBackground = colorScheme.onBackground,
            surface = colorScheme.surface,
            onSurface = colorScheme.onSurface,
            surfaceVariant = colorScheme.surfaceVariant,
            onSurfaceVariant = colorScheme.onSurfaceVariant,
            error = colorScheme.error,
            outline = colorScheme.border,
        ),
        typography = typography,
    ) {
        CompositionLocalProvider(
            LocalColorScheme provides colorScheme,
            LocalContentColor provides colorScheme.onSurface,
            content = content,
        )
    }
}

object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = LocalColorScheme.current

    val typography: Typography
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.typography
}
