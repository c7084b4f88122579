/*
 * Builds the My VOD screen from shared Compose state: each composition reads the saved movies,
 * saved series and recordings, then hands them to MyVodScreen together with callbacks. Playing or
 * opening an item writes a new Screen tagged with Screen.MyVod into screenState. Deleting a
 * recording removes the file first and then reloads the visible list into recordingsState, so the
 * list that state holds no longer includes the deleted file.
 */
package com.bravorio.iptvtv

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import java.io.File

/**
 * Content for the "My VOD" screen: saved movies, saved series and recordings.
 */
internal class MyVodContent(
    private val toggleMovieSaved: (VodStream) -> Unit,
    private val toggleSeriesSaved: (SeriesShow) -> Unit,
    private val context: Context,
    private val savedMoviesState: MutableState<List<VodStream>>,
    private val savedSeriesState: MutableState<List<SeriesShow>>,
    private val recordingsState: MutableState<List<File>>,
    private val screenState: MutableState<Screen>,
) {
    @Composable
    operator fun invoke() {
        val savedMovies = readSavedMovies(savedMoviesState)
        val savedSeries = readSavedSeries(savedSeriesState)
        val recordings = readRecordings(recordingsState)
        // Each of the three navigation callbacks passes Screen.MyVod as the new screen's second
        // argument.
        val onPlayMovie: (VodStream) -> Unit = { movie ->
            writeScreen(screenState, Screen.NowPlaying(PlayableItem.Vod(movie), Screen.MyVod))
        }
        val onOpenSeries: (SeriesShow) -> Unit = { series ->
            writeScreen(screenState, Screen.SeriesEpisodes(series, Screen.MyVod))
        }
        val onPlayRecording: (File) -> Unit = { recording ->
            writeScreen(screenState, Screen.NowPlaying(PlayableItem.Recording(recording), Screen.MyVod))
        }
        // Deletes the file, then reloads the visible recordings.
        val onDeleteRecording: (File) -> Unit = { recording ->
            RecordingStorage.deleteRecording(recording)
            writeRecordings(recordingsState, loadVisibleRecordings(context))
        }
        // Arguments are positional, and onPlayMovie and toggleMovieSaved share the type
        // (VodStream) -> Unit, so swapping them would still compile.
        MyVodScreen(
            savedMovies, savedSeries, recordings,
            onPlayMovie, onOpenSeries, onPlayRecording,
            toggleMovieSaved, toggleSeriesSaved, onDeleteRecording,
        )
    }
}
