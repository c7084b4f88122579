/*
 * A zero-argument action that applies onToggleMovieSaved to the movie held by one result.
 */
package com.bravorio.iptvtv

internal class ToggleMovieSavedAction(
    val onToggleMovieSaved: VodStream.() -> Unit,
    val result: SearchResult.Vod,
) : () -> Unit {
    override fun invoke() {
        result.movie.onToggleMovieSaved()
    }
}
