package com.bravorio.iptvtv

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.bravorio.iptvtv.stubs.ReleaseServer
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db by lazy { LiveChannelDatabase(app) }
    private fun api(password: String = "tv-1234", base: String = Servers.provider.baseUrl) =
        XtreamApi(ProviderCredentials(base, "viewer", password))
    private fun ch(id: Int) = LiveChannel(id, "c$id", null)
    private fun ioFails(block: suspend () -> Unit) = assertThrows(IOException::class.java) { runBlocking { block() } }

    @Test fun storesToggleAndPersist() {
        val favs = FavoritesStore(app).toggle(ch(2), FavoritesStore(app).toggle(ch(1), emptyList()))
        assertEquals(listOf(ch(1), ch(2)), FavoritesStore(app).load())
        FavoritesStore(app).toggle(ch(1).copy(name = "renamed"), favs)
        assertEquals(listOf(ch(2)), FavoritesStore(app).load())

        val vod = VodFavoritesStore(app)
        val m1 = VodStream(1001, "A", null); val m2 = VodStream(1002, "B", null, "mkv")
        vod.toggleMovie(m2, vod.toggleMovie(m1, emptyList()))
        assertEquals(listOf(m2, m1), VodFavoritesStore(app).loadMovies())
        vod.toggleMovie(m1, listOf(m2, m1))
        assertEquals(listOf(m2), VodFavoritesStore(app).loadMovies())
        val s = SeriesShow(2001, "Orchard Lane", null)
        vod.toggleSeries(s, emptyList())
        assertEquals(listOf(s), VodFavoritesStore(app).loadSeries())
        vod.toggleSeries(s, listOf(s))
        assertEquals(emptyList<SeriesShow>(), VodFavoritesStore(app).loadSeries())

        assertNull(DefaultChannelStore(app).defaultStreamId)
        DefaultChannelStore(app).setDefault(201)
        assertEquals(201, DefaultChannelStore(app).defaultStreamId)
        DefaultChannelStore(app).setDefault(null)
        assertNull(DefaultChannelStore(app).defaultStreamId)

        assertFalse(ProviderPrefs(app).load().isComplete)
        val creds = ProviderCredentials("http://h", "viewer", "pw")
        ProviderPrefs(app).save(creds)
        assertEquals(creds, ProviderPrefs(app).load())
        assertTrue(creds.isComplete)
        listOf(creds.copy(serverUrl = " "), creds.copy(username = ""), creds.copy(password = "  "))
            .forEach { assertFalse(it.isComplete) }

        val history = SearchHistoryStore(app)
        history.add("News"); history.add("sports"); history.add(" NEWS ")
        assertEquals(listOf("NEWS", "sports"), SearchHistoryStore(app).load())
        (1..12).forEach { history.add("q$it") }
        assertEquals((12 downTo 3).map { "q$it" }, SearchHistoryStore(app).load())
        history.clear()
        assertEquals(emptyList<String>(), SearchHistoryStore(app).load())
    }

    @Test fun databaseSearchIndex() = runBlocking {
        var counts: List<Int>? = null
        db.syncVodIndex(api()) { l, v, s -> counts = listOf(l, v, s) }
        assertEquals(listOf(8, 5, 3), counts)
        assertEquals(
            listOf(
                SearchResult.Live(LiveChannel(101, "Harbor News 24", null)),
                SearchResult.Vod(VodStream(1005, "Harbor Lights", null, "mp4")),
                SearchResult.Series(SeriesShow(2003, "Harbor Watch", null)),
            ),
            db.searchAll("hARB"),
        )
        assertEquals(listOf("Paper Comets"), db.searchAll("per com").map { (it as SearchResult.Vod).movie.name })
        assertEquals(emptyList<SearchResult>(), db.searchAll("  "))
    }

    @Test fun databaseEpgWindowAndNowPlaying() {
        val now = System.currentTimeMillis() / 1000
        fun p(t: String, from: Long, to: Long) = EpgProgram(t, "", now + from, now + to)
        db.storeEpg(7, listOf(p("later", 600, 1200), p("ended", -1200, -600), p("now", -600, 600)), 0)
        db.storeEpg(8, listOf(p("other", -60, 60)), 0)
        assertEquals(listOf("now", "later"), db.getCachedEpgWindow(7).map { it.title })
        assertEquals(NowPlayingInfo("now"), db.getCachedNowPlaying(7))
        db.storeEpg(7, listOf(p("ended", -1200, -600)), 0)
        assertEquals(emptyList<EpgProgram>(), db.getCachedEpgWindow(7))
        assertNull(db.getCachedNowPlaying(7))
    }

    @Test fun epgSyncFetchesOnlyStaleGuides() = runBlocking {
        val sync = EpgSync(api(), db)
        assertTrue(sync.refreshIfStale(listOf(ch(101), ch(201))))
        val window = db.getCachedEpgWindow(101)
        assertTrue(window.isNotEmpty())
        assertEquals(NowPlayingInfo(window[0].title), db.getCachedNowPlaying(101))
        assertTrue(window[0].title in setOf("Morning Report", "Market Watch", "Harbor Talk", "World in Brief", "Evening Bulletin"))
        assertFalse(sync.refreshIfStale(listOf(ch(101), ch(201))))
        val fetchedAt = db.epgFetchedAt(101)
        assertTrue(sync.refreshIfStale(listOf(ch(101), ch(102))))
        assertEquals(fetchedAt, db.epgFetchedAt(101))
        assertTrue(sync.refreshIfStale(listOf(ch(101)), maxAgeMs = 0))
    }

    @Test fun updateCheckComparesVersionsNumerically() = runBlocking {
        val main = UpdateChecker(Servers.releases.baseUrl)
        assertEquals("1.0", main.checkForUpdate("0.9.5", "o/r")?.versionName)
        assertNull(main.checkForUpdate("1.0", "o/r"))
        assertNull(main.checkForUpdate("v1.0.1", "o/r"))
        val server = ReleaseServer("v0.10", ByteArray(1)).apply { start() }
        try {
            val checker = UpdateChecker(server.baseUrl)
            assertEquals("0.10", checker.checkForUpdate("0.9", "o/r")?.versionName)
            assertNull(checker.checkForUpdate("0.10", "o/r"))
            assertNull(checker.checkForUpdate("0.11", "o/r"))
        } finally {
            server.stop()
        }
    }

    @Test fun installUpdateDownloadsAndStartsInstaller_orLogsFailure() = runBlocking {
        forgetFileProviderRoots()
        val checker = UpdateChecker(Servers.releases.baseUrl)
        installUpdate(checker, app, checker.checkForUpdate("0.1", "o/r")!!)
        assertArrayEquals(ByteArray(4096) { it.toByte() }, File(app.cacheDir, "updates/iptvtv-1.0.apk").readBytes())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)

        installUpdate(checker, app, UpdateInfo("2.0", "t", "${Servers.releases.baseUrl}/missing.apk"))
        assertTrue(AppLog.entries.first().label.contains("Update install failed"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun xtreamApiFiltersGroupsAndFails() = runBlocking {
        assertEquals(listOf(201, 202), api().getLiveStreams("2").map { it.streamId })
        val details = api().getSeriesEpisodes(2002)
        assertEquals(listOf(1, 2), details.seasons.keys.toList())
        assertEquals(listOf("Relay", "Broadcast", "Off Air"), details.seasons[2]!!.map { it.title })
        assertTrue(details.seasons[2]!!.all { it.season == 2 })
        assertNull(db.getCachedSeriesDetails(2002))
        db.setSeriesDetails(2002, details)
        assertEquals(details, db.getCachedSeriesDetails(2002))

        assertEquals("Login refused by provider", ioFails { api("wrong").getLiveCategories() }.message)
        val closedPort = ServerSocket(0).use { it.localPort }
        ioFails { api(base = "http://127.0.0.1:$closedPort").getLiveCategories() }
        ioFails { api(base = Servers.provider.baseUrl + "/extra").getAllLiveStreams() }
        Unit
    }
}
