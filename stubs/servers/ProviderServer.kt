/*
 * Answers Xtream Codes style player_api.php calls and stream URLs from a JSON catalogue re-read on
 * each request, on a free loopback port; unlike a real provider it builds every answer from that
 * file and sends no real video, only MPEG-TS null packets.
 */
package com.bravorio.iptvtv.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for an IPTV provider's Xtream Codes server: `player_api.php` (account, live
 * categories, live streams, VOD streams, series, series info, short EPG) and the live, movie and
 * episode stream files, on 127.0.0.1 at a free port.
 *
 * Every answer is computed from [catalogue] (re-read on each request) and the request. A login
 * that matches none of the catalogue's accounts gets `{"user_info":{"auth":0}}` whatever the
 * action, as the API refuses, and streams answer 401. The short EPG lays each channel's
 * programme list end to end, repeating, from a start aligned to the length of the list, so the
 * programme on now comes first.
 */
class ProviderServer(private val catalogue: File = File("stubs/servers/catalogue.json")) {

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** http://127.0.0.1:port, once started. */
    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    fun start() {
        // Live streams hold their connection for a while, so each request gets its own thread.
        val pool = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = pool
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
        executor = pool
    }

    fun stop() {
        server?.stop(0)
        // Interrupts live streams still sending.
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val data = JSONObject(catalogue.readText())
        when {
            path == "/player_api.php" -> playerApi(exchange, data)
            STREAM_PATH.matches(path) -> stream(exchange, data, STREAM_PATH.matchEntire(path)!!.groupValues)
            else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun playerApi(exchange: HttpExchange, data: JSONObject) {
        val query = parseQuery(exchange.requestURI.rawQuery)
        val account = findAccount(data, query["username"], query["password"])
        if (account == null) {
            sendJson(exchange, JSONObject().put("user_info", JSONObject().put("auth", 0)))
            return
        }
        // Every movie goes in category "10" and every series in "20", where a real panel sends the
        // provider's own categories; unlisted actions, among them the VOD and series category
        // calls a real panel offers, get an empty array.
        val answer: Any = when (query["action"]) {
            null -> accountInfo(exchange, account)
            "get_live_categories" -> JSONArray(data.getJSONArray("categories").objects().map {
                JSONObject().put("category_id", it.getString("category_id"))
                    .put("category_name", it.getString("category_name")).put("parent_id", 0)
            })
            "get_live_streams" -> JSONArray(data.getJSONArray("channels").objects()
                .filter { query["category_id"] == null || it.getString("category_id") == query["category_id"] }
                .mapIndexed { index, channel ->
                    JSONObject().put("num", index + 1).put("name", channel.getString("name"))
                        .put("stream_type", "live").put("stream_id", channel.getInt("stream_id"))
                        .put("stream_icon", "").put("epg_channel_id", "ch${channel.getInt("stream_id")}")
                        .put("category_id", channel.getString("category_id")).put("tv_archive", 0)
                })
            "get_vod_streams" -> JSONArray(data.getJSONArray("movies").objects().mapIndexed { index, movie ->
                JSONObject().put("num", index + 1).put("name", movie.getString("name"))
                    .put("stream_type", "movie").put("stream_id", movie.getInt("stream_id"))
                    .put("stream_icon", "").put("category_id", "10")
                    .put("container_extension", movie.getString("container_extension"))
            })
            "get_series" -> JSONArray(data.getJSONArray("series").objects().mapIndexed { index, series ->
                JSONObject().put("num", index + 1).put("name", series.getString("name"))
                    .put("series_id", series.getInt("series_id")).put("cover", "").put("category_id", "20")
            })
            "get_series_info" -> seriesInfo(data, query["series_id"])
            "get_short_epg" -> shortEpg(data, query["stream_id"], query["limit"]?.toIntOrNull() ?: 4)
            else -> JSONArray()
        }
        sendJson(exchange, answer)
    }

    /**
     * max_connections is a fixed "1" that nothing here enforces, whereas a real panel limits
     * concurrent streams to it.
     */
    private fun accountInfo(exchange: HttpExchange, account: JSONObject): JSONObject {
        val now = System.currentTimeMillis() / 1000
        return JSONObject()
            .put(
                "user_info",
                JSONObject().put("username", account.getString("username"))
                    .put("password", account.getString("password")).put("message", "").put("auth", 1)
                    .put("status", "Active")
                    // The API sends the dates as strings of epoch seconds; no expiry is null.
                    .put("exp_date", if (account.isNull("exp_date")) JSONObject.NULL else account.getLong("exp_date").toString())
                    .put("created_at", account.getLong("created_at").toString())
                    .put("is_trial", "0").put("active_cons", "0").put("max_connections", "1")
                    .put("allowed_output_formats", JSONArray(listOf("ts"))),
            )
            .put(
                "server_info",
                JSONObject().put("url", "127.0.0.1").put("port", exchange.localAddress.port.toString())
                    .put("server_protocol", "http").put("timezone", "UTC")
                    .put("timestamp_now", now).put("time_now", dateTime(now)),
            )
    }

    // An unknown series gets the empty answer the API gives, with arrays in place of objects.
    private fun seriesInfo(data: JSONObject, seriesId: String?): JSONObject {
        val series = data.getJSONArray("series").objects().firstOrNull { it.getInt("series_id").toString() == seriesId }
            ?: return JSONObject().put("seasons", JSONArray()).put("info", JSONArray()).put("episodes", JSONArray())
        val seasons = series.getJSONArray("seasons").objects()
        val episodes = JSONObject()
        seasons.forEach { season ->
            val number = season.getInt("season")
            episodes.put(number.toString(), JSONArray(season.getJSONArray("episodes").objects().mapIndexed { index, episode ->
                JSONObject().put("id", episode.getInt("id").toString()).put("episode_num", index + 1)
                    .put("title", episode.getString("title"))
                    .put("container_extension", episode.getString("container_extension"))
                    .put("season", number)
            }))
        }
        return JSONObject()
            .put("seasons", JSONArray(seasons.map {
                JSONObject().put("season_number", it.getInt("season")).put("name", "Season ${it.getInt("season")}")
                    .put("episode_count", it.getJSONArray("episodes").length())
            }))
            .put("info", JSONObject().put("name", series.getString("name")).put("cover", ""))
            .put("episodes", episodes)
    }

    /**
     * The guide is made up, not read from EPG data: the catalogue's programmes repeat from a start
     * aligned to their total length, so with 30 and 90 minute programmes the cycle is 7200 s, and
     * at now 10000 the list starts at 7200 and skips the first programme, which ended at 9000.
     */
    private fun shortEpg(data: JSONObject, streamId: String?, limit: Int): JSONObject {
        val channel = data.getJSONArray("channels").objects().firstOrNull { it.getInt("stream_id").toString() == streamId }
        val listings = JSONArray()
        val programmes = channel?.getJSONArray("programmes")?.objects().orEmpty()
        if (channel != null && programmes.isNotEmpty()) {
            val now = System.currentTimeMillis() / 1000
            val cycle = programmes.sumOf { it.getLong("minutes") * 60 }
            var start = now - now % cycle
            var index = 0
            while (listings.length() < limit) {
                val programme = programmes[index % programmes.size]
                val end = start + programme.getLong("minutes") * 60
                // Programmes already over are skipped; the first one sent is on now.
                if (end > now) {
                    listings.put(
                        JSONObject().put("id", "${channel.getInt("stream_id")}$start").put("epg_id", "ch${channel.getInt("stream_id")}")
                            .put("title", base64(programme.getString("title"))).put("lang", "en")
                            .put("start", dateTime(start)).put("end", dateTime(end))
                            .put("description", base64(programme.getString("description")))
                            .put("channel_id", "ch${channel.getInt("stream_id")}")
                            .put("start_timestamp", start.toString()).put("stop_timestamp", end.toString()),
                    )
                }
                start = end
                index++
            }
        }
        return JSONObject().put("epg_listings", listings)
    }

    /** Serves /live/, /movie/ and /series/ files of the catalogue. */
    private fun stream(exchange: HttpExchange, data: JSONObject, parts: List<String>) {
        val (kind, username, password, id, extension) = parts.drop(1)
        if (findAccount(data, username, password) == null) {
            send(exchange, 401, "text/plain", "Unauthorized".toByteArray())
            return
        }
        // Live streams answer only with the ts extension, so an m3u8 URL, which real panels serve
        // as HLS, gets 404 here.
        val known = when (kind) {
            "live" -> extension == "ts" && data.getJSONArray("channels").objects().any { it.getInt("stream_id").toString() == id }
            "movie" -> data.getJSONArray("movies").objects()
                .any { it.getInt("stream_id").toString() == id && it.getString("container_extension") == extension }
            else -> data.getJSONArray("series").objects().flatMap { it.getJSONArray("seasons").objects() }
                .flatMap { it.getJSONArray("episodes").objects() }
                .any { it.getInt("id").toString() == id && it.getString("container_extension") == extension }
        }
        if (!known) {
            send(exchange, 404, "text/plain", "Not found".toByteArray())
        } else if (kind == "live") {
            sendLive(exchange)
        } else {
            // Movies and episodes get the same 1000 null packets whatever container_extension
            // names, so no real mp4 or mkv file is sent.
            send(exchange, 200, "application/octet-stream", tsPackets(FILE_PACKETS))
        }
    }

    // MPEG-TS null packets, a chunk every 100 ms for up to a minute or until the client goes.
    private fun sendLive(exchange: HttpExchange) {
        exchange.responseHeaders.add("Content-Type", "video/mp2t")
        exchange.sendResponseHeaders(200, 0)
        val chunk = tsPackets(PACKETS_PER_CHUNK)
        try {
            // The stream stops after LIVE_SECONDS, where a real live channel runs until the client
            // leaves.
            repeat(LIVE_SECONDS * 10) {
                exchange.responseBody.write(chunk)
                exchange.responseBody.flush()
                Thread.sleep(100)
            }
        } catch (_: IOException) {
            // The client went away.
        } catch (_: InterruptedException) {
            // The server is stopping.
        }
    }

    private fun findAccount(data: JSONObject, username: String?, password: String?): JSONObject? =
        data.getJSONArray("accounts").objects()
            .firstOrNull { it.getString("username") == username && it.getString("password") == password }

    private fun sendJson(exchange: HttpExchange, json: Any) =
        send(exchange, 200, "application/json", json.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private companion object {
        val STREAM_PATH = Regex("""/(live|movie|series)/([^/]+)/([^/]+)/(\d+)\.(\w+)""")
        const val LIVE_SECONDS = 60
        const val PACKETS_PER_CHUNK = 70
        const val FILE_PACKETS = 1000

        fun tsPackets(count: Int): ByteArray {
            val bytes = ByteArray(188 * count) { 0xFF.toByte() }
            for (i in 0 until count) {
                bytes[i * 188] = 0x47
                bytes[i * 188 + 1] = 0x1F
                bytes[i * 188 + 2] = 0xFF.toByte()
                bytes[i * 188 + 3] = 0x10
            }
            return bytes
        }

        fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { pair ->
                val name = pair.substringBefore('=')
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }

        fun base64(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray())

        fun dateTime(epochSeconds: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(epochSeconds * 1000))

        fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
    }
}
