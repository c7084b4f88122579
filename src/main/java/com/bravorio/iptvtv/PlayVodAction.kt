/*
 * A zero-argument action that applies onPlayVod to the movie of one result.
 */
package com.bravorio.iptvtv

internal class PlayVodAction(
    val onPlayVod: VodStream.() -> Unit,
    val result: SearchResult.Vod,
) : () -> Unit {
    override fun invoke() {
        result.movie.onPlayVod()
    }
}
