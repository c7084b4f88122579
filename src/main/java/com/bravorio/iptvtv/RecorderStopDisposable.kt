/*
 * Effect cleanup that stops the live recorder when the effect leaves composition.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.DisposableEffectResult

internal class RecorderStopDisposable(
  private val liveRecorder: LiveRecorder,
) : DisposableEffectResult {
  override fun dispose() {
    this.liveRecorder.stop()
  }
}
