/*
 * A zero-argument action that applies onToggleFavorite to the live channel held by one result.
 */
package com.bravorio.iptvtv

internal class ToggleFavoriteAction(
    val onToggleFavorite: LiveChannel.() -> Unit,
    val result: SearchResult.Live,
) : () -> Unit {
    override fun invoke() {
        result.channel.onToggleFavorite()
    }
}
