package com.bravorio.iptvtv

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Keeps the guide current.
 *
 * First loads whatever is already cached and pushes it into [epgWindows], so the guide
 * populates without waiting for the network. After a short pause it runs a refresh, and if
 * anything new was fetched it reloads the cache so the guide updates in place. Cache reads
 * run on the IO dispatcher.
 */
suspend fun runEpgRefresh(
    epgSync: EpgSync,
    favorites: MutableState<List<LiveChannel>>,
    channelDb: LiveChannelDatabase,
    epgWindows: MutableState<Map<Int, List<EpgProgram>>>,
) {
    // 1) Show cached EPG immediately (no network needed).
    epgWindows.value = loadCache(favorites, channelDb)
    delay(3000L)

    // 2) Then refresh forever; never let a failure kill the loop.
    while (true) {
        // Assigned once in each branch, so the next check comes one hour after a completed check
        // and ten minutes after a failure.
        var soonMs: Long
        // The CancellationException catch must stay ahead of the Exception catch, since
        // cancellation is itself an Exception and would otherwise be logged and the loop kept
        // running.
        try {
            val refreshed = epgSync.refreshIfStale(favorites.value)
            if (refreshed) {
                epgWindows.value = loadCache(favorites, channelDb)
            }
            soonMs = 60 * 60 * 1000L
        } catch (e: CancellationException) {
            throw e // normal teardown — let the coroutine cancel cleanly
        } catch (e: Exception) {
            // Log it and try again later. The guide keeps its cache.
            AppLog.log("Guide refresh failed: ${e.javaClass.simpleName}: ${e.message}")
            soonMs = 10 * 60 * 1000L
        }
        delay(soonMs)
    }
}

private suspend fun loadCache(
    favorites: MutableState<List<LiveChannel>>,
    channelDb: LiveChannelDatabase,
): Map<Int, List<EpgProgram>> = withContext(Dispatchers.IO) {
    // Rebuilt from the current favorites each time, so removed channels drop out of the map.
    favorites.value.associate { it.streamId to channelDb.getCachedEpgWindow(it.streamId) }
}
