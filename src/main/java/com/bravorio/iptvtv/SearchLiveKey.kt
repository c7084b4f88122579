/*
 * Live-result key lambda: passes the index and that live result to key.
 */
package com.bravorio.iptvtv

internal class SearchLiveKey(
    private val key: (Int, SearchResult.Live) -> Any,
    private val items: List<SearchResult.Live>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
