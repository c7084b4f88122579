/*
 * Plays live channels, movies and episodes and checks the exact URL handed to ExoPlayer, then
 * navigation back out of the player and DVR recording to a USB drive. The URL is read from the
 * running player: the helper walks the view tree to the SurfaceView, picks ExoPlayer's listener
 * among its holder callbacks and reaches the player through it. Keys go to the node tagged player,
 * and recordings are checked on disk by size.
 */
package com.bravorio.iptvtv

import android.content.Intent
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.espresso.Espresso.pressBack
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PlayerTest : AppTest() {
    /**
     * Formatted with a kind and a file, e.g. format("live", "102.ts") gives the base URL, /live,
     * the account's two path segments and /102.ts.
     */
    private val base get() = Servers.provider.baseUrl + "/%s/viewer/tv-1234/%s"

    /** The URL the on-screen player plays (its player listens to the SurfaceView's holder). */
    private fun playing(): String {
        // Depth-first: the view itself if it is a SurfaceView, else the first match among its
        // children in order, or null.
        fun find(v: View): SurfaceView? = v as? SurfaceView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The fake holder keeps every registered callback; first throws if no ExoPlayer listener
        // has been registered yet.
        val listener = shadowOf(find(activity().window.decorView)!!).fakeSurfaceHolder.callbacks
            .first { it.javaClass.name.contains("ExoPlayer") }
        // The listener is an inner class, so its enclosing player sits in the field this$0, read
        // through reflection.
        val player = listener.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(listener)
        return (player as ExoPlayer).currentMediaItem!!.localConfiguration!!.uri.toString()
    }

    private fun key(key: Key) = rule.onNodeWithTag("player").performKeyInput { keyDown(key); keyUp(key) }

    private fun has(text: String) =
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Holding OK for 600 ms on the Compose clock makes a long press; the recording test shows that
     * the short press from key() does not open the record menu.
     */
    private fun longOk() {
        rule.onNodeWithTag("player").performKeyInput { keyDown(Key.DirectionCenter) }
        rule.mainClock.advanceTimeBy(600)
        rule.onNodeWithTag("player").performKeyInput { keyUp(Key.DirectionCenter) }
        rule.waitForIdle()
    }

    /** Selects the My List poster above [title]. */
    private fun poster(title: String) {
        val node = rule.onNodeWithText(title).fetchSemanticsNode()
        val siblings = node.parent!!.children
        // The poster is the sibling just before the title text; if the title were the first child
        // the index would be -1 and the lookup would throw.
        val card = siblings[siblings.indexOfFirst { it.id == node.id } - 1].id
        rule.onNode(SemanticsMatcher("poster") { it.id == card }).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** [file] has stopped growing (one read may still land after the stop). */
    private fun assertStopped(file: File) {
        // Real sleeps: the first lets a read still in flight land, then the size must stay the
        // same for 500 ms.
        Thread.sleep(300)
        val size = file.length()
        Thread.sleep(500)
        assertEquals(size, file.length())
    }

    private fun favorite(vararg ids: Pair<Int, String>) = FavoritesStore(context)
        .run { ids.fold(emptyList<LiveChannel>()) { list, (id, name) -> toggle(LiveChannel(id, name, null), list) } }

    @Test fun liveChannelPlaysWithNowNext_wrapsUpAndDown_guideSwitches_backReturnsToChannels() {
        saveProvider()
        favorite(101 to "Harbor News 24", 102 to "Metro Headlines")
        start()
        rule.onNodeWithTag("rail:Categories").performClick()
        waitForText("News")
        rule.onNodeWithText("News").performClick()
        waitForText("Metro Headlines")
        rule.onNodeWithText("Metro Headlines").performClick()
        waitForText("Now: ", substring = true)
        waitForText("Next: ", substring = true)
        rule.onNodeWithText("Metro Headlines").assertExists()
        assertEquals(base.format("live", "102.ts"), playing())

        // With two favourites, Channel up and Channel down each switch between 101 and 102.
        key(Key.ChannelUp)
        waitForText("Harbor News 24")
        assertEquals(base.format("live", "101.ts"), playing())
        key(Key.ChannelDown)
        waitForText("Metro Headlines")
        assertEquals(base.format("live", "102.ts"), playing())

        key(Key.Guide)
        waitForText("Fullscreen")
        // The guide opens with the playing channel's card focused; clicking another card switches
        // the stream while the reduced player stays.
        rule.onNode(hasTestTag("guideRow:102")).onChildren().onFirst().assertIsFocused()
        rule.onNode(hasTestTag("guideRow:101")).onChildren().onFirst().performClick()
        waitFor { playing() == base.format("live", "101.ts") }
        rule.onNodeWithText("Fullscreen").assertExists()

        pressBack()
        waitForText("News")
        rule.onNodeWithText("Metro Headlines").assertExists()
        assertFalse(has("Fullscreen"))
    }

    @Test fun movieAndEpisodePlayTheirOwnUrls_backReturnsToMyListAndEpisodes() {
        saveProvider()
        VodFavoritesStore(context).run {
            toggleMovie(VodStream(1001, "The Lighthouse Keeper's Map", null, "mp4"), emptyList())
            toggleSeries(SeriesShow(2001, "Orchard Lane", null), emptyList())
        }
        start()
        rule.onNodeWithTag("rail:My List").performClick()
        waitForText("The Lighthouse Keeper's Map")
        poster("The Lighthouse Keeper's Map")
        waitForText("The Lighthouse Keeper's Map")
        // The movie's URL uses its stream id and the extension given with it, mp4.
        assertEquals(base.format("movie", "1001.mp4"), playing())
        pressBack()
        waitForText("My List")
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Orchard Lane"))
        poster("Orchard Lane")
        waitForText("New Neighbours", substring = true)
        rule.onNodeWithText("New Neighbours", substring = true).performClick()
        waitForText("S1 E1 · New Neighbours")
        // The episode plays under the series path with its own id, not the show's 2001.
        assertEquals(base.format("series", "300101.mp4"), playing())
        pressBack()
        waitForText("New Neighbours", substring = true)
        pressBack()
        waitForText("The Lighthouse Keeper's Map")
    }

    @Test fun recordingNeedsDrive_longOkRecordsAndStops_listed_ejectStops() {
        saveProvider()
        favorite(101 to "Harbor News 24")
        start()
        rule.onNodeWithTag("rail:Settings").performClick()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Enable Recording"))
        rule.onNodeWithText("Enable Recording").performClick()
        waitForText("USB drive not found. Please plug one in to enable the DVR.")
        assertFalse(RecordingPrefs.isEnabled(context))
        val drive = mountDrive()
        rule.onNodeWithText("Enable Recording").performClick()
        rule.waitForIdle()
        assertTrue(RecordingPrefs.isEnabled(context))

        fun record(): File {
            rule.onNodeWithTag("rail:Favorites").performClick()
            waitForText("Harbor News 24")
            rule.onNode(hasTestTag("guideRow:101")).onChildren().onFirst().performClick()
            waitForText("Now: ", substring = true)
            key(Key.DirectionCenter)
            assertFalse(has("Record 30 min"))
            longOk()
            rule.onNodeWithText("Record 30 min").performClick()
            waitForText("● REC")
            val dir = File(drive, "Recordings")
            // Waits until one file passes 20 000 bytes, so data is flowing; single then throws if
            // more than one file is that large.
            waitFor { dir.listFiles().orEmpty().any { it.length() > 20_000 } }
            return dir.listFiles()!!.single { it.length() > 20_000 }
        }
        val file = record()
        longOk()
        assertFalse(has("● REC"))
        assertStopped(file)
        pressBack()
        rule.onNodeWithTag("rail:My List").performClick()
        waitForText(file.nameWithoutExtension)

        // Deleted so the second record() finds exactly one large file.
        file.delete()
        val second = record()
        ejectDrive()
        // The volume leaves the storage shadow and the eject broadcast is sent for its folder;
        // recording must stop and log the reason.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(drive)))
        waitFor { !has("● REC") }
        assertTrue(AppLog.entries.any { it.label.endsWith("Recording stopped - USB drive was disconnected") })
        assertStopped(second)
    }
}
