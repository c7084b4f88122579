/*
 * An invocable object that captures every argument of the live player content plus three extra Int
 * values. When called with a composer and flags, it passes them in the same order to
 * playerContentBody, which runs PlayerContent.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composer

/**
 * Composable content block for the player screen. It holds the stream identity, database, suspend
 * callbacks and recording bridge, and forwards all of them to playerContentBody. The three
 * changed values go through unchanged with the composer and the caller's Int.
 */
internal class PlayerContentLambda(
  private val title: String,
  private val subtitle: String,
  private val streamId: String,
  private val streamNumId: Int,
  private val useCustomSchedule: Boolean,
  private val database: LiveChannelDatabase,
  private val refreshGuide: suspend () -> Unit,
  private val url: String,
  private val resolvePreviewOnce: suspend () -> Unit,
  private val startPlaybackOnce: suspend () -> Unit,
  private val forceVisible: Boolean,
  private val disposeMainPlayerOnce: suspend () -> Unit,
  private val livePlaybackHolder: LivePlaybackHolder,
  private val reportError: () -> Unit,
  private val allowVideoOverlay: Boolean,
  private val restartPlayer: (Int, Int) -> Unit,
  private val guideRecording: GuideRecordingBridge?,
  private val requestFocusOnExit: () -> Unit,
  private val changed: Int,
  private val changed1: Int,
  private val changed2: Int,
) : Function2<Composer?, Int, Unit> {
  /**
   * playerContentBody applies !! to the composer, so a null composer throws. The argument order
   * must match playerContentBody exactly, because neighbours share a type, such as the four
   * suspend callbacks.
   */
  override fun invoke(composer: Composer?, changedFlags: Int): Unit = playerContentBody(title, subtitle, streamId,
      streamNumId, useCustomSchedule, database, refreshGuide, url, resolvePreviewOnce,
      startPlaybackOnce, forceVisible, disposeMainPlayerOnce, livePlaybackHolder, reportError,
      allowVideoOverlay, restartPlayer, guideRecording, requestFocusOnExit, this.changed,
      this.changed1, this.changed2, composer, changedFlags)
}
