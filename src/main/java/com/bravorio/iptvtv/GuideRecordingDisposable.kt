/*
 * Effect cleanup that clears the guide recording bridge's availability and recording flags; a null
 * bridge is skipped.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.DisposableEffectResult

internal class GuideRecordingDisposable(
  private val guideRecording: GuideRecordingBridge?,
) : DisposableEffectResult {
  override fun dispose() {
    this.guideRecording?.isAvailable = false
    this.guideRecording?.isRecording = false
  }
}
