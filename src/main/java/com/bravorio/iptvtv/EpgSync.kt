/*
 * Refreshes guides one channel at a time. For each channel it reads the stored fetch time off the
 * main thread and skips fresh channels. It fetches the rest through the API and stores them with
 * the time read before the fetch.
 */
package com.bravorio.iptvtv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Keeps the cached guide of channels current by fetching the short EPG of stale ones. */
class EpgSync(private val api: XtreamApi, private val db: LiveChannelDatabase) {

    /**
     * Fetches and stores the guide of each channel whose guide was never fetched or was fetched
     * [maxAgeMs] or longer ago; the others are left alone. Returns true when anything was fetched.
     * A failed fetch throws, keeping the guides already stored in this run.
     */
    suspend fun refreshIfStale(channels: List<LiveChannel>, maxAgeMs: Long = 60 * 60 * 1000L): Boolean {
        var fetched = false
        for (streamId in channels.map { it.streamId }.distinct()) {
            val fetchedAt = withContext(Dispatchers.IO) { db.epgFetchedAt(streamId) }
            val now = System.currentTimeMillis()
            // The default maxAgeMs is an hour, so a guide stored 59 minutes ago is kept and one
            // stored 60 minutes ago is fetched again.
            if (fetchedAt != null && now - fetchedAt < maxAgeMs) continue
            val programs = api.getShortEpg(streamId)
            withContext(Dispatchers.IO) { db.storeEpg(streamId, programs, now) }
            fetched = true
        }
        return fetched
    }
}
