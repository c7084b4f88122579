/*
 * Content-type lambda for the extra list: reads the indexed item, returns null.
 */
package com.bravorio.iptvtv

internal class SearchExtraContentType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
