/*
 * Holds prebuilt composable lambdas with a LazyItemScope receiver that draw the fixed headers,
 * dividers and hint of a lazy settings list. Because they are vals in an object, each use gets the
 * same lambda instance rather than a new one per recomposition.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

internal object SettingsScreenComposableSingletons {

    internal val providerHeader: @Composable LazyItemScope.() -> Unit = { ProviderHeader() }

    internal val providerDivider: @Composable LazyItemScope.() -> Unit = { SectionDivider() }

    internal val recordingHeader: @Composable LazyItemScope.() -> Unit = { RecordingHeader() }

    internal val recordingHint: @Composable LazyItemScope.() -> Unit = { RecordingHint() }

    internal val updateDivider: @Composable LazyItemScope.() -> Unit = { SectionDivider() }

    /**
     * Unlike the provider and recording headers, this title is drawn inline with the theme's
     * onSurface color and the shared sectionHeaderStyle.
     */
    internal val updateHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "App Update",
            color = MaterialTheme.colorScheme.onSurface,
            style = sectionHeaderStyle()
        )
    }

    internal val errorLogDivider: @Composable LazyItemScope.() -> Unit = { SectionDivider() }

    internal val errorLogHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Error Log",
            color = MaterialTheme.colorScheme.onSurface,
            style = sectionHeaderStyle()
        )
    }
}
