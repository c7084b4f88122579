/*
 * History key lambda: passes the index and that history string to key.
 */
package com.bravorio.iptvtv

internal class SearchHistoryKey(private val key: (Int, String) -> Any, private val items: List<String>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
