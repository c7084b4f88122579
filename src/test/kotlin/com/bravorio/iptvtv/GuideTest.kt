/*
 * Drives the favourites guide end to end: favourites are saved, the app started, and the test
 * waits until each channel row shows programmes from the provider. Rows carry the tag
 * guideRow:<streamId>, so the helpers scope every text lookup to one row. The tests cover D-pad
 * focus, removing a row, the default channel, recording from a row and opening the guide from the
 * player.
 */
package com.bravorio.iptvtv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.*
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GuideTest : AppTest() {
    private val harbor = LiveChannel(101, "Harbor News 24", null)
    private val metro = LiveChannel(102, "Metro Headlines", null)

    /** The provider and both channels as favorites, then the guide with the stand-in's programmes. */
    private fun startGuide() {
        saveProvider()
        // toggle returns the updated list, so the inner call adds Harbor to an empty list and the
        // outer call adds Metro to that.
        FavoritesStore(context).run { toggle(metro, toggle(harbor, emptyList())) }
        start()
        // The guide refreshes 3 s (on the test clock) after the cache, which loads off the main thread.
        waitFor { rule.mainClock.advanceTimeBy(500); shows(101, "Harbor Talk") && shows(102, "Night Desk") }
    }

    /**
     * The second argument, true, searches the unmerged tree, so texts inside merged cards still
     * match.
     */
    private fun inRow(id: Int, text: String) = rule.onAllNodes(hasAnyAncestor(hasTestTag("guideRow:$id")) and hasText(text), true)
    private fun shows(id: Int, text: String) = inRow(id, text).fetchSemanticsNodes().isNotEmpty()
    private fun gone(id: Int) = rule.onAllNodesWithTag("guideRow:$id").fetchSemanticsNodes().isEmpty()
    private fun click(id: Int, text: String) = inRow(id, text).onFirst().performClick().also { rule.waitForIdle() }
    private fun press(key: Key) = rule.onNode(isFocused()).performKeyInput { pressKey(key) }.also { rule.waitForIdle() }

    /** The fullscreen player: no guide, and the channel's title. */
    private fun assertPlaying(title: String) {
        waitFor { gone(101) && gone(102) }
        rule.onNodeWithText(title).assertExists()
    }

    @Test fun guideShowsProgrammes_cursorMoves_removeDrops_okPlays() {
        startGuide()
        for (title in listOf("Morning Report", "Market Watch", "World in Brief", "Evening Bulletin")) assertTrue(shows(101, title))
        for (title in listOf("City Desk", "Commute Live", "The Long Read")) assertTrue(shows(102, title))
        // City Desk belongs to Metro only, so its absence here shows each row gets its own
        // channel's programmes.
        assertTrue(!shows(101, "City Desk"))

        // The card is the clickable node with the channel name; Right and Left move the programme
        // cursor without moving focus off it.
        val harborCard = rule.onNode(hasText("Harbor News 24") and hasClickAction())
        harborCard.assertIsFocused()
        // Right moves to the next programme and Left back, both consumed; Left at the first
        // programme lets focus leave the standalone guide.
        press(Key.DirectionRight)
        harborCard.assertIsFocused()
        press(Key.DirectionLeft)
        harborCard.assertIsFocused()
        press(Key.DirectionLeft)
        harborCard.assertIsNotFocused()

        click(102, "Remove")
        assertTrue(gone(102))
        // Removal is persisted, not just hidden: the store holds only Harbor.
        assertEquals(listOf(harbor), FavoritesStore(context).load())

        harborCard.performClick()
        assertPlaying("Harbor News 24")
    }

    @Test fun defaultChannel_setUnsetClearedOnRemove_nextStartPlaysIt() {
        startGuide()
        click(101, "Set default")
        assertTrue(shows(101, "Default"))
        assertEquals(101, DefaultChannelStore(context).defaultStreamId)
        click(101, "Unset default")
        assertTrue(!shows(101, "Default"))
        assertEquals(null, DefaultChannelStore(context).defaultStreamId)

        click(101, "Set default")
        click(101, "Remove")
        // Removing the default channel also clears the stored default.
        assertEquals(null, DefaultChannelStore(context).defaultStreamId)

        click(102, "Set default")
        // A relaunch with a default set opens that channel fullscreen instead of the guide.
        start()
        assertPlaying("Metro Headlines")
    }

    @Test fun recordFromGuide_switchesToReducedPlayerAndRecords() {
        RecordingPrefs.setEnabled(context, true)
        // The drive is mounted before the start so the recording has somewhere to go.
        val drive = mountDrive()
        startGuide()
        click(102, "Record")
        click(102, "30 min")
        // The reduced player with the guide beside it; the recording is named after the channel.
        waitForText("Fullscreen")
        assertTrue(!gone(101))
        // waitFor gives the recorder time to create a file named after the channel with an
        // underscore.
        waitFor { File(drive, "Recordings").list()?.any { it.startsWith("Metro Headlines_") } == true }
    }

    @Test fun favoritePlayedBeforeTheGuideRefresh_showsTheGuideThePlayerFetched() {
        saveProvider(); start()
        // The channel is favourited from the Sports category, so its guide has not been fetched
        // when it starts playing.
        rule.onNodeWithTag("rail:Categories").performClick(); waitForText("Sports")
        rule.onNodeWithText("Sports").performClick(); waitForText("Fieldside Sports")
        rule.onAllNodesWithText("Add to favorites")[0].performClick()
        rule.onNodeWithText("Fieldside Sports").performClick()
        waitForText("Now: ", substring = true)
        // The refresh loop's first pass then finds the channel fresh and fetches nothing.
        rule.mainClock.advanceTimeBy(4000)
        rule.onNodeWithTag("player").performKeyInput { pressKey(Key.Guide) }
        waitForText("Fullscreen")
        // Stream 201 is the channel just played; its row shows the programmes the player fetched.
        assertTrue(shows(201, "Matchday Preview") && shows(201, "Full Time"))
    }
}
