/*
 * Wraps the player-screen state needed to start a recording in a callable object of one Int, the
 * chosen minutes. The MutableState holders are kept as references, and the context, scope,
 * recorder, stream key and URL are kept as fixed values, so one instance serves every choice made
 * while these stay the same.
 */
package com.bravorio.iptvtv

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope

/**
 * Adapts the captured player-screen state to a one-argument callback. Each call forwards every
 * captured value plus the received Int to recordChosenDuration, so the function reads current state
 * rather than a copy.
 */
internal class ChooseDurationAction(
  private val durationMenuOpen: MutableState<Boolean>,
  private val isRecording: MutableState<Boolean>,
  private val context: Context,
  private val coroutineScope: CoroutineScope,
  private val scheduledCount: MutableState<Int>,
  private val streamKey: String,
  private val topBarHasMoreLeft: MutableState<Boolean>,
  private val topBarHasMoreRight: MutableState<Boolean>,
  private val topBarLeftButtonBounds: MutableState<Rect?>,
  private val topBarRightButtonBounds: MutableState<Rect?>,
  private val liveRecorder: LiveRecorder,
  private val streamUrl: String,
) : Function1<Int, Unit> {
  /**
   * Passes minutes last, after the twelve captured values, in recordChosenDuration's parameter
   * order.
   */
  override fun invoke(minutes: Int): Unit = recordChosenDuration(durationMenuOpen,
      isRecording, context, coroutineScope, scheduledCount, streamKey, topBarHasMoreLeft,
      topBarHasMoreRight, topBarLeftButtonBounds, topBarRightButtonBounds, liveRecorder, streamUrl,
      minutes)
}
