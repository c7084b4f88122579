package com.bravorio.iptvtv

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/** A series' seasons ("Season 1") with their episodes ("E2 · title"); OK on one runs [onEpisodeClick]. */
@Composable
fun SeriesEpisodesScreen(
    name: String,
    cover: String?,
    state: LoadState<SeriesDetails>,
    onEpisodeClick: (SeriesEpisode) -> Unit,
) {
    val firstItemFocus = remember { FocusRequester() }
    // Seasons in order, empty ones left out; the first episode of the first takes focus.
    val seasons = remember(state) {
        (state as? LoadState.Success)?.data?.seasons.orEmpty().filterValues { it.isNotEmpty() }.toSortedMap()
    }
    LaunchedEffect(state) {
        if (seasons.isNotEmpty()) {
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
        when (state) {
            is LoadState.Loading -> CenteredMessage("Loading episodes...")
            is LoadState.Error -> CenteredMessage("Could not load episodes: ${state.message}")
            is LoadState.Success -> if (seasons.isEmpty()) {
                CenteredMessage("No episodes for this series")
            } else {
                LazyColumn(
                    modifier = Modifier.padding(horizontal = 48.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        TitleHeader(name, cover)
                    }
                    seasons.entries.forEachIndexed { seasonIndex, (season, episodes) ->
                        item {
                            Text(
                                "Season $season",
                                modifier = Modifier.padding(top = 12.dp),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.titleLarge,
                            )
                        }
                        itemsIndexed(episodes.sortedBy { it.episodeNum }) { index, episode ->
                            RowCard(
                                onClick = { onEpisodeClick(episode) },
                                modifier = Modifier.fillMaxWidth().then(
                                    if (seasonIndex == 0 && index == 0) Modifier.focusRequester(firstItemFocus) else Modifier,
                                ),
                            ) {
                                Text(
                                    "E${episode.episodeNum} · ${episode.title}",
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The series' cover (when it loads) beside its name. */
@Composable
private fun TitleHeader(name: String, cover: String?) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val image = rememberUrlImage(cover)
        if (image != null) {
            Image(image, contentDescription = null, modifier = Modifier.size(96.dp, 136.dp), contentScale = ContentScale.Crop)
        }
        Text(name, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.headlineSmall)
    }
}
