/*
 * Shows one category's channels from a load state. Loading, error and empty states get a centred
 * message, and a non-empty list gets a header row followed by one ChannelRow per channel. When a
 * non-empty list arrives, an effect waits a frame and then moves focus to the first channel row,
 * so the remote lands on a channel rather than on the header. Favorite state, selection and
 * toggling are read from the caller and reported back to it through callbacks.
 */
package com.bravorio.iptvtv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/** The channels of one category, each a [ChannelRow]; Back runs [onBack]. */
@Composable
fun ChannelListScreen(
    categoryName: String,
    channels: LoadState<List<LiveChannel>>,
    isFavorite: (Int) -> Boolean,
    onChannelSelected: (LiveChannel) -> Unit,
    onToggleFavorite: (LiveChannel) -> Unit,
    onBack: () -> Unit,
) {
    // Registered in every load state, so Back leaves this screen even while the channels are still
    // loading.
    BackHandler(onBack = onBack)
    val firstItemFocus = remember { FocusRequester() }
    // As in CategoryListScreen: focus the first row when a non-empty list arrives, the only case
    // where the requester is attached.
    LaunchedEffect(channels) {
        // The effect is keyed on channels, so each new load state reruns it and a reload that
        // succeeds refocuses the first row. Loading, Error or an empty list leave focus where it
        // is.
        if (channels is LoadState.Success && channels.data.isNotEmpty()) {
            // Rows of a lazy list exist only once it is laid out, a frame after it is composed.
            withFrameNanos { }
            firstItemFocus.requestFocus()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        when (channels) {
            is LoadState.Loading -> CenteredMessage("Loading channels...")
            is LoadState.Error -> CenteredMessage("Could not load channels: ${channels.message}")
            is LoadState.Success -> if (channels.data.isEmpty()) {
                CenteredMessage("No channels in this category")
            } else {
                LazyColumn(
                    modifier = Modifier.padding(horizontal = 48.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The header is item 0 of the lazy list but is not focusable, so the requester
                    // goes on the first channel instead.
                    item {
                        Text(
                            categoryName,
                            style = MaterialTheme.typography.headlineSmall,
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.padding(bottom = 8.dp),
                        )
                    }
                    // index counts channels only, not the header, so index 0 is the first channel
                    // row. nowPlaying is always null in this list.
                    itemsIndexed(channels.data) { index, channel ->
                        ChannelRow(
                            channel,
                            isFavorite(channel.streamId),
                            { onChannelSelected(channel) },
                            { onToggleFavorite(channel) },
                            nowPlaying = null,
                            modifier = if (index == 0) Modifier.focusRequester(firstItemFocus) else Modifier,
                        )
                    }
                }
            }
        }
    }
}

/** A screen-wide message, as CategoryListScreen shows its loading, error and empty states. */
@Composable
internal fun CenteredMessage(text: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 48.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
