/*
 * Key handler that starts a 500 ms timer on the first select or Enter press while the menu is
 * closed and the view is not reduced. When the timer fires, it sets longPressFired and, on a live
 * stream with recording enabled, either stops the running recording or raises pendingDurationMenu.
 * The job and flags are MutableState passed in by the caller, which can read or cancel them.
 * Events are never consumed.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LongPressKeyHandler(
        private val reduced: Boolean,
        private val coroutineScope: CoroutineScope,
        private val menuOpen: MutableState<Boolean>,
        private val longPressFired: MutableState<Boolean>,
        private val longPressJob: MutableState<Job?>,
        private val isLive: Boolean,
        private val recordingEnabled: Boolean,
        private val isRecording: MutableState<Boolean>,
        private val liveRecorder: LiveRecorder,
        private val pendingDurationMenu: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
  override operator fun invoke(event: KeyEvent): Boolean {
    if (!this.menuOpen.value && !this.reduced) {
      if ((event.key == Key.DirectionCenter || event.key == Key.Enter) &&
          event.type == KeyEventType.KeyDown) {
        // Only the first KeyDown starts the timer, because auto-repeat events while the key is
        // held have repeatCount above 0 and leave the running job alone.
        if (event.nativeKeyEvent.repeatCount == 0) {
          this.longPressFired.value = false
          // Cancelling an earlier job keeps two timers from firing for overlapping presses.
          this.longPressJob.value?.cancel()
          // Holding select for 500 ms stops recording or opens the duration menu.
          this.longPressJob.value = this.coroutineScope.launch {
            delay(500)
            longPressFired.value = true
            // Off live streams or with recording disabled, the timer only sets longPressFired.
            if (isLive && recordingEnabled) {
              if (isRecording.value) {
                stopRecording(liveRecorder, isRecording)
              } else {
                pendingDurationMenu.value = true
              }
            }
          }
        }
      }
    }
    // Returning false passes every key on to other handlers.
    return false
  }
}
