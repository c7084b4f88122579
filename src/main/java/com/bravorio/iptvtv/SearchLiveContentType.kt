/*
 * Content-type lambda for live results: reads the indexed item, returns null.
 */
package com.bravorio.iptvtv

internal class SearchLiveContentType(private val items: List<SearchResult.Live>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
