package com.bravorio.iptvtv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Moves the programme cursor along the cursor's row, and returning true consumes the key.
 */
internal class EpgTimelineKeyHandler(
    private val cursorStreamId: Int?,
    private val cursorEpoch: Long,
    private val moveCursorTo: (EpgProgram) -> Unit,
    private val windowStartEpoch: Long,
    private val mode: GuideMode,
    // Keyed by stream id so Right/Left work whichever row holds focus.
    private val epgWindows: Map<Int, List<EpgProgram>>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types are ignored, so one press moves the cursor once.
        if (event.type != KeyEventType.KeyDown) return false
        // No cursor row, or no entry for it, gives an empty list rather than null.
        val programs = cursorStreamId?.let { epgWindows[it] } ?: emptyList()
        return when (event.key) {
            // Right is consumed even when there is no next programme, so focus never leaves the
            // grid to the right.
            Key.DirectionRight -> {
                nextProgram(programs, cursorEpoch)?.let(moveCursorTo)
                true
            }
            Key.DirectionLeft -> {
                val previous = previousProgram(programs, cursorEpoch, windowStartEpoch)
                when {
                    previous != null -> {
                        moveCursorTo(previous)
                        true
                    }
                    // No earlier program: the embedded guide consumes the key; otherwise it
                    // falls through so focus can leave the grid.
                    mode == GuideMode.Embedded -> true
                    else -> false
                }
            }
            else -> false
        }
    }
}
