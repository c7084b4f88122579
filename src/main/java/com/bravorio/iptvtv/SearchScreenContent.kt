/*
 * Wires the search screen to shared app state: each composition reads the query, sync status and
 * counts, account dates, search history and default stream id, then passes them to SearchScreen
 * with callbacks. Query edits write straight back to searchQueryState. History changes go through
 * searchHistoryStore, and the list it returns replaces searchHistoryState. Playing an item or
 * opening a series writes a new Screen tagged with Screen.Search into screenState. Data lookups
 * use channelDb, through a suspending full search on the IO dispatcher and a direct read of cached
 * now-playing data.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Content for the search screen: reads the shared app state and wires the
 * search, history, playback and library callbacks into [SearchScreen].
 */
internal class SearchScreenContent(
    private val searchHistoryStore: SearchHistoryStore,
    private val isFavorite: (Int) -> Boolean,
    private val isMovieSaved: (Int) -> Boolean,
    private val isSeriesSaved: (Int) -> Boolean,
    private val toggleFavorite: (LiveChannel) -> Unit,
    private val toggleMovieSaved: (VodStream) -> Unit,
    private val toggleSeriesSaved: (SeriesShow) -> Unit,
    private val onSetDefault: (LiveChannel) -> Unit,
    private val searchQueryState: MutableState<String>,
    private val syncStateState: MutableState<LoadState<Unit>>,
    private val syncedLiveCountState: MutableState<Int>,
    private val syncedVodCountState: MutableState<Int>,
    private val syncedSeriesCountState: MutableState<Int>,
    private val accountInfoState: MutableState<AccountInfo?>,
    private val searchHistoryState: MutableState<List<String>>,
    private val channelDb: LiveChannelDatabase,
    private val screenState: MutableState<Screen>,
    private val defaultStreamIdState: MutableState<Int?>,
) {
    @Composable
    operator fun invoke() {
        val searchQuery = readSearchQuery(searchQueryState)
        val onQueryChanged: (String) -> Unit = { writeSearchQuery(searchQueryState, it) }
        val syncState = readSyncState(syncStateState)
        val syncedLiveCount = readSyncedLiveCount(syncedLiveCountState)
        val syncedVodCount = readSyncedVodCount(syncedVodCountState)
        val syncedSeriesCount = readSyncedSeriesCount(syncedSeriesCountState)
        // When no account info is loaded, both provider dates are null.
        val providerCreatedAtEpochSeconds = readAccountInfo(accountInfoState)?.createdAtEpochSeconds
        val providerExpDateEpochSeconds = readAccountInfo(accountInfoState)?.expDateEpochSeconds
        val searchHistory = readSearchHistory(searchHistoryState)
        // The database search runs off the main thread.
        val onSearchAll: suspend (String) -> List<SearchResult> = { query ->
            withContext(Dispatchers.IO) { channelDb.searchAll(query) }
        }
        // The store is updated first and the list it returns becomes the state, so the shown
        // history is whatever the store hands back after each add.
        val onAddHistory: (String) -> Unit = { term ->
            writeSearchHistory(searchHistoryState, searchHistoryStore.add(term))
        }
        // Clearing follows the same pattern, with the list returned by clear() replacing the
        // state.
        val onClearHistory: () -> Unit = {
            writeSearchHistory(searchHistoryState, searchHistoryStore.clear())
        }
        // Each of the three navigation callbacks passes Screen.Search as the new screen's second
        // argument.
        val onPlayLive: (LiveChannel) -> Unit = { channel ->
            writeScreen(screenState, Screen.NowPlaying(PlayableItem.Live(channel), Screen.Search))
        }
        val onPlayMovie: (VodStream) -> Unit = { movie ->
            writeScreen(screenState, Screen.NowPlaying(PlayableItem.Vod(movie), Screen.Search))
        }
        val onOpenSeries: (SeriesShow) -> Unit = { series ->
            writeScreen(screenState, Screen.SeriesEpisodes(series, Screen.Search))
        }
        val defaultStreamId = readDefaultStreamId(defaultStreamIdState)
        // Reads only the cached now-playing entry for a stream id, and the result may be null.
        val getNowPlaying: (Int) -> NowPlayingInfo? = { channelDb.getCachedNowPlaying(it) }
        // Arguments are positional and several neighbours share a type, such as the three Int
        // counts and the three (Int) -> Boolean checks, so reordering them would compile but pass
        // the wrong values.
        SearchScreen(
            searchQuery, onQueryChanged, syncState,
            syncedLiveCount, syncedVodCount, syncedSeriesCount,
            providerCreatedAtEpochSeconds, providerExpDateEpochSeconds,
            searchHistory, onSearchAll, onAddHistory, onClearHistory,
            isFavorite, isMovieSaved, isSeriesSaved, onPlayLive, onPlayMovie,
            onOpenSeries, toggleFavorite, toggleMovieSaved, toggleSeriesSaved,
            defaultStreamId, onSetDefault,
            getNowPlaying,
        )
    }
}
