package com.bravorio.iptvtv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso.pressBack
import com.bravorio.iptvtv.stubs.ProviderServer
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BrowseTest : AppTest() {
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun rail(entry: String) = rule.onNodeWithTag("rail:$entry").performClick()
    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    private fun openSports() {
        rail("Categories"); waitForText("Sports"); click("Sports"); waitForText("Fieldside Sports")
    }

    @Test fun railOpensEachScreen_andCloseFinishesActivity() {
        saveProvider(); start()
        mapOf(
            "Categories" to "Kids", "Search" to "Channels, movies and series",
            "My List" to "No saved movies, shows, or recordings yet - use Search to add some",
            "Settings" to "Server URL", "Help" to "Remote keys",
            "Favorites" to "No favorites yet - add channels from Categories or Search",
        ).forEach { (entry, text) -> rail(entry); waitForText(text) }
        rail("Close"); rule.waitForIdle()
        assertTrue(activity().isFinishing)
    }

    @Test fun categoriesAreListed_andOneOpensOnlyItsChannels() {
        saveProvider(); start()
        rail("Categories")
        listOf("News", "Sports", "Movie Channels", "Kids").forEach { waitForText(it) }
        // The card takes focus and OK on the remote opens it.
        rule.onNode(hasText("Sports") and hasClickAction()).requestFocus().assertIsFocused()
            .performKeyInput { pressKey(Key.DirectionCenter) }
        waitForText("Fieldside Sports"); waitForText("Open Court TV")
        assertTrue(gone("Harbor News 24"))
    }

    @Test fun providerRefusalShowsRetry_andRetryReloads_toAnEmptyList() {
        val file = File.createTempFile("catalogue", ".json").apply { deleteOnExit() }
        val catalogue = JSONObject(File("stubs/servers/catalogue.json").readText())
        file.writeText(JSONObject(catalogue.toString()).put("accounts", JSONArray()).toString())
        val server = ProviderServer(file).apply { start() }
        try {
            ProviderPrefs(context).save(ProviderCredentials(server.baseUrl, "viewer", "tv-1234"))
            start(); rail("Categories")
            waitForText("Login refused by provider")
            // The provider now knows the account but has no categories.
            file.writeText(catalogue.put("categories", JSONArray()).toString())
            click("Retry")
            waitForText("This provider returned no live categories.")
            assertTrue(gone("Login refused by provider"))
        } finally {
            server.stop()
        }
    }

    @Test fun channelIsFavoritedAndUnfavorited_andPlays() {
        saveProvider(); start(); openSports()
        rule.onAllNodesWithText("Add to favorites")[0].performClick()
        assertEquals(listOf(201), FavoritesStore(context).load().map { it.streamId })
        rail("Favorites"); waitForText("Fieldside Sports")
        assertTrue(gone("Open Court TV"))
        openSports(); click("Remove from favorites")
        assertTrue(FavoritesStore(context).load().isEmpty())
        click("Open Court TV")
        waitFor { gone("Fieldside Sports") }
        rule.onNodeWithText("Open Court TV").assertExists()
    }

    @Test fun seriesShowsSeasonsAndEpisodes_episodePlays_andBackReturns() {
        saveProvider()
        VodFavoritesStore(context).toggleSeries(SeriesShow(2001, "Orchard Lane", null), emptyList())
        start(); rail("My List"); waitForText("Orchard Lane")
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Orchard Lane")))[0].performClick()
        listOf("Season 1", "E1 · New Neighbours", "E3 · Harvest Fair", "Season 2").forEach { waitForText(it) }
        // The episodes are kept in the database.
        assertEquals(setOf(1, 2), LiveChannelDatabase(context).getCachedSeriesDetails(2001)?.seasons?.keys)
        click("E1 · New Neighbours")
        waitForText("S1 E1 · New Neighbours")
        rule.onNodeWithText("Orchard Lane").assertExists()
        pressBack()
        waitForText("E3 · Harvest Fair")
    }

    @Test fun myListShowsSavedAndRecordings_removeAndDelete_untilEmpty() {
        saveProvider()
        val store = VodFavoritesStore(context)
        store.toggleMovie(VodStream(1002, "Paper Comets", null, "mkv"), emptyList())
        store.toggleSeries(SeriesShow(2002, "Signal and Noise", null), emptyList())
        val recording = File(mountDrive(), "Recordings").apply { mkdirs() }.resolve("Evening News.ts")
        recording.writeBytes(ByteArray(188))
        RecordingPrefs.setEnabled(context, true)
        start(); rail("My List"); waitForText("Paper Comets")
        listOf("Signal and Noise", "Evening News", "Delete").forEach(::scrollTo)
        click("Delete")
        waitFor { gone("Evening News") }
        assertFalse(recording.exists())
        scrollTo("Paper Comets")
        rule.onAllNodesWithText("Remove")[0].performClick()
        waitFor { gone("Paper Comets") }
        assertTrue(store.loadMovies().isEmpty())
        click("Remove")
        waitForText("No saved movies, shows, or recordings yet - use Search to add some")
        assertTrue(store.loadSeries().isEmpty())
    }
}
