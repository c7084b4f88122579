/*
 * Shows a fixed table of remote keys and their meanings under a section heading, one row per pair
 * in helpKeys, in list order.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/** The remote's keys that the app uses, and what each does. */
private val helpKeys = listOf(
    "OK" to "Open the focused item; in the guide, play the channel",
    "Hold OK" to "In a live channel, record it (choose how long); hold again to stop",
    "Left / Right" to "In the guide, move to the previous / next programme",
    "Channel up / down" to "In the player, switch to the next / previous favorite",
    "Guide" to "In the player, show the favorites guide beside the picture",
    "Back" to "Return to the screen you came from",
)

@Composable
fun HelpScreen() {
    // The column itself is focusable, so the D-pad has something to focus on a screen that has no
    // buttons.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 48.dp, vertical = 24.dp)
            .focusable(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Remote keys", style = sectionHeaderStyle(), color = MaterialTheme.colorScheme.onSurface)
        // Each pair is split into its key label and its meaning, and the list order is the display
        // order.
        helpKeys.forEach { (key, meaning) ->
            Row {
                // The fixed 200 dp width puts every meaning in one column, whatever the length of
                // the key label.
                Text(key, modifier = Modifier.width(200.dp), color = MaterialTheme.colorScheme.onSurface)
                Text(meaning, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
