/*
 * A zero-argument action that applies onPlayLive to the channel held by one result.
 */
package com.bravorio.iptvtv

internal class PlayLiveChannelAction(
    val onPlayLive: LiveChannel.() -> Unit,
    val result: SearchResult.Live,
) : () -> Unit {
    override fun invoke() {
        result.channel.onPlayLive()
    }
}
