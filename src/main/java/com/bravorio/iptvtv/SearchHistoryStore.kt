package com.bravorio.iptvtv

import android.content.Context
import android.content.SharedPreferences

/** Persists the in-app search query history (most recent first, capped, deduped). */
class SearchHistoryStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("search_history", Context.MODE_PRIVATE)

    fun load(): List<String> =
        prefs.getString(KEY_HISTORY, null)?.split(DELIMITER)?.filter { it.isNotBlank() } ?: emptyList()

    /** Adds [query] (trimmed) to the front, removing any case-insensitive duplicate. */
    fun add(query: String): List<String> {
        val cleaned = query.trim()
        // A blank query stores nothing and returns the current history unchanged.
        if (cleaned.isEmpty()) return load()
        // New query goes first, case-insensitive matches are dropped, then capped at 10: adding
        // "b" to [a, B] gives [b, a].
        val next = (listOf(cleaned) + load().filterNot { it.equals(cleaned, ignoreCase = true) })
            .take(MAX_ENTRIES)
        prefs.edit().putString(KEY_HISTORY, next.joinToString(DELIMITER)).apply()
        return next
    }

    fun clear(): List<String> {
        prefs.edit().remove(KEY_HISTORY).apply()
        return emptyList()
    }

    companion object {
        private const val KEY_HISTORY = "queries"
        private const val MAX_ENTRIES = 10
        // Control character used to separate the stored queries.
        private const val DELIMITER = "\u0001"
    }
}
