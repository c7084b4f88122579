/*
 * Covers the Search screen against the provider: opening it syncs the account and shows its counts
 * and dates, a term lists matching channels, movies and series, submitted terms go to the history,
 * and results can be played, opened, favourited, saved to My List or made the default channel. The
 * default time zone is captured when the test is built and restored after each test, since one
 * test changes it.
 */
package com.bravorio.iptvtv

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso.pressBack
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchTest : AppTest() {
    private val zone = TimeZone.getDefault()

    @After fun restoreZone() = TimeZone.setDefault(zone)

    private fun field() = rule.onNode(hasSetTextAction())

    /**
     * Counts matches in the merged tree; sub allows substring matches such as a Now: line followed
     * by a programme title.
     */
    private fun count(text: String, sub: Boolean = false) =
        rule.onAllNodes(hasText(text, sub)).fetchSemanticsNodes().size

    // The list scrolls as D-pad focus moves down it; a test scrolls it itself.
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /** Opens Search with the saved provider and types "harbor"; waits for its movie result. */
    private fun searchHarbor() {
        saveProvider()
        start()
        rule.onNodeWithTag("rail:Search").performClick()
        field().performTextInput("harbor")
        waitForText("Harbor Lights")
    }

    @Test fun openingSyncsAndShowsAccount_termFindsEachKind_historyReusedAndCleared() {
        // UTC fixes the day shown for the account's created and expiry times on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        searchHarbor()
        waitForText("8 live · 5 movies · 3 series")
        waitForText("Created 2024-01-01")
        waitForText("Expires 2028-01-01")
        listOf("Harbor News 24", "Harbor Watch", "Live TV", "Movies", "Series", "1 channels").forEach { waitForText(it) }
        // Both the movies and the series sections report one title.
        rule.onAllNodesWithText("1 titles").assertCountEquals(2)

        // Submitting with the IME action stores the term in the search history.
        field().performImeAction()
        rule.waitForIdle()
        assertEquals(listOf("harbor"), SearchHistoryStore(context).load())
        field().performTextClearance()
        field().performTextInput("zqx")
        waitForText("No results for \"zqx\"")
        assertEquals(0, count("Harbor Lights"))

        // The history entry is the node reading harbor that is not the text field; clicking it
        // runs the search again.
        rule.onNode(hasText("harbor") and !hasSetTextAction()).performClick()
        waitForText("Harbor Lights")
        rule.onNodeWithText("Clear history").performClick()
        rule.waitForIdle()
        assertEquals(emptyList<String>(), SearchHistoryStore(context).load())
        assertEquals(0, count("Clear history"))
    }

    @Test fun resultsPlayOpenSaveFavoriteAndSetDefault() {
        searchHarbor()
        // No Now: line yet, as the channel's guide has not been fetched.
        assertEquals(0, count("Now: ", true))
        rule.onNodeWithText("Harbor News 24").performClick()
        // The player's Live label shows and the search results are gone.
        waitForText("Live")
        assertEquals(0, count("Movies"))
        // Playing a channel caches its guide, so its result gets a "Now:" line, favorite or not.
        waitFor { LiveChannelDatabase(context).getCachedNowPlaying(101) != null }
        pressBack()
        waitFor { count("Now: ", true) == 1 }

        rule.onNodeWithText("Add to favorites").performClick()
        rule.onNodeWithText("Set default").performClick()
        rule.waitForIdle()
        assertEquals(listOf(101), FavoritesStore(context).load().map { it.streamId })
        assertEquals(101, DefaultChannelStore(context).defaultStreamId)
        rule.onAllNodesWithText("Add to My List")[0].performClick()
        scrollTo("Harbor Watch")
        rule.onNodeWithText("Add to My List").performClick()
        rule.waitForIdle()

        rule.onNodeWithText("Harbor Lights").performClick()
        // The movie plays: the Movies header is gone and only one Harbor Lights text remains.
        waitFor { count("Movies") == 0 && count("Harbor Lights") == 1 }
        pressBack()
        waitForText("Harbor News 24")
        scrollTo("Harbor Watch")
        rule.onNodeWithText("Harbor Watch").performClick()
        waitForText("Season 1")
        rule.onNodeWithTag("rail:My List").performClick()
        waitForText("Harbor Lights")
        scrollTo("Harbor Watch") // fails when the series is not listed
    }
}
