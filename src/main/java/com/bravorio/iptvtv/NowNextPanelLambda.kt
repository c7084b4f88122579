/*
 * An invocable object that stores the arguments of the now/next panel and two extra Int values.
 * When called with a composer and flags, it hands everything to nowNextPanelBody.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composer

/**
 * Composable content block for the now/next program panel. It forwards its captured text, programs
 * and flags, plus both changed values, to nowNextPanelBody along with the composer and Int.
 */
internal class NowNextPanelLambda(
  private val nowTitle: String,
  private val nowSub: String,
  private val nowDesc: String,
  private val nowStart: String,
  private val nowEnd: String,
  private val nextText: String,
  private val nextIsLive: Boolean,
  private val currentProgram: EpgProgram,
  private val nextProgram: EpgProgram,
  private val streamSeekDurationMs: Long,
  private val isRecording: Boolean,
  private val changed: Int,
  private val changed1: Int,
) : Function2<Composer?, Int, Unit> {
  /**
   * nowNextPanelBody applies !! to the composer, so this must only be called from within
   * composition, with a non-null composer.
   */
  override fun invoke(composer: Composer?, changedFlags: Int): Unit = nowNextPanelBody(nowTitle, nowSub,
      nowDesc, nowStart, nowEnd, nextText, nextIsLive, currentProgram, nextProgram,
      streamSeekDurationMs, isRecording, this.changed, this.changed1, composer, changedFlags)
}
