/*
 * Renders the favorites guide embedded beside a playing live channel, using hoisted state and
 * callbacks passed in by the caller. Each invocation reads the current favorites, EPG windows and
 * default channel. Every navigation action works by replacing screenDelegate's value with a new
 * NowPlaying screen that keeps the current screen's returnTo.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The embedded favorites guide (FavoritesScreen) shown while a live channel is playing.
 */
class FavoritesLiveContent(
    private val item: PlayableItem,
    private val api: XtreamApi,
    private val toggleFavorite: (LiveChannel) -> Unit,
    private val onSetDefault: (LiveChannel) -> Unit,
    private val guideRecording: GuideRecordingBridge,
    private val currentScreen: Screen,
    // hoisted state delegates:
    private val favorites: MutableState<List<LiveChannel>>,
    private val epgWindows: MutableState<Map<Int, List<EpgProgram>>>,
    private val defaultStreamId: MutableState<Int?>,
    private val screenDelegate: MutableState<Screen>,
) {
    /**
     * Reading each MutableState's value here, during composition, makes the guide recompose when
     * the favorites, EPG windows or default channel change.
     */
    @Composable
    operator fun invoke() {
        // Any other kind of item renders nothing; this check also smart-casts item, so
        // item.channel can mark the selected row.
        if (item is PlayableItem.Live) {
            // Recording, channel selection and fullscreen each cast currentScreen to
            // Screen.NowPlaying, so these callbacks assume that screen is showing. Recording also
            // sets pendingMinutes on the bridge before it switches channels.
            FavoritesScreen(
                favorites = favorites.value,
                epgWindows = epgWindows.value,
                defaultStreamId = defaultStreamId.value,
                liveStreamUrl = { api.liveStreamUrl(it) },
                onBack = { },
                onToggleFavorite = toggleFavorite,
                onSetDefault = onSetDefault,
                mode = GuideMode.Embedded,
                guideRecording = guideRecording,
                onRecordChannel = { channel, minutes ->
                    guideRecording.pendingMinutes = minutes
                    screenDelegate.value = Screen.NowPlaying(
                        PlayableItem.Live(channel),
                        (currentScreen as Screen.NowPlaying).returnTo,
                        PlayerViewMode.ReducedWithGuide,
                    )
                },
                selectedChannel = item.channel,
                onChannelSelect = { channel ->
                    screenDelegate.value = Screen.NowPlaying(
                        PlayableItem.Live(channel),
                        (currentScreen as Screen.NowPlaying).returnTo,
                        PlayerViewMode.ReducedWithGuide,
                    )
                },
                onFullscreen = {
                    screenDelegate.value = Screen.NowPlaying(
                        item,
                        (currentScreen as Screen.NowPlaying).returnTo,
                        PlayerViewMode.Fullscreen,
                    )
                },
            )
        }
    }
}
