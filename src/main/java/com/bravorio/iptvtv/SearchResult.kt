package com.bravorio.iptvtv

/** A single search hit, tagged by the content section it belongs to. */
sealed class SearchResult {
    /**
     * Each case wraps one section's item, so callers branch on type.
     */
    data class Live(val channel: LiveChannel) : SearchResult()
    data class Vod(val movie: VodStream) : SearchResult()
    data class Series(val series: SeriesShow) : SearchResult()
}
