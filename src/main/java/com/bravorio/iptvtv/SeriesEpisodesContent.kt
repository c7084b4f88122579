/*
 * Renders the episode list for the current series screen; clicking an episode sets screenState to
 * NowPlaying, with returnTo pointing back to this screen.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun SeriesEpisodesContent(
    currentScreen: Screen,
    episodesState: MutableState<LoadState<SeriesDetails>>,
    screenState: MutableState<Screen>,
) {
        // Callers must pass a Screen.SeriesEpisodes, because any other screen makes this cast
        // throw.
        val series = (currentScreen as Screen.SeriesEpisodes).series
        // remember(currentScreen) keeps one click handler for each screen value.
        SeriesEpisodesScreen(
            series.name, series.cover, episodesState.value,
            onEpisodeClick = remember(currentScreen) {
                { episode: SeriesEpisode ->
                    screenState.value = Screen.NowPlaying(
                        PlayableItem.Episode(episode, series.name, series.cover),
                        returnTo = currentScreen
                    )
                }
            },
        )
}
