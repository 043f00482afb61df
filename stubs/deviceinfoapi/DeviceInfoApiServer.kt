/*
 * Stand-in for the device-info API server (https://cdn.example/api in DeviceInfo), which can't be had
 * here: a small working replacement on the JDK's HTTP server, listening on 127.0.0.1. It looks devices
 * up in devices.csv beside it, serves their images from images/, and keeps the reports it is sent.
 */
package deviceinfoapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Serves three routes on a loopback port the OS picks: a search of devices.csv that matches
 * manufacturer ignoring case and model and codename exactly, preferring the requested CMF colour's
 * row; images by file name from images/; and POSTed reports, kept only when they hold all four
 * required keys.
 */
class DeviceInfoApiServer : AutoCloseable {
    private val dir = File("stubs/deviceinfoapi")
    private val rows = dir.resolve("devices.csv").readLines().drop(1).filter { it.isNotBlank() }.map { it.split(",") }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The reports received, in order. */
    val reports = CopyOnWriteArrayList<JSONObject>()

    /** What DeviceInfo.api_url_base is set to. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/api"

    init {
        server.createContext("/api/device-info/search-device/v2") { ex -> search(ex) }
        server.createContext("/images/") { ex ->
            val file = dir.resolve("images").resolve(File(ex.requestURI.path).name)
            if (file.isFile) respond(ex, 200, file.readBytes(), "image/png") else respond(ex, 404, ByteArray(0), "image/png")
        }
        server.createContext("/api/device-info/report-device-info") { ex -> report(ex) }
        server.start()
    }

    private fun search(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val matches = rows.filter { (manufacturer, model, codename) ->
            manufacturer.equals(query["manufacturer"], ignoreCase = true) && model == query["model"] && codename == query["codename"]
        }
        // The row for the given CMF colour comes before a row without one.
        val row = matches.firstOrNull { it[3].isNotEmpty() && it[3] == query["cmfColor"] } ?: matches.firstOrNull { it[3].isEmpty() }
        if (row == null) {
            respond(ex, 404, """{"error": "unknown device"}""".toByteArray(), "application/json")
        } else {
            val image = "http://127.0.0.1:${server.address.port}/images/${row[4]}"
            respond(ex, 200, JSONObject().put("image", image).toString().toByteArray(), "application/json")
        }
    }

    private fun report(ex: HttpExchange) {
        val json = try {
            JSONObject(ex.requestBody.bufferedReader().readText())
        } catch (e: Exception) {
            null
        }
        if (ex.requestMethod != "POST" || json == null || listOf("deviceName", "manufacturer", "model", "codename").any { !json.has(it) }) {
            respond(ex, 400, """{"error": "bad report"}""".toByteArray(), "application/json")
            return
        }
        reports.add(json)
        println("Device report: $json")
        respond(ex, 200, """{"status": "ok"}""".toByteArray(), "application/json")
    }

    private fun respond(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
        ex.close()
    }

    override fun close() = server.stop(0)
}
