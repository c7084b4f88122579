/*
 * Effect cleanup that releases the ExoPlayer, after which the player must not be used.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerReleaseDisposable(
  private val player: ExoPlayer,
) : DisposableEffectResult {
  override fun dispose() {
    this.player.release()
  }
}
