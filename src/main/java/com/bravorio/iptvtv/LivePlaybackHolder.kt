/*
 * Wraps one ExoPlayer that is built on first access. play swaps its media item, stop halts it, and
 * release frees it and clears the reference, so the next access builds a new one.
 */
package com.bravorio.iptvtv

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Holds the one ExoPlayer that live channels play on, so a channel change only swaps the stream
 * instead of building a new player. It lives as long as the main screen and is released with it.
 */
class LivePlaybackHolder(private val context: Context) {
    private var exoPlayer: ExoPlayer? = null
    private var onError: ((PlaybackException) -> Unit)? = null

    /** The shared player, built on first use and kept until [release]. */
    val player: ExoPlayer
        get() = exoPlayer ?: ExoPlayer.Builder(context).build().also {
            // The listener is added once per built player and reads onError on each error, so
            // setOnError takes effect without adding the listener again.
            it.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    onError?.invoke(error)
                }
            })
            exoPlayer = it
        }

    /** Plays [url] on the shared player in place of whatever it played before. */
    fun play(url: String) {
        // setMediaItem replaces the previous item, and prepare is needed again after stop.
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    /** Stops playback but keeps the player for the next channel. */
    fun stop() {
        exoPlayer?.stop()
    }

    /** Frees the player; a later [play] builds a new one. */
    fun release() {
        exoPlayer?.release()
        // Clearing the reference makes the next access to player build a fresh player with its own
        // listener.
        exoPlayer = null
    }

    /** Sets the callback for playback errors; null removes it. */
    fun setOnError(listener: ((PlaybackException) -> Unit)?) {
        onError = listener
    }
}
