/*
 * Keeps four SQLite tables: guide programmes per stream, when each stream's guide was fetched, a
 * name index over live channels, movies and series, and series episode lists stored as JSON. A
 * change that replaces many rows (one stream's guide, or the whole index) goes through
 * inTransaction, so a failure midway rolls back and readers keep the previous rows. Guide times
 * are epoch seconds, while fetch times are epoch milliseconds.
 */
package com.bravorio.iptvtv

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's local cache: each live channel's guide, the search index of the provider's live
 * channels, movies and series, and the series details already fetched.
 *
 * Calls block; callers move them off the main thread where they must.
 */
class LiveChannelDatabase(context: Context) :
    SQLiteOpenHelper(context, "live_channels.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE epg (stream_id INTEGER NOT NULL, title TEXT NOT NULL, description TEXT NOT NULL, " +
                "start_epoch INTEGER NOT NULL, end_epoch INTEGER NOT NULL)",
        )
        // One index serves both guide queries: rows are found by stream_id and come out already
        // ordered by start_epoch.
        db.execSQL("CREATE INDEX epg_stream ON epg (stream_id, start_epoch)")
        // When each stream's guide was last fetched, in epoch milliseconds.
        db.execSQL("CREATE TABLE epg_fetch (stream_id INTEGER PRIMARY KEY, fetched_at INTEGER NOT NULL)")
        // kind is one of KIND_LIVE, KIND_VOD, KIND_SERIES; extension is a movie's file type.
        db.execSQL(
            "CREATE TABLE search_index (kind INTEGER NOT NULL, id INTEGER NOT NULL, name TEXT NOT NULL, " +
                "icon TEXT, extension TEXT)",
        )
        db.execSQL("CREATE TABLE series_details (series_id INTEGER PRIMARY KEY, json TEXT NOT NULL)")
    }

    // Everything here can be fetched again, so a new schema simply starts empty.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The list must name every table that onCreate makes, because its CREATE TABLE statements
        // have no IF NOT EXISTS and would fail on a table left behind.
        listOf("epg", "epg_fetch", "search_index", "series_details").forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
        onCreate(db)
    }

    /** The stream's cached programmes that have not ended yet, by start time. */
    fun getCachedEpgWindow(streamId: Int): List<EpgProgram> {
        val now = System.currentTimeMillis() / 1000
        // The end_epoch > now test keeps the programme already running. With now = 1000, rows
        // 900–1000, 1000–1100 and 1100–1200 give the last two, because a programme ending exactly
        // now is gone.
        return readableDatabase.rawQuery(
            "SELECT title, description, start_epoch, end_epoch FROM epg " +
                "WHERE stream_id = ? AND end_epoch > ? ORDER BY start_epoch",
            arrayOf(streamId.toString(), now.toString()),
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                EpgProgram(it.getString(0), it.getString(1), it.getLong(2), it.getLong(3))
            }.toList()
        }
    }

    /** The stream's cached programme on now, if any. */
    fun getCachedNowPlaying(streamId: Int): NowPlayingInfo? {
        val now = (System.currentTimeMillis() / 1000).toString()
        // The same now is bound twice. When programmes overlap, the latest start wins: with now =
        // 1050, rows 1000–1100 and 1030–1060 give the one starting at 1030.
        return readableDatabase.rawQuery(
            "SELECT title FROM epg WHERE stream_id = ? AND start_epoch <= ? AND end_epoch > ? " +
                "ORDER BY start_epoch DESC LIMIT 1",
            arrayOf(streamId.toString(), now, now),
        ).use { cursor -> if (cursor.moveToFirst()) NowPlayingInfo(cursor.getString(0)) else null }
    }

    /** Replaces the stream's cached guide with [programs] and records [fetchedAtMs] as its fetch time. */
    fun storeEpg(streamId: Int, programs: List<EpgProgram>, fetchedAtMs: Long) {
        // The delete, the inserts and the fetch time commit together, and an exception rolls them
        // all back and leaves the previous guide. An empty list clears the guide but still stores
        // the fetch time.
        inTransaction { db ->
            db.delete("epg", "stream_id = ?", arrayOf(streamId.toString()))
            programs.forEach {
                db.insert(
                    "epg",
                    null,
                    ContentValues().apply {
                        put("stream_id", streamId)
                        put("title", it.title)
                        put("description", it.description)
                        put("start_epoch", it.startEpoch)
                        put("end_epoch", it.endEpoch)
                    },
                )
            }
            // stream_id is the primary key, so a replace keeps exactly one fetch time per stream.
            db.insertWithOnConflict(
                "epg_fetch",
                null,
                ContentValues().apply {
                    put("stream_id", streamId)
                    put("fetched_at", fetchedAtMs)
                },
                SQLiteDatabase.CONFLICT_REPLACE,
            )
        }
    }

    /** When the stream's guide was last stored, in epoch milliseconds; null when never. */
    fun epgFetchedAt(streamId: Int): Long? = readableDatabase.rawQuery(
        "SELECT fetched_at FROM epg_fetch WHERE stream_id = ?",
        arrayOf(streamId.toString()),
    ).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }

    /**
     * Fetches the provider's live channels, movies and series, replaces the search index with them
     * and then reports the three counts. A failed fetch leaves the old index in place.
     */
    suspend fun syncVodIndex(api: XtreamApi, progress: (liveCount: Int, vodCount: Int, seriesCount: Int) -> Unit) {
        // All three fetches finish before any write. An exception from any of them leaves the
        // function before the transaction starts, which is how the old index survives, and
        // progress is then never called.
        val live = api.getAllLiveStreams()
        val movies = api.getVodStreams()
        val series = api.getSeries()
        // Only the rewrite of the database is wrapped in the IO dispatcher.
        withContext(Dispatchers.IO) {
            inTransaction { db ->
                db.delete("search_index", null, null)
                live.forEach { db.insertIndexRow(KIND_LIVE, it.streamId, it.name, it.icon, null) }
                movies.forEach { db.insertIndexRow(KIND_VOD, it.streamId, it.name, it.streamIcon, it.containerExtension) }
                series.forEach { db.insertIndexRow(KIND_SERIES, it.seriesId, it.name, it.cover, null) }
            }
        }
        progress(live.size, movies.size, series.size)
    }

    /**
     * Indexed titles containing [query] (case-insensitive), live channels first, then movies,
     * then series, each section by name. A blank query finds nothing.
     */
    fun searchAll(query: String): List<SearchResult> {
        val term = query.trim()
        if (term.isEmpty()) return emptyList()
        // % and _ in the query are matched literally.
        val pattern = "%" + term.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
        // In SQL the escape character is a single backslash. For example, the query 50% becomes
        // %50\%% and matches only names that contain 50%. LIKE ignores case for ASCII letters
        // only. Rows sort by kind, then by name ignoring case.
        return readableDatabase.rawQuery(
            "SELECT kind, id, name, icon, extension FROM search_index WHERE name LIKE ? ESCAPE '\\' " +
                "ORDER BY kind, name COLLATE NOCASE",
            arrayOf(pattern),
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                val id = it.getInt(1)
                val name = it.getString(2)
                // The icon is stored as NULL when the provider gave none, so it is checked before
                // it is read.
                val icon = if (it.isNull(3)) null else it.getString(3)
                // Any kind other than KIND_LIVE or KIND_VOD is read as a series.
                when (it.getInt(0)) {
                    KIND_LIVE -> SearchResult.Live(LiveChannel(id, name, icon))
                    KIND_VOD -> SearchResult.Vod(VodStream(id, name, icon, it.getString(4)))
                    else -> SearchResult.Series(SeriesShow(id, name, icon))
                }
            }.toList()
        }
    }

    /** The series' cached details, or null when not cached yet. */
    fun getCachedSeriesDetails(seriesId: Int): SeriesDetails? {
        val json = readableDatabase.rawQuery(
            "SELECT json FROM series_details WHERE series_id = ?",
            arrayOf(seriesId.toString()),
        ).use { cursor -> if (cursor.moveToFirst()) JSONObject(cursor.getString(0)) else null } ?: return null
        // Stored as {"<season>": [episode, …]}.
        val seasons = json.keys().asSequence().associate { season ->
            season.toInt() to json.getJSONArray(season).objects().map {
                SeriesEpisode(
                    id = it.getInt("id"),
                    title = it.getString("title"),
                    season = it.getInt("season"),
                    episodeNum = it.getInt("episode_num"),
                    containerExtension = it.getString("container_extension"),
                )
            }
        }
        // JSON keys come back in no fixed order. Sorting the Int keys gives numeric order, so
        // season 10 comes after season 2, not after season 1.
        return SeriesDetails(seasons.toSortedMap())
    }

    /**
     * Writes the seasons as one JSON object with one key per season, and replaces any earlier row
     * for the series.
     */
    fun setSeriesDetails(seriesId: Int, details: SeriesDetails) {
        val json = JSONObject()
        // JSON object keys are strings, so the season number is stored as text and parsed back
        // with toInt when read.
        details.seasons.forEach { (season, episodes) ->
            json.put(
                season.toString(),
                JSONArray(
                    episodes.map {
                        JSONObject()
                            .put("id", it.id)
                            .put("title", it.title)
                            .put("season", it.season)
                            .put("episode_num", it.episodeNum)
                            .put("container_extension", it.containerExtension)
                    },
                ),
            )
        }
        // A single insert needs no explicit transaction, and CONFLICT_REPLACE on the series_id key
        // overwrites older details.
        writableDatabase.insertWithOnConflict(
            "series_details",
            null,
            ContentValues().apply {
                put("series_id", seriesId)
                put("json", json.toString())
            },
            SQLiteDatabase.CONFLICT_REPLACE,
        )
    }

    /**
     * setTransactionSuccessful is reached only when block returns normally. On an exception,
     * endTransaction rolls back and the exception still reaches the caller.
     */
    private fun inTransaction(block: (SQLiteDatabase) -> Unit) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            block(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * A null icon is stored as SQL NULL, which searchAll checks with isNull.
     */
    private fun SQLiteDatabase.insertIndexRow(kind: Int, id: Int, name: String, icon: String?, extension: String?) {
        insert(
            "search_index",
            null,
            ContentValues().apply {
                put("kind", kind)
                put("id", id)
                put("name", name)
                put("icon", icon)
                put("extension", extension)
            },
        )
    }

    /**
     * The kind values also serve as sort keys: ORDER BY kind puts live (0) before movies (1)
     * before series (2).
     */
    companion object {
        // Section order of the search results.
        private const val KIND_LIVE = 0
        private const val KIND_VOD = 1
        private const val KIND_SERIES = 2
    }
}
