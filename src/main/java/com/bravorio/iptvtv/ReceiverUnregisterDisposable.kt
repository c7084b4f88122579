/*
 * Effect cleanup that unregisters the receiver from the context; Android throws if it was not
 * registered there.
 */
package com.bravorio.iptvtv

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

internal class ReceiverUnregisterDisposable(
  private val context: Context,
  private val receiver: RecordingStopReceiver,
) : DisposableEffectResult {
  override fun dispose() {
    this.context.unregisterReceiver(this.receiver)
  }
}
