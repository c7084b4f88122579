/*
 * Shows the settings form filled with the current credentials. Saving stores them through prefs,
 * updates the hoisted credentials state and moves to Favorites. The update button is passed on to
 * onUpdateClick.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The Settings screen (SettingsScreen): saving stores the credentials and returns to Favorites.
 */
class SettingsContent(
    private val prefs: ProviderPrefs,
    private val onUpdateClick: () -> Unit,
    // hoisted state delegates:
    private val credentialsDelegate: MutableState<ProviderCredentials>,
    private val screenDelegate: MutableState<Screen>,
    private val availableUpdateDelegate: MutableState<UpdateInfo?>,
) {
    @Composable
    operator fun invoke() {
        // This value is read during composition, so a credentials change recomposes the form with
        // new initial values.
        val currentCredentials = credentialsDelegate.value
        SettingsScreen(
            initial = currentCredentials,
            onSave = { creds ->
                prefs.save(creds)
                credentialsDelegate.value = creds
                screenDelegate.value = Screen.Favorites
            },
            info = availableUpdateDelegate.value,
            onUpdate = onUpdateClick,
        )
    }
}
