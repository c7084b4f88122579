/*
 * Effect cleanup that detaches the observer from the lifecycle, so it gets no events after the
 * effect leaves composition; a null lifecycle is skipped.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleObserverDisposable(
  private val lifecycle: Lifecycle?,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  override fun dispose() {
    this.lifecycle?.removeObserver(this.observer)
  }
}
