package com.bravorio.iptvtv

import androidx.compose.runtime.MutableState
import java.io.File

// One line each: the value of a state that the Content classes read or write.
internal fun readSavedMovies(state: MutableState<List<VodStream>>): List<VodStream> = state.value
internal fun readSavedSeries(state: MutableState<List<SeriesShow>>): List<SeriesShow> = state.value
internal fun readRecordings(state: MutableState<List<File>>): List<File> = state.value
internal fun writeRecordings(state: MutableState<List<File>>, value: List<File>) { state.value = value }
internal fun writeScreen(state: MutableState<Screen>, value: Screen) { state.value = value }
internal fun readSearchQuery(state: MutableState<String>): String = state.value
internal fun writeSearchQuery(state: MutableState<String>, value: String) { state.value = value }
internal fun readSyncState(state: MutableState<LoadState<Unit>>): LoadState<Unit> = state.value
internal fun readSyncedLiveCount(state: MutableState<Int>): Int = state.value
internal fun readSyncedVodCount(state: MutableState<Int>): Int = state.value
internal fun readSyncedSeriesCount(state: MutableState<Int>): Int = state.value
internal fun readAccountInfo(state: MutableState<AccountInfo?>): AccountInfo? = state.value
internal fun readSearchHistory(state: MutableState<List<String>>): List<String> = state.value
internal fun writeSearchHistory(state: MutableState<List<String>>, value: List<String>) { state.value = value }
internal fun readDefaultStreamId(state: MutableState<Int?>): Int? = state.value
