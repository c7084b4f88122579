/*
 * Content-type lambda for VOD results: reads the indexed item, returns null.
 */
package com.bravorio.iptvtv

internal class SearchVodContentType(private val items: List<SearchResult.Vod>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
