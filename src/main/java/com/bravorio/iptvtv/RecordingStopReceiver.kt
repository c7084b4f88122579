/*
 * Broadcast receiver that logs a drive disconnect and stops the live recording through the shared
 * stopRecording helper, which also updates isRecording.
 */
package com.bravorio.iptvtv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState

internal class RecordingStopReceiver(
  private val liveRecorder: LiveRecorder,
  private val isRecording: MutableState<Boolean>,
) : BroadcastReceiver() {
  /**
   * The intent's action is not checked, so the filter used at registration decides which
   * broadcasts stop recording.
   */
  override fun onReceive(receivedContext: Context, intent: Intent) {
    AppLog.log("Recording stopped - USB drive was disconnected")
    stopRecording(this.liveRecorder, this.isRecording)
  }
}
