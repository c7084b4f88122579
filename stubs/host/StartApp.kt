// Stand-in for a TV device: the README's start command runs this under Robolectric. It starts the
// stand-in provider and release servers, launches MainActivity, prints the texts on its screen and
// saves a screenshot to target/start.png.
package com.bravorio.iptvtv.stubs

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.bravorio.iptvtv.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class StartApp {
    companion object {
        private val provider = ProviderServer().apply { start() }
        private val releases = ReleaseServer("1.0", ByteArray(4096) { it.toByte() }).apply {
            start()
            System.setProperty("iptvtv.releases.api", baseUrl)
        }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        rule.waitForIdle()
        println("Provider stand-in: ${provider.baseUrl} (type it as the Server URL; accounts in stubs/servers/catalogue.json)")
        println("Release stand-in: ${releases.baseUrl}")
        println("Texts on screen:")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
            }
        val out = File("target/start.png")
        out.outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: $out")
    }
}
