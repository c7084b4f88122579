/*
 * Holds every argument of one EPG channel row, plus three integer masks. When invoked with a
 * Composer and a changed value, it forwards all of them in declaration order to epgChannelRowBody,
 * so the row body can be run again with the same captured inputs.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class EpgChannelRowLambda(
    private val channel: LiveChannel,
    private val programs: List<EpgProgram>,
    private val windowStartEpoch: Long,
    private val nowEpoch: Long,
    private val isDefault: Boolean,
    private val scrollState: ScrollState,
    private val channelColumnWidth: Float,
    private val cursorEpoch: Long?,
    private val onOk: () -> Unit,
    private val onSetDefault: () -> Unit,
    private val onRemove: () -> Unit,
    private val action: MenuAction,
    private val onFocusedChannelChanged: () -> Unit,
    private val modifier: Modifier,
    private val changedMask: Int,
    private val changedMask1: Int,
    private val defaultMask: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Only composer and changed come from the call; every other value is the one captured at
        // construction and is passed positionally.
        epgChannelRowBody(channel, programs, windowStartEpoch, nowEpoch, isDefault, scrollState, channelColumnWidth, cursorEpoch, onOk, onSetDefault, onRemove, action, onFocusedChannelChanged, modifier, changedMask, changedMask1, defaultMask, composer, changed)
    }
}
