/*
 * Renders one lazy-list entry of the EPG timeline: invoke takes an index, picks that channel from
 * items and draws an EpgChannelRow using the shared program map and stream ids held by the class.
 * Callbacks are wrapped so each row reports its own channel, and the first-item focus requester is
 * attached only at initialFocusIndex.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp

internal class EpgTimelineItem(
    private val items: List<LiveChannel>,
    private val epgWindows: Map<Int, List<EpgProgram>>,
    private val windowStartEpoch: Long,
    private val nowEpoch: Long,
    private val defaultStreamId: Int?,
    private val scrollState: ScrollState,
    private val channelColumnWidth: Dp,
    private val cursorStreamId: Int?,
    private val cursorEpoch: Long,
    private val onOk: (LiveChannel) -> Unit,
    private val onSetDefault: (LiveChannel) -> Unit,
    private val onRemove: (LiveChannel) -> Unit,
    private val recordActionFor: (LiveChannel) -> MenuAction,
    private val onFocusedChannelChanged: (LiveChannel) -> Unit,
    private val initialFocusIndex: Int,
    private val firstItemFocusRequester: FocusRequester,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items, since List.get throws when it is out of range.
        val channel = items[index]
        // A channel with no entry in epgWindows gets an empty program list. The cursor epoch
        // reaches only the row whose stream id equals cursorStreamId: with cursorStreamId 7, row 7
        // gets cursorEpoch and row 9 gets null.
        EpgChannelRow(
            channel = channel,
            programs = epgWindows[channel.streamId] ?: emptyList(),
            windowStartEpoch = windowStartEpoch,
            nowEpoch = nowEpoch,
            isDefault = defaultStreamId != null && channel.streamId == defaultStreamId,
            scrollState = scrollState,
            channelColumnWidth = channelColumnWidth,
            cursorEpoch = if (cursorStreamId == null || channel.streamId != cursorStreamId) null else cursorEpoch,
            onOk = { onOk(channel) },
            onSetDefault = { onSetDefault(channel) },
            onRemove = { onRemove(channel) },
            recordAction = recordActionFor(channel),
            onFocused = { onFocusedChannelChanged(channel) },
            modifier = if (index == initialFocusIndex) Modifier.focusRequester(firstItemFocusRequester) else Modifier,
        )
    }
}
