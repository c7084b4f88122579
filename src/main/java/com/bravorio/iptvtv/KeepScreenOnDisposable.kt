/*
 * Effect cleanup that clears the window's keep-screen-on flag when the effect leaves composition;
 * a null window is skipped.
 */
package com.bravorio.iptvtv

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
  private val window: Window?,
) : DisposableEffectResult {
  override fun dispose() {
    this.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }
}
