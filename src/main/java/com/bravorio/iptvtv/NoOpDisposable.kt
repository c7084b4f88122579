/*
 * Shared cleanup for effects with nothing to release; dispose does nothing.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.DisposableEffectResult

internal object NoOpDisposable : DisposableEffectResult {
  override fun dispose() {}
}
