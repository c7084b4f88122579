package com.bravorio.iptvtv

import android.util.Base64
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The provider's Xtream Codes player API (`player_api.php`) and its stream URLs.
 *
 * Every request runs on the IO dispatcher. A network failure, an HTTP status other than 200 or a
 * refused login is an [IOException]; an answer that isn't the expected JSON is a [JSONException].
 */
class XtreamApi(private val credentials: ProviderCredentials) {

    // A trailing slash on the typed server URL is tolerated.
    private val baseUrl = credentials.serverUrl.trim().trimEnd('/')

    suspend fun getLiveCategories(): List<LiveCategory> = getArray("get_live_categories").map {
        LiveCategory(it.getString("category_id"), it.getString("category_name"))
    }

    suspend fun getLiveStreams(categoryId: String): List<LiveChannel> =
        getArray("get_live_streams", "category_id" to categoryId).map { it.toLiveChannel() }

    suspend fun getAllLiveStreams(): List<LiveChannel> = getArray("get_live_streams").map { it.toLiveChannel() }

    suspend fun getVodStreams(): List<VodStream> = getArray("get_vod_streams").map {
        VodStream(
            streamId = it.getInt("stream_id"),
            name = it.getString("name"),
            streamIcon = it.stringOrNull("stream_icon"),
            containerExtension = it.stringOrNull("container_extension") ?: "mp4",
        )
    }

    suspend fun getSeries(): List<SeriesShow> = getArray("get_series").map {
        SeriesShow(it.getInt("series_id"), it.getString("name"), it.stringOrNull("cover"))
    }

    /** The series' episodes by season. "episodes" maps a season number to its episode list. */
    suspend fun getSeriesEpisodes(seriesId: Int): SeriesDetails {
        val info = getObject("get_series_info", "series_id" to seriesId.toString())
        // A series without episodes comes back with an empty array instead of an object.
        val episodes = info.optJSONObject("episodes") ?: return SeriesDetails(emptyMap())
        val seasons = episodes.keys().asSequence().associate { key ->
            key.toInt() to episodes.getJSONArray(key).objects().map {
                SeriesEpisode(
                    id = it.getInt("id"),
                    title = it.getString("title"),
                    season = it.optInt("season", key.toInt()),
                    episodeNum = it.getInt("episode_num"),
                    containerExtension = it.stringOrNull("container_extension") ?: "mp4",
                )
            }.sortedBy { it.episodeNum }
        }
        return SeriesDetails(seasons.toSortedMap())
    }

    /** The stream's current and next programmes. Titles and descriptions arrive base64-encoded. */
    suspend fun getShortEpg(streamId: Int): List<EpgProgram> =
        getObject("get_short_epg", "stream_id" to streamId.toString(), "limit" to EPG_LIMIT.toString())
            .getJSONArray("epg_listings").objects().map {
                EpgProgram(
                    title = decodeBase64(it.getString("title")),
                    description = decodeBase64(it.optString("description")),
                    startEpoch = it.getLong("start_timestamp"),
                    endEpoch = it.getLong("stop_timestamp"),
                )
            }

    /** The account's creation and expiry dates; the API sends them as strings of epoch seconds. */
    suspend fun getAccountInfo(): AccountInfo {
        val user = getObject(null).getJSONObject("user_info")
        return AccountInfo(
            createdAtEpochSeconds = user.stringOrNull("created_at")?.toLongOrNull(),
            expDateEpochSeconds = user.stringOrNull("exp_date")?.toLongOrNull(),
        )
    }

    fun liveStreamUrl(streamId: Int): String = "$baseUrl/live/${credentials.username}/${credentials.password}/$streamId.ts"

    fun movieUrl(movie: VodStream): String =
        "$baseUrl/movie/${credentials.username}/${credentials.password}/${movie.streamId}.${movie.containerExtension}"

    fun episodeUrl(episode: SeriesEpisode): String =
        "$baseUrl/series/${credentials.username}/${credentials.password}/${episode.id}.${episode.containerExtension}"

    private suspend fun getArray(action: String, vararg params: Pair<String, String>): List<JSONObject> =
        when (val json = request(action, *params)) {
            is JSONArray -> json.objects()
            else -> throw JSONException("Expected a list for $action")
        }

    private suspend fun getObject(action: String?, vararg params: Pair<String, String>): JSONObject =
        request(action, *params) as? JSONObject ?: throw JSONException("Expected an object for ${action ?: "account"}")

    private suspend fun request(action: String?, vararg params: Pair<String, String>): Any = withContext(Dispatchers.IO) {
        val query = (listOf("username" to credentials.username, "password" to credentials.password) +
            listOfNotNull(action?.let { "action" to it }) + params)
            .joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, "UTF-8")}" }
        val connection = URL("$baseUrl/player_api.php?$query").openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Provider answered HTTP ${connection.responseCode}")
            }
            val json = JSONTokener(connection.inputStream.bufferedReader().use { it.readText() }).nextValue()
            // A wrong login gets {"user_info":{"auth":0}} whatever the action.
            if (json is JSONObject && json.optJSONObject("user_info")?.optInt("auth", 1) == 0) {
                throw IOException("Login refused by provider")
            }
            json
        } finally {
            connection.disconnect()
        }
    }

    private fun JSONObject.toLiveChannel() = LiveChannel(getInt("stream_id"), getString("name"), stringOrNull("stream_icon"))

    private fun decodeBase64(text: String): String = String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)

    companion object {
        private const val TIMEOUT_MS = 15_000
        private const val EPG_LIMIT = 20
    }
}

/** The string value of [name], or null when it is missing, JSON null or blank. */
internal fun JSONObject.stringOrNull(name: String): String? =
    if (isNull(name)) null else getString(name).ifBlank { null }

internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
