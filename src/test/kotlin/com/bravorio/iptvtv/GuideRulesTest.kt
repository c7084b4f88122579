/*
 * Checks the guide rules without any UI: which programme lies after or before a cursor time, and
 * how the D-pad handler turns a key into a consumed flag and a cursor move. The fixture lists the
 * programmes out of order, so the rules must not rely on list order.
 */
package com.bravorio.iptvtv

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.ui.input.key.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideRulesTest {
    /**
     * Back-to-back programmes; the last two numbers of each act as start and end, as the window
     * case below shows with A ending at 100.
     */
    private val a = EpgProgram("A", "", 0, 100)
    private val b = EpgProgram("B", "", 100, 200)
    private val c = EpgProgram("C", "", 200, 300)
    private val programs = listOf(c, a, b)

    @Test fun nextAndPreviousProgram() {
        assertEquals(b, nextProgram(programs, 50))
        // A programme starting exactly at the cursor is not next: at 100, B is skipped for C.
        assertEquals(c, nextProgram(programs, 100))
        assertEquals(null, nextProgram(programs, 250))
        assertEquals(b, previousProgram(programs, 250, 0))
        assertEquals(a, previousProgram(programs, 150, 0))
        assertEquals(null, previousProgram(programs, 50, 0))
        // A programme that ended by the window's start is not returned.
        assertEquals(null, previousProgram(programs, 150, 100))
    }

    @Test fun keyHandlerConsumesRightAlways_LeftWhenItMovesOrEmbedded_ignoresKeyUp() {
        fun press(mode: GuideMode, cursor: Long, code: Int, action: Int = ACTION_DOWN): Pair<Boolean, EpgProgram?> {
            var moved: EpgProgram? = null
            // The handler is built for channel 7 and finds that channel's programmes in the map;
            // the callback records where the cursor moved, so null means it stayed.
            val handler = EpgTimelineKeyHandler(7, cursor, { moved = it }, 0, mode, mapOf(7 to programs))
            return handler(KeyEvent(android.view.KeyEvent(action, code))) to moved
        }
        val s = GuideMode.Standalone
        assertEquals(true to b, press(s, 50, KEYCODE_DPAD_RIGHT))
        assertEquals(true to null, press(s, 250, KEYCODE_DPAD_RIGHT))
        assertEquals(true to a, press(s, 150, KEYCODE_DPAD_LEFT))
        assertEquals(false to null, press(s, 50, KEYCODE_DPAD_LEFT))
        assertEquals(true to null, press(GuideMode.Embedded, 50, KEYCODE_DPAD_LEFT))
        assertEquals(false to null, press(s, 50, KEYCODE_DPAD_RIGHT, ACTION_UP))
        assertEquals(false to null, press(s, 50, KEYCODE_DPAD_UP))
    }
}
