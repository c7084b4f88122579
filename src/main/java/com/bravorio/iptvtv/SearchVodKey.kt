/*
 * VOD-result key lambda: passes the index and that movie result to key.
 */
package com.bravorio.iptvtv

internal class SearchVodKey(private val key: (Int, SearchResult.Vod) -> Any, private val items: List<SearchResult.Vod>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
