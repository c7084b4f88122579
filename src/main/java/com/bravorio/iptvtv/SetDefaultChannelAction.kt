/*
 * A zero-argument action that applies onSetDefault to the live channel held by one result.
 */
package com.bravorio.iptvtv

internal class SetDefaultChannelAction(
    val onSetDefault: LiveChannel.() -> Unit,
    val result: SearchResult.Live,
) : () -> Unit {
    override fun invoke() {
        result.channel.onSetDefault()
    }
}
