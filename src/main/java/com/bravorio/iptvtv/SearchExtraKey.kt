/*
 * Lazy-list key lambda: hands the index and its item to key.
 */
package com.bravorio.iptvtv

internal class SearchExtraKey(private val key: (Int, Any) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
