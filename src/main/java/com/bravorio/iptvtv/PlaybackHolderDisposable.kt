/*
 * Effect cleanup that first clears the holder's error callback, then stops its playback.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.DisposableEffectResult

internal class PlaybackHolderDisposable(
  private val livePlaybackHolder: LivePlaybackHolder,
) : DisposableEffectResult {
  override fun dispose() {
    this.livePlaybackHolder.setOnError(null)
    this.livePlaybackHolder.stop()
  }
}
