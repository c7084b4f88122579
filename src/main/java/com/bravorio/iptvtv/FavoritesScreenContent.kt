package com.bravorio.iptvtv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/**
 * Renders the Favorites screen. The EPG windows, the default channel and the favourites
 * list are read from state, and the actions come in by parameter.
 */
@Composable
fun FavoritesScreenContent(
    api: XtreamApi,
    toggleFavorite: (LiveChannel) -> Unit,
    onSetDefault: (LiveChannel) -> Unit,
    favoritesState: MutableState<List<LiveChannel>>,
    epgWindowsState: MutableState<Map<Int, List<EpgProgram>>>,
    defaultStreamIdState: MutableState<Int?>,
    screenState: MutableState<Screen>,
    guideRecording: GuideRecordingBridge,
) {
    // Reading through these delegates subscribes this composable to the three states, so any
    // change to them recomposes the screen.
    val favorites by favoritesState
    val epgWindows by epgWindowsState
    val defaultStreamId by defaultStreamIdState
    // Stream URL builder, rebuilt only when the API instance changes.
    val buildStreamUrl = remember(api) {
        { streamId: Int -> api.liveStreamUrl(streamId) }
    }

    // Opens the channel in the player, returning to Favorites.
    val openNowPlaying = remember {
        { channel: LiveChannel -> screenState.value = Screen.NowPlaying(PlayableItem.Live(channel), Screen.Favorites); Unit }
    }
    // Opens the channel in the reduced player with the guide, seeding the pending
    // recording minutes first.
    val openNowPlayingForGrid = remember {
        { channel: LiveChannel, seedMinutes: Int ->
            guideRecording.pendingMinutes = seedMinutes
            // The pending minutes are set before the screen switch, so they are already in place
            // when the player screen reads them.
            screenState.value =
                Screen.NowPlaying(PlayableItem.Live(channel), Screen.Favorites, PlayerViewMode.ReducedWithGuide)
            Unit
        }
    }

    // The unkeyed remember blocks above keep the screenState and guideRecording from the first
    // composition.
    FavoritesScreen(
        favorites = favorites,
        epgWindows = epgWindows,
        defaultStreamId = defaultStreamId,
        liveStreamUrl = buildStreamUrl,
        onChannelSelect = openNowPlaying,
        onToggleFavorite = toggleFavorite,
        onSetDefault = onSetDefault,
        onRecordChannel = openNowPlayingForGrid,
    )
}
