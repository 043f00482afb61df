/*
 * Gathers the current device's identity, looks up an image URL for it from a remote search
 * endpoint, and posts device details as JSON to a report endpoint. getDeviceInfo reads device data
 * on the IO dispatcher, then passes codename, model and manufacturer to getDeviceImage.
 * getDeviceImage checks a SharedPreferences cache before making any request, and stores every
 * outcome in that cache. Endpoint URLs are built from the mutable api_* properties each time a
 * request is made.
 */
package dev.melvoro.androiddeviceinfo

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object DeviceInfo {
    var api_url_base = "https://cdn.example/api"// Replace with your actual API URL
    var api_version = "v2"
    var api_device = "device-info"
    /**
     * Built once, when the object is initialised, from the api_device value at that moment, so
     * reassigning api_device later does not change this path; the same holds for api_reportDevice.
     */
    var api_deviceSearch = "$api_device/search-device"
    var api_reportDevice = "$api_device/report-device-info"

    /**
     * Returns name, manufacturer, model, codename and image URL in that order, so callers must
     * read the result by position; a null manufacturer becomes "Unknown" here, and that value is
     * also sent to the image lookup.
     */
    suspend fun getDeviceInfo(context: Context): Array<String?> {
        val deviceInfo = withContext(Dispatchers.IO) { AndroidDeviceInfo.getCurrentDeviceInfo(context) }
        val deviceName = deviceInfo.name
        val manufacturer = deviceInfo.manufacturer ?: "Unknown"
        val model = deviceInfo.model
        val codename = deviceInfo.codename
        val imageUrl = getDeviceImage(context, codename, model, manufacturer)

        return arrayOf(
            deviceName,
            manufacturer,
            model,
            codename,
            imageUrl
        )
    }

    /**
     * Tries the global device_name setting on API 24+, then the secure one on API 29+ if the first
     * is still null or empty, and otherwise falls back to "MANUFACTURER MODEL".
     */
    fun getDeviceName(context: Context): String {
        var deviceName: String? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceName = Settings.Global.getString(context.contentResolver, "device_name")
        }

        if (deviceName.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceName = Settings.Secure.getString(context.contentResolver, "device_name")
        }

        return if (!deviceName.isNullOrEmpty()) {
            deviceName
        } else {
            "${Build.MANUFACTURER} ${Build.MODEL}"
        }
    }

    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds Int's maximum of 2,147,483,647,
     * hence the Long literal.
     */
    private const val IMAGE_CACHE_MS = 30L * 24 * 60 * 60 * 1000 // 30 days

    suspend fun getDeviceImage(context: Context, codename: String?, model: String?, manufacturer: String?): String? {
        val cmfColor = if (manufacturer.equals("samsung", ignoreCase = true))
            AndroidInfo.Samsung.getCmfColorCode(context) else null

        val prefs = context.getSharedPreferences("device_images", Context.MODE_PRIVATE)
        // Example: codename a52q, model SM-A525F and no colour give "a52q:SM-A525F:". A null
        // codename or model appears as the text "null".
        val cacheKey = "${codename}:${model}:${cmfColor ?: ""}"

        // A stored entry that cannot be parsed or has no ts is ignored and fetched again; a fresh
        // entry with an empty url returns null without any network call.
        prefs.getString(cacheKey, null)?.let { cached ->
            try {
                val json = JSONObject(cached)
                if (System.currentTimeMillis() - json.getLong("ts") < IMAGE_CACHE_MS) {
                    return json.optString("url", "").ifEmpty { null }
                }
            } catch (ignored: Exception) {}
        }

        // Each parameter is form-encoded as UTF-8, and cmfColor is appended only for Samsung
        // devices that report a colour.
        var fullUrl = "$api_url_base/$api_deviceSearch/$api_version?codename=${URLEncoder.encode(codename, "UTF-8")}&model=${URLEncoder.encode(model, "UTF-8")}&manufacturer=${URLEncoder.encode(manufacturer, "UTF-8")}"
        if (cmfColor != null) {
            fullUrl += "&cmfColor=${URLEncoder.encode(cmfColor, "UTF-8")}"
        }

        // Uses 5 s connect and read timeouts. A non-200 status, any exception, or a missing or
        // empty "image" field all yield null.
        val result = withContext(Dispatchers.IO) {
            var conn: HttpURLConnection? = null
            try {
                val url = URL(fullUrl)
                conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 5000
                conn.readTimeout = 5000

                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val response = conn.inputStream.bufferedReader().use { it.readText() }
                    JSONObject(response).optString("image").ifEmpty { null }
                } else {
                    println("HTTP Error: $responseCode ${conn.responseMessage} for URL: $fullUrl")
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                conn?.disconnect()
            }
        }

        // Cache result (including null)
        try {
            // Because failures are stored too, a device whose lookup failed is not queried again
            // until the 30-day window passes; apply() writes asynchronously.
            val cacheJson = JSONObject()
            cacheJson.put("url", result ?: "")
            cacheJson.put("ts", System.currentTimeMillis())
            prefs.edit().putString(cacheKey, cacheJson.toString()).apply()
        } catch (ignored: Exception) {}

        return result
    }

    /**
     * The payload carries cmfColor only when the manufacturer is Samsung, ignoring case, and a
     * colour code is available; the result is whatever sendDeviceInfoToServer returns.
     */
    suspend fun reportDeviceInfo(context: Context, deviceName: String, manufacturer: String, model: String, codename: String): Boolean {
        return withContext(Dispatchers.IO) {
            val jsonData = JSONObject().apply {
                put("deviceName", deviceName)
                put("manufacturer", manufacturer)
                put("model", model)
                put("codename", codename)
                // Include CMF color if this is a Samsung device
                if (manufacturer.equals("samsung", ignoreCase = true)) {
                    AndroidInfo.Samsung.getCmfColorCode(context)?.let {
                        put("cmfColor", it)
                    }
                }
            }.toString()

            sendDeviceInfoToServer(context, jsonData)
        }
    }

    private suspend fun sendDeviceInfoToServer(context: Context, jsonData: String): Boolean {
        // Unlike the search URL, this path has no api_version segment.
        val apiUrl = "$api_url_base/$api_reportDevice"

        return withContext(Dispatchers.IO) {
            try {
                val url = URL(apiUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true

                // Write the JSON data to the request body
                connection.outputStream.writer().use { writer ->
                    writer.write(jsonData)
                }

                // Check response code
                val responseCode = connection.responseCode
                connection.disconnect()
                // Only status 200 counts as success, so a 201 or 204 response returns false; any
                // exception also returns false.
                responseCode == HttpURLConnection.HTTP_OK
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

}
