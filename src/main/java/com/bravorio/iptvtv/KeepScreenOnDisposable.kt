package com.bravorio.iptvtv

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
  private val window: Window?,
) : DisposableEffectResult {
  /**
   * Removes the keep-screen-on flag when the screen leaves. A null window is skipped.
   */
  override fun dispose() {
    // 128 is FLAG_KEEP_SCREEN_ON
    this.window?.clearFlags(128)
  }
}
