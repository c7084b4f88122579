/*
 * Covers start-up and Settings: with no saved provider the app opens on Settings without the side
 * rail, and saving all three fields stores the credentials and opens Favorites. Other tests check
 * that a newer release is flagged and handed to the installer as an ACTION_VIEW intent, that the
 * recording switch survives restarts but turns off once the drive is gone, and that logged errors
 * and key help are shown. The rail counts as present when its Favorites tab tag exists.
 */
package com.bravorio.iptvtv

import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartAndSettingsTest : AppTest() {
    private fun scrollTo(node: SemanticsMatcher) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(node)

    private fun railShown() = rule.onAllNodesWithTag("rail:Favorites").fetchSemanticsNodes().isNotEmpty()

    @Test fun firstStartShowsSettingsWithoutRail_andSaveOpensFavoritesWithRail() {
        start()
        rule.onNodeWithText("Server URL").assertIsDisplayed()
        assertFalse(railShown())

        // The fields come in order: server URL, username, password.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(Servers.provider.baseUrl)
        fields[1].performTextInput("viewer")
        fields[2].performTextInput("tv-1234")
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Favorites", substring = true).assertIsDisplayed()
        assertTrue(railShown())
        assertEquals(ProviderCredentials(Servers.provider.baseUrl, "viewer", "tv-1234"), ProviderPrefs(context).load())

        // A relaunch reads the saved provider, so the rail is there from the start.
        start()
        assertTrue(railShown())
    }

    @Test fun emptyFieldLeavesProviderIncomplete() {
        start()
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(Servers.provider.baseUrl)
        fields[1].performTextInput("viewer")
        // The password is left empty; after Save and a relaunch the app still treats the provider
        // as missing.
        rule.onNodeWithText("Save").performClick()
        start()
        assertFalse(railShown())
        rule.onNodeWithText("Server URL").assertIsDisplayed()
    }

    @Test fun newerReleaseIsMarkedAndUpdateHandsApkToInstaller() {
        // The update shares its APK through FileProvider, whose cached roots could point at an
        // earlier test's folder.
        forgetFileProviderRoots()
        // Gives the error log an entry to find below the Update button.
        AppLog.log("Update test entry")
        saveProvider()
        start()
        waitFor { rule.onAllNodes(hasContentDescription("Update available")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("rail:Settings").performClick()
        val updateButton = hasText("Update") and hasClickAction()
        scrollTo(updateButton)
        // The app reports v0.9 and the release server offers v1.0, so the update is offered.
        rule.onNodeWithText("Current: v0.9").assertExists()
        rule.onNodeWithText("Available: v1.0", substring = true).assertExists()
        // DPAD down from Update reaches the error log below it.
        rule.onNode(updateButton).requestFocus().performKeyInput { pressKey(Key.DirectionDown) }
        rule.onNode(isFocused()).assert(hasAnyChild(hasText("Update test entry", substring = true)))
        rule.onNode(updateButton).performClick()
        var started: Intent? = null
        // nextStartedActivity hands each intent out once, so the one seen is kept in started.
        waitFor { shadowOf(activity()).nextStartedActivity?.also { started = it } != null }
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        // The APK goes out as a view intent with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", started!!.type)
    }

    @Test fun recordingStaysOnAcrossStarts_andIsTurnedOffWhenTheDriveIsGone() {
        mountDrive()
        saveProvider()
        start()
        rule.onNodeWithTag("rail:Settings").performClick()
        scrollTo(hasText("Enable Recording"))
        rule.onNodeWithText("Enable Recording").performClick()
        assertTrue(RecordingPrefs.isEnabled(context))
        // Read back after a relaunch with the drive still mounted.
        start()
        assertTrue(RecordingPrefs.isEnabled(context))
        // The drive is removed before Settings is opened again; the app turns the switch off and
        // says why.
        ejectDrive()
        rule.onNodeWithTag("rail:Settings").performClick()
        scrollTo(hasText("Recording was turned off - the USB drive is no longer connected."))
        assertFalse(RecordingPrefs.isEnabled(context))
    }

    @Test fun loggedErrorsShowUnderRecentErrors_andHelpExplainsKeys() {
        AppLog.log("Load channels failed: test entry")
        saveProvider()
        start()
        rule.onNodeWithTag("rail:Settings").performClick()
        scrollTo(hasText("Load channels failed: test entry", substring = true))
        rule.onNodeWithText("Recent errors").assertExists()
        rule.onNodeWithTag("rail:Help").performClick()
        rule.onNodeWithText("Hold OK").assertIsDisplayed()
        rule.onNodeWithText("Channel up / down").assertIsDisplayed()
    }
}
