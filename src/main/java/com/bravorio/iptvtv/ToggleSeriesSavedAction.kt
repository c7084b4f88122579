/*
 * A zero-argument action that applies onToggleSeriesSaved to the series held by one search result.
 */
package com.bravorio.iptvtv

internal class ToggleSeriesSavedAction(
    val onToggleSeriesSaved: SeriesShow.() -> Unit,
    val result: SearchResult.Series,
) : () -> Unit {
    override fun invoke() {
        result.series.onToggleSeriesSaved()
    }
}
