/*
 * Two full-screen placeholders for content that is not ready. One centres a loading message, and
 * the other shows an error with a Retry card that takes focus when it first appears.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bravorio.iptvtv.theme.appCardBorder
import com.bravorio.iptvtv.theme.appCardGlow
import com.bravorio.iptvtv.theme.appRowCardColors
import com.bravorio.iptvtv.theme.appRowCardScale

/** A centred [message] while something loads. */
@Composable
fun LoadingPanel(message: String) {
    // fillMaxSize makes the centring relative to all the space the parent gives.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
    }
}

/** A failed load: its [message] and a focused Retry button that calls [onRetry]. */
@Composable
fun ErrorPanel(message: String, onRetry: () -> Unit) {
    // remember keeps the same requester across recompositions, so the focus request refers to the
    // card that is actually attached.
    val retryFocus = remember { FocusRequester() }
    // Keyed on Unit, the request runs once when the panel enters composition, after the card's
    // focusRequester modifier is in place. It runs again only if the panel leaves composition and
    // comes back.
    LaunchedEffect(Unit) { retryFocus.requestFocus() }
    Column(
        modifier = Modifier.fillMaxSize().padding(48.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyLarge)
        Card(
            onClick = onRetry,
            modifier = Modifier.focusRequester(retryFocus),
            colors = appRowCardColors(),
            scale = appRowCardScale(),
            border = appCardBorder(RoundedCornerShape(8.dp)),
            glow = appCardGlow(),
        ) {
            // The padding sets the card's size around the label.
            Text("Retry", modifier = Modifier.padding(horizontal = 28.dp, vertical = 12.dp))
        }
    }
}
