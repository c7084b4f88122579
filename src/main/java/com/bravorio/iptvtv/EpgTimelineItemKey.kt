/*
 * Builds each lazy-list key by passing the index and its channel to key.
 */
package com.bravorio.iptvtv

internal class EpgTimelineItemKey(
    private val key: (Int, LiveChannel) -> Any,
    private val items: List<LiveChannel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
