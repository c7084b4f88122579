/*
 * Serves one fixed release for every repository, including ones the real GitHub API would answer
 * with 404 for having no release, and points html_url and the asset download at this server rather
 * than github.com.
 */
package com.bravorio.iptvtv.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the GitHub releases API on 127.0.0.1 at a free port: the latest release of any
 * repository, `/repos/{owner}/{name}/releases/latest`, is tagged [version] as given (for example
 * "v1.2" or "1.2") with one asset, `app.apk`, whose download URL `/download/app.apk` on this
 * server serves [apkBytes].
 */
class ReleaseServer(private val version: String, private val apkBytes: ByteArray) {

    private var server: HttpServer? = null

    /** http://127.0.0.1:port, once started; the update check's API base. */
    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val repo = LATEST.matchEntire(path)?.groupValues?.get(1)
        when {
            repo != null -> {
                val release = JSONObject()
                    .put("tag_name", version)
                    .put("name", "Release ${version.removePrefix("v")}")
                    .put("html_url", "$baseUrl/$repo/releases/tag/$version")
                    .put(
                        "assets",
                        JSONArray().put(
                            JSONObject().put("name", "app.apk")
                                .put("content_type", "application/vnd.android.package-archive")
                                .put("size", apkBytes.size)
                                .put("browser_download_url", "$baseUrl/download/app.apk"),
                        ),
                    )
                send(exchange, 200, "application/json", release.toString().toByteArray())
            }
            path == "/download/app.apk" -> send(exchange, 200, "application/vnd.android.package-archive", apkBytes)
            else -> send(exchange, 404, "application/json", """{"message":"Not Found"}""".toByteArray())
        }
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private companion object {
        val LATEST = Regex("""/repos/([^/]+/[^/]+)/releases/latest""")
    }
}
