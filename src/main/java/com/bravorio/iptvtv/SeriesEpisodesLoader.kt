/*
 * Fills episodesState with a series' details, reading the database cache first and fetching from
 * XtreamApi on a miss; exceptions become LoadState.Error.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadSeriesEpisodes(
    api: XtreamApi,
    currentScreen: Screen,
    channelDb: LiveChannelDatabase,
    episodesState: MutableState<LoadState<SeriesDetails>>,
) {
        // This cast is outside the try, so a non-SeriesEpisodes screen throws to the caller
        // instead of yielding Error.
        val series = (currentScreen as Screen.SeriesEpisodes).series
        episodesState.value = try {
            // Use cached details when present; otherwise fetch from the API and cache the result.
            val cached = withContext(Dispatchers.IO) { channelDb.getCachedSeriesDetails(series.seriesId) }
            // A failed cache write also lands in the catch, discarding the freshly fetched
            // details.
            val details = cached ?: api.getSeriesEpisodes(series.seriesId).also { fresh ->
                withContext(Dispatchers.IO) { channelDb.setSeriesDetails(series.seriesId, fresh) }
            }
            LoadState.Success(details)
        } catch (e: Exception) {
            AppLog.log("Load episodes failed (${series.name}): ${e.javaClass.simpleName}: ${e.message}")
            LoadState.Error(e.message ?: "Unknown error")
        }
}
