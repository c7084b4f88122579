/*
 * Renders one scrollable list of everything the user has kept: saved movies, saved shows and
 * recorded files, each group shown as a titled grid of cards that wraps onto new lines. The caller
 * owns all three lists and every action. This code only routes each card's select or remove action
 * to the matching callback, so a removal shows up once the caller passes back smaller lists. One
 * FocusRequester is attached to a single card, the first card of the first non-empty group, and a
 * keyed effect requests focus on it whenever the lists change. PosterSection lays out each group,
 * and two style helpers scale theme typography for the headings.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bravorio.iptvtv.theme.AppColors
import com.bravorio.iptvtv.theme.LocalAppColors
import java.io.File
import androidx.compose.ui.graphics.Color

/**
 * Dedicated "My List" screen - VOD-style layout (poster grids) for every saved movie, show, and
 * recording in one place.
 */
@Composable
fun MyVodScreen(
    savedMovies: List<VodStream>,
    savedSeries: List<SeriesShow>,
    recordings: List<File>,
    onPlayMovie: (VodStream) -> Unit,
    onOpenEpisodes: (SeriesShow) -> Unit,
    onPlayRecording: (File) -> Unit,
    onRemoveMovie: (VodStream) -> Unit,
    onRemoveSeries: (SeriesShow) -> Unit,
    onDeleteRecording: (File) -> Unit,
) {
    val textPrimary = MaterialTheme.colorScheme.onBackground
    val textMuted = MaterialTheme.colorScheme.onSurfaceVariant
    // The accent comes from the app-wide composition local rather than the Material scheme and
    // colours the total and per-section counts.
    val accent = LocalAppColors.current.vividAccent

    // True only when all three lists are empty. It drives both the empty-state message and the
    // guard on the focus request.
    val isEmpty = savedMovies.isEmpty() && savedSeries.isEmpty() && recordings.isEmpty()

    // Focus the first available card whenever the lists change and there is content to show.
    val firstItemFocus = remember { FocusRequester() }
    // Counts every kept item for the header, for example 3 movies, 2 shows and 1 recording give "6
    // saved".
    val totalSaved = savedMovies.size + savedSeries.size + recordings.size
    // Keyed on the three list instances, so the effect restarts when the caller supplies a new
    // list, for example after a removal, and focus returns to the first card. The isEmpty guard
    // skips the request when no card carries the requester.
    LaunchedEffect(savedMovies, savedSeries, recordings) {
        if (!isEmpty) {
            firstItemFocus.requestFocus()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        if (isEmpty) {
            Text(
                "No saved movies, shows, or recordings yet - use Search to add some",
                color = textMuted,
                modifier = Modifier.align(Alignment.Center)
            )
            // Leaves only the Box content lambda, so the LazyColumn is never composed and no card
            // takes the requester.
            return@Box
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 48.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(28.dp)
        ) {
            // The title row is the first lazy item, so it scrolls away with the sections instead
            // of staying pinned.
            item {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.padding(bottom = 8.dp)
                ) {
                    Text("My List", style = libraryTitleStyle(), color = textPrimary)
                    Text(
                        "$totalSaved saved",
                        color = accent,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }

            // Each group is a single lazy item holding its whole grid, and a group whose list is
            // empty adds no item at all.
            if (savedMovies.isNotEmpty()) {
                item {
                    PosterSection("Movies", savedMovies.size, textPrimary, accent) {
                        // Only the movie at index 0 gets the requester. Movies come first, so
                        // whenever this list is non-empty that card is the focus target.
                        savedMovies.forEachIndexed { index, movie ->
                            ExpressiveVodCard(
                                title = movie.name,
                                icon = Icons.Rounded.Movie,
                                streamIcon = movie.streamIcon,
                                typeLabel = "MOVIE",
                                typeColor = AppColors.BrandPrimary,
                                isSaved = true,
                                onSelect = { onPlayMovie(movie) },
                                onToggleSave = { onRemoveMovie(movie) },
                                modifier = if (index == 0) Modifier.focusRequester(firstItemFocus) else Modifier
                            )
                        }
                    }
                }
            }

            if (savedSeries.isNotEmpty()) {
                item {
                    PosterSection("Shows", savedSeries.size, textPrimary, accent) {
                        // Index 1 if a movie was focused first, index 0 otherwise.
                        val seriesFocusIndex = if (savedMovies.isNotEmpty()) 1 else 0
                        // The modifier below also requires the movie list to be empty, so the
                        // requester lands on the first show only when there are no movies. With
                        // movies present, no show card receives it.
                        savedSeries.forEachIndexed { index, show ->
                            ExpressiveVodCard(
                                title = show.name,
                                icon = Icons.Rounded.LiveTv,
                                streamIcon = show.cover,
                                typeLabel = "SHOW",
                                typeColor = AppColors.Neon,
                                isSaved = true,
                                onSelect = { onOpenEpisodes(show) },
                                onToggleSave = { onRemoveSeries(show) },
                                modifier = if (index == seriesFocusIndex && savedMovies.isEmpty()) Modifier.focusRequester(firstItemFocus) else Modifier
                            )
                        }
                    }
                }
            }

            if (recordings.isNotEmpty()) {
                item {
                    PosterSection("Recordings", recordings.size, textPrimary, accent) {
                        // Same pattern as shows: if either earlier group is non-empty, the extra
                        // conditions keep the requester off every recording. When both are empty
                        // this index is 0 and the first recording takes focus.
                        val recordingFocusIndex =
                            (if (savedMovies.isNotEmpty()) 1 else 0) + (if (savedSeries.isNotEmpty()) 1 else 0)
                        // Recording cards take their title from the file name minus its extension,
                        // for example "game.ts" becomes "game". They have no poster, and their
                        // save toggle is labelled Delete and calls onDeleteRecording.
                        recordings.forEachIndexed { index, file ->
                            ExpressiveVodCard(
                                title = file.nameWithoutExtension,
                                icon = Icons.Rounded.VideoLibrary,
                                streamIcon = null,
                                typeLabel = "RECORDING",
                                typeColor = AppColors.Gold,
                                isSaved = true,
                                onSelect = { onPlayRecording(file) },
                                onToggleSave = { onDeleteRecording(file) },
                                actionLabel = "Delete",
                                modifier = if (index == recordingFocusIndex && savedMovies.isEmpty() && savedSeries.isEmpty()) Modifier.focusRequester(firstItemFocus) else Modifier
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stacks a header row, the section title plus its item count, above a FlowRow that wraps the cards
 * emitted by content onto new lines as the width runs out, 16dp apart in both directions.
 */
@Composable
private fun PosterSection(
    title: String,
    count: Int,
    textPrimary: Color,
    countColor: Color,
    content: @Composable () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // alignByBaseline on both texts lines up the larger title and the small count on their
            // text baseline, which takes precedence over the row's Top alignment.
            Text(title, style = librarySectionHeaderStyle(), color = textPrimary, modifier = Modifier.alignByBaseline())
            Text(
                count.toString(),
                style = MaterialTheme.typography.labelMedium,
                color = countColor,
                modifier = Modifier.alignByBaseline()
            )
        }
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Each card that content emits becomes a separate FlowRow child, which lets the cards
            // wrap individually.
            content()
        }
    }
}

/** 75% of the standard "headlineLarge" size and line height - used for the page title. */
@Composable
fun libraryTitleStyle(): TextStyle {
    val base = MaterialTheme.typography.headlineLarge
    // Scales both values by the same factor so spacing stays proportional, for example a 32sp
    // headline would become 24sp.
    return base.copy(fontSize = base.fontSize * 0.75f, lineHeight = base.lineHeight * 0.75f)
}

/**
 * 85% of the standard "headlineSmall" size and line height - used for the "Movies" / "Shows" /
 * "Recordings" section headers.
 */
@Composable
fun librarySectionHeaderStyle(): TextStyle {
    val base = MaterialTheme.typography.headlineSmall
    // Same scaling at 0.85, for example a 24sp headline would become 20.4sp.
    return base.copy(fontSize = base.fontSize * 0.85f, lineHeight = base.lineHeight * 0.85f)
}
