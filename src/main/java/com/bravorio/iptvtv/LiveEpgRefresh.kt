/*
 * Only live items reach refreshIfStale, with their one channel and a 300,000 limit; other items
 * return false.
 */
package com.bravorio.iptvtv

suspend fun refreshLiveEpgIfStale(
    item: PlayableItem,
    epgSync: EpgSync,
): Boolean {
    val liveItem = item as? PlayableItem.Live ?: return false
    return epgSync.refreshIfStale(listOf(liveItem.channel), 5 * 60_000L)
}
