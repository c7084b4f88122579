/*
 * Defines a closed set of screen states: objects are screens with no data, data classes carry
 * their content, and NowPlaying and SeriesEpisodes nest another Screen as returnTo.
 */
package com.bravorio.iptvtv

sealed class Screen {
    data object Categories : Screen()
    data class Channels(val category: LiveCategory) : Screen()
    /**
     * When no viewMode is passed, it defaults to Fullscreen.
     */
    data class NowPlaying(
        val item: PlayableItem,
        val returnTo: Screen,
        val viewMode: PlayerViewMode = PlayerViewMode.Fullscreen,
    ) : Screen()
    data class SeriesEpisodes(val series: SeriesShow, val returnTo: Screen) : Screen()
    data object Favorites : Screen()
    data object Help : Screen()
    data object MyVod : Screen()
    data object Search : Screen()
    data object Settings : Screen()
}
