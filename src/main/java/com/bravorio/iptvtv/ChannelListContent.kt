package com.bravorio.iptvtv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/**
 * Renders the channel list for the open category. Reads the channels from state and
 * wires up opening a channel and going back, while [isFavorite] and [toggleFavorite]
 * are passed through.
 */
@Composable
fun ChannelListContent(
    currentScreen: Screen,
    isFavorite: (Int) -> Boolean,
    toggleFavorite: (LiveChannel) -> Unit,
    channelsState: MutableState<LoadState<List<LiveChannel>>>,
    screenState: MutableState<Screen>,
) {
    // currentScreen must be Screen.Channels, or this cast throws during composition.
    val category = (currentScreen as Screen.Channels).category
    val channels by channelsState
    // The selection callback captures currentScreen, so it is remembered against it.
    ChannelListScreen(
        categoryName = category.categoryName,
        channels = channels,
        isFavorite = isFavorite,
        onChannelSelected = remember(currentScreen) { { channel: LiveChannel ->
            screenState.value = Screen.NowPlaying(PlayableItem.Live(channel), currentScreen)
        } },
        onToggleFavorite = toggleFavorite,
        onBack = remember { { screenState.value = Screen.Categories } },
    )
}
