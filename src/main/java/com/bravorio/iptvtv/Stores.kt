package com.bravorio.iptvtv

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Persists the provider's address and login. */
class ProviderPrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("provider", Context.MODE_PRIVATE)

    /** The saved credentials; fields never saved are blank, so [ProviderCredentials.isComplete] is false. */
    fun load(): ProviderCredentials = ProviderCredentials(
        serverUrl = prefs.getString(KEY_SERVER_URL, null).orEmpty(),
        username = prefs.getString(KEY_USERNAME, null).orEmpty(),
        password = prefs.getString(KEY_PASSWORD, null).orEmpty(),
    )

    fun save(credentials: ProviderCredentials) {
        prefs.edit()
            .putString(KEY_SERVER_URL, credentials.serverUrl)
            .putString(KEY_USERNAME, credentials.username)
            .putString(KEY_PASSWORD, credentials.password)
            .apply()
    }

    companion object {
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
    }
}

/** Persists the favourite live channels, in the order they were added. */
class FavoritesStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

    fun load(): List<LiveChannel> = readList(prefs, KEY_CHANNELS) {
        LiveChannel(it.getInt("stream_id"), it.getString("name"), it.stringOrNull("icon"))
    }

    /** Removes [channel] when a channel with its stream id is in [current], else adds it at the end. */
    fun toggle(channel: LiveChannel, current: List<LiveChannel>): List<LiveChannel> {
        val next = toggled(current, channel, atFront = false) { it.streamId }
        writeList(prefs, KEY_CHANNELS, next) {
            JSONObject().put("stream_id", it.streamId).put("name", it.name).put("icon", it.icon)
        }
        return next
    }

    companion object {
        private const val KEY_CHANNELS = "channels"
    }
}

/** Persists the channel that playback starts on. */
class DefaultChannelStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("default_channel", Context.MODE_PRIVATE)

    /** The default channel's stream id, or null when none is set. */
    val defaultStreamId: Int?
        get() = if (prefs.contains(KEY_STREAM_ID)) prefs.getInt(KEY_STREAM_ID, 0) else null

    /** Sets the default channel; null clears it. */
    fun setDefault(streamId: Int?) {
        val editor = prefs.edit()
        if (streamId == null) editor.remove(KEY_STREAM_ID) else editor.putInt(KEY_STREAM_ID, streamId)
        editor.apply()
    }

    companion object {
        private const val KEY_STREAM_ID = "stream_id"
    }
}

/** Persists the movies and series saved to My List, most recently saved first. */
class VodFavoritesStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("vod_favorites", Context.MODE_PRIVATE)

    fun loadMovies(): List<VodStream> = readList(prefs, KEY_MOVIES) {
        VodStream(it.getInt("stream_id"), it.getString("name"), it.stringOrNull("stream_icon"), it.getString("container_extension"))
    }

    fun loadSeries(): List<SeriesShow> = readList(prefs, KEY_SERIES) {
        SeriesShow(it.getInt("series_id"), it.getString("name"), it.stringOrNull("cover"))
    }

    /** Removes [stream] when a movie with its stream id is in [current], else adds it at the front. */
    fun toggleMovie(stream: VodStream, current: List<VodStream>): List<VodStream> {
        val next = toggled(current, stream, atFront = true) { it.streamId }
        writeList(prefs, KEY_MOVIES, next) {
            JSONObject().put("stream_id", it.streamId).put("name", it.name)
                .put("stream_icon", it.streamIcon).put("container_extension", it.containerExtension)
        }
        return next
    }

    /** Removes [show] when a series with its id is in [current], else adds it at the front. */
    fun toggleSeries(show: SeriesShow, current: List<SeriesShow>): List<SeriesShow> {
        val next = toggled(current, show, atFront = true) { it.seriesId }
        writeList(prefs, KEY_SERIES, next) {
            JSONObject().put("series_id", it.seriesId).put("name", it.name).put("cover", it.cover)
        }
        return next
    }

    companion object {
        private const val KEY_MOVIES = "movies"
        private const val KEY_SERIES = "series"
    }
}

/** The recording (DVR) master switch; off until the user turns it on. */
object RecordingPrefs {

    private const val KEY_ENABLED = "enabled"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("recording", Context.MODE_PRIVATE)

    fun isEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_ENABLED, false)

    fun setEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }
}

// Without an entry of item's id in current, item is added (first or last); with one, that id goes.
private fun <T> toggled(current: List<T>, item: T, atFront: Boolean, id: (T) -> Int): List<T> = when {
    current.any { id(it) == id(item) } -> current.filterNot { id(it) == id(item) }
    atFront -> listOf(item) + current
    else -> current + item
}

// Lists are stored as one JSON array string per key.
private fun <T> readList(prefs: SharedPreferences, key: String, read: (JSONObject) -> T): List<T> {
    val array = JSONArray(prefs.getString(key, null) ?: return emptyList())
    return (0 until array.length()).map { read(array.getJSONObject(it)) }
}

private fun <T> writeList(prefs: SharedPreferences, key: String, items: List<T>, write: (T) -> JSONObject) {
    val array = JSONArray()
    items.forEach { array.put(write(it)) }
    prefs.edit().putString(key, array.toString()).apply()
}
