/*
 * A zero-argument action that applies onOpenEpisodes to the series held by one result.
 */
package com.bravorio.iptvtv

internal class OpenSeriesEpisodesAction(
    val onOpenEpisodes: SeriesShow.() -> Unit,
    val result: SearchResult.Series,
) : () -> Unit {
    override fun invoke() {
        result.series.onOpenEpisodes()
    }
}
