/*
 * Keeps every argument of the favorites guide, such as the channel list, EPG windows, recording
 * bridge, item key function and close callback. On invoke it hands them, with the given Composer
 * and changed value, to favoritesGuideBody in the same order.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composer

internal class FavoritesGuideLambda(
    private val channels: List<LiveChannel>,
    private val epgWindows: Map<Int, List<EpgProgram>>,
    private val defaultStreamId: Int?,
    private val onOk: (LiveChannel) -> Unit,
    private val onSetDefault: (LiveChannel) -> Unit,
    private val onRemove: (LiveChannel) -> Unit,
    private val recordActionFor: (LiveChannel) -> MenuAction,
    private val mode: GuideMode,
    private val recordingBridge: GuideRecordingBridge,
    private val itemKey: (Int, LiveChannel) -> Any,
    private val focusChannel: LiveChannel?,
    private val onFocusedChannelChanged: (LiveChannel) -> Unit,
    private val onClose: () -> Unit,
    private val changedMask: Int,
    private val changedMask1: Int,
    private val defaultMask: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Values are passed positionally, so this order must follow favoritesGuideBody's
        // parameters.
        favoritesGuideBody(channels, epgWindows, defaultStreamId, onOk, onSetDefault, onRemove, recordActionFor, mode, recordingBridge, itemKey, focusChannel, onFocusedChannelChanged, onClose, changedMask, changedMask1, defaultMask, composer, changed)
    }
}
