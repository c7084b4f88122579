/*
 * Holds the full argument set of the EPG timeline, including guide mode, layout pair and three
 * integer masks. On invoke it passes these, together with the supplied Composer and changed value,
 * in declaration order to epgTimelineBody, so the timeline body can be rerun with the captured
 * inputs.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class EpgTimelineLambda(
    private val channels: List<LiveChannel>,
    private val epgWindows: Map<Int, List<EpgProgram>>,
    private val defaultStreamId: Int?,
    private val windowStartEpoch: Long,
    private val cursorStreamId: Int?,
    private val mode: GuideMode,
    private val initialFocusIndex: Int?,
    private val nowEpoch: Long,
    private val layoutPair: Pair<*, *>,
    private val onOk: (LiveChannel) -> Unit,
    private val onSetDefault: (LiveChannel) -> Unit,
    private val onRemove: (LiveChannel) -> Unit,
    private val recordActionFor: (LiveChannel) -> MenuAction,
    private val onFocusedChannelChanged: (LiveChannel) -> Unit,
    private val onCursorMoved: (LiveChannel) -> Unit,
    private val modifier: Modifier,
    private val changedMask: Int,
    private val changedMask1: Int,
    private val defaultMask: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Every value is passed positionally, so this order must match epgTimelineBody's parameter
        // list.
        epgTimelineBody(channels, epgWindows, defaultStreamId, windowStartEpoch, cursorStreamId, mode, initialFocusIndex, nowEpoch, layoutPair, onOk, onSetDefault, onRemove, recordActionFor, onFocusedChannelChanged, onCursorMoved, modifier, changedMask, changedMask1, defaultMask, composer, changed)
    }
}
