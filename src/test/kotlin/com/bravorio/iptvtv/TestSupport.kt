/*
 * Shared setup for the app tests: a provider server and a release server started on first use, a
 * reset for FileProvider's cache, and AppTest, which launches MainActivity on a TV-sized screen
 * and waits for background work. Tests save prefs, mount a drive if needed, then call start(); a
 * later start() relaunches, and cleanup closes the activity and removes any drive.
 */
package com.bravorio.iptvtv

import android.content.Context
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bravorio.iptvtv.stubs.ProviderServer
import com.bravorio.iptvtv.stubs.ReleaseServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.StorageVolumeBuilder

/** The stand-in provider and release server, started once for all tests. */
object Servers {
    /**
     * Kotlin objects initialise on first access, so the servers start when a test first touches
     * Servers.
     */
    val provider = ProviderServer().apply { start() }
    val releases = ReleaseServer("v1.0", ByteArray(4096) { it.toByte() }).apply {
        start()
        // The app finds the release API through this system property, so it has to be set before a
        // launch.
        System.setProperty("iptvtv.releases.api", baseUrl)
    }
}

/**
 * Robolectric gives every test its own data folder, but FileProvider keeps the roots it found
 * first in a static cache; tests that share a file through it start by forgetting them.
 */
fun forgetFileProviderRoots() {
    // sCache is static, hence get(null); clearing it makes FileProvider look up its roots again.
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}

/**
 * Base of the app tests: MainActivity on a TV screen under Robolectric, the stand-in servers,
 * and the USB drive as Robolectric's storage shadow. A test sets up prefs, then calls [start].
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    val context: Context = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    init {
        // Touching the object here sets the release property before any test can call start().
        Servers.releases
    }

    /** Saves the stand-in provider with [password] (wrong ones are refused). */
    fun saveProvider(password: String = "tv-1234") =
        ProviderPrefs(context).save(ProviderCredentials(Servers.provider.baseUrl, "viewer", password))

    fun start() {
        // Closing the previous scenario first makes a second start() a fresh launch, which tests
        // use as a restart.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
    }

    /** The running MainActivity. */
    fun activity(): MainActivity {
        var activity: MainActivity? = null
        scenario!!.onActivity { activity = it }
        return activity!!
    }

    /** Mounts a removable volume, the USB drive; returns its folder. */
    fun mountDrive(): File {
        // nanoTime keeps each drive folder apart from earlier ones.
        val dir = File(System.getProperty("java.io.tmpdir"), "usb-${System.nanoTime()}").apply { mkdirs() }
        shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("usb", dir, "USB drive", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build(),
        )
        return dir
    }

    /**
     * Resets the whole volume list, so every mounted drive goes at once.
     */
    fun ejectDrive() = shadowOf(context.getSystemService(StorageManager::class.java)).resetStorageVolumeList()

    /** Lets background work (HTTP, ExoPlayer, recorders) run until [done] or a timeout. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // Robolectric's System clock only moves with the looper, so the timeout counts real sleeps.
        repeat((timeoutMs / 50).toInt()) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            rule.waitForIdle()
            Thread.sleep(50)
        }
        // On timeout check throws IllegalStateException listing the app log's labels.
        check(done()) { "timed out; app log: ${AppLog.entries.map { it.label }}" }
    }

    /** Waits until a node with [text] exists. */
    fun waitForText(text: String, substring: Boolean = false) = waitFor {
        rule.onAllNodes(androidx.compose.ui.test.hasText(text, substring), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()
    }

    @After fun closeActivity() {
        scenario?.close()
        // Removing the drive keeps one test's volume out of the next.
        ejectDrive()
    }
}
