package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * Each lambda here is a single shared instance that captures nothing, so the settings list reuses
 * the same object on every recomposition instead of building a new one.
 */
internal object SettingsScreenComposableSingletons {

    internal val lambda_1: @Composable LazyItemScope.() -> Unit = { SettingsScreenLambda1() }

    internal val lambda_2: @Composable LazyItemScope.() -> Unit = { SettingsScreenLambda2() }

    internal val lambda_3: @Composable LazyItemScope.() -> Unit = { SettingsScreenLambda3() }

    internal val lambda_4: @Composable LazyItemScope.() -> Unit = { SettingsScreenLambda4() }

    internal val lambda_5: @Composable LazyItemScope.() -> Unit = { SectionDivider() }

    /**
     * Header text is hard-coded, not loaded from resources.
     */
    internal val lambda_6: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "App Update",
            color = MaterialTheme.colorScheme.onSurface,
            style = sectionHeaderStyle()
        )
    }

    internal val lambda_7: @Composable LazyItemScope.() -> Unit = { SectionDivider() }

    internal val lambda_8: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Error Log",
            color = MaterialTheme.colorScheme.onSurface,
            style = sectionHeaderStyle()
        )
    }
}
