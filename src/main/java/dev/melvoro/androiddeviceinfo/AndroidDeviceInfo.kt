package dev.melvoro.androiddeviceinfo

import android.content.Context
import android.os.Build
import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object AndroidDeviceInfo {
  class DeviceInfo(
    val manufacturer: String?,
    /**  The marketing name for the device */
    val marketName: String?,
    /**  The codename for the device */
    val codename: String,
    /**  The model name (also known as the device code) */
    val model: String,
    /** The timestamp of the information, used for checking staleness */
    val timestamp: Long,
  ) {
    constructor(
      manufacturer: String?,
      marketName: String?,
      codename: String,
      model: String
    ) : this(
      manufacturer,
      marketName,
      codename,
      model,
      0
    )

    /**
     * getString throws JSONException for any missing key. That includes keys that were never
     * written because their value was null.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject, timestamp: Long)
            : this(
              manufacturer = json.getString("manufacturer"),
              marketName = json.getString("market_name"),
              codename = json.getString("codename"),
              model = json.getString("model"),
              timestamp = timestamp,
            )

    /**
     * With no market name, "pixel 6" is shown as "Pixel 6".
     */
    val name: String get() = if (marketName.isNullOrEmpty()) capitalize(model) else marketName
  }

  private const val SHARED_PREF_NAME = "device_names"
  /**
   * 30 days = 2,592,000,000 ms.
   */
  private val CACHE_DURATION = TimeUnit.DAYS.toMillis(30)

  /**
   * Get information about the current device.
   * @param context The application context
   * @return The manufacturer, market name, codename and model of the device
   */
  fun getCurrentDeviceInfo(context: Context?): DeviceInfo {
    val codename = Build.DEVICE
    val model = Build.MODEL
    // Pull it from cache first if we have it
    val deviceInfo = getDeviceInfoFromCache(context, codename, model)
    // A cached entry whose timestamp is missing (read as 0) is stale, so it is rebuilt and
    // overwritten below.
    if (deviceInfo != null && isCacheValid(deviceInfo)) return deviceInfo

    // cache doesn't have it, or the data is stale
    val newDeviceInfo = getDeviceInfo(context, codename, model)
    storeDeviceInfoInCache(context, newDeviceInfo)
    return newDeviceInfo
  }

  private fun getDeviceInfo(context: Context?, codename: String, model: String): DeviceInfo {
    val manufacturer = Build.MANUFACTURER

    try {
      // use() closes the database even on the early return. A null context or any database error
      // is caught below and falls through to the built-in names.
      DeviceDatabase(context!!).use { db ->
        val deviceInfo = db.queryToDevice(codename, model)
        if (deviceInfo != null) {
            return deviceInfo
          }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // Fall back to the built-in alternate names when the database has no match, and to the model
    // when neither has one
    val altDeviceName: String =
      AltDeviceNames.getAlternateNameOrDefault(
        capitalize(model),
        capitalize(manufacturer),
        codename,
        model,
      )

    val finalDeviceName = altDeviceName.takeIf { !TextUtils.isEmpty(it) } ?: model

    return DeviceInfo(manufacturer, finalDeviceName, codename, model)
  }

  private fun getDeviceInfoFromCache(
    context: Context?,
    codename: String,
    model: String
  ): DeviceInfo? {
    val prefs = context?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE) ?: return null
    // Key example: "r0q:SM-S901U".
    val key = String.format("%s:%s", codename, model)
    val savedJson = prefs.getString(key, null) ?: return null
    try {
      val cacheObject = JSONObject(savedJson)
      val createdTs = cacheObject.optLong("timestamp", 0)
      return DeviceInfo(cacheObject, createdTs)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    // If the cached data is broken, remove it until the next call.
    val editor = prefs.edit()
    // apply() writes in the background. The broken entry is already gone from this prefs object,
    // so the next read misses.
    editor.remove(key)
    editor.apply()
    return null
  }

  private fun isCacheValid(deviceInfo: DeviceInfo): Boolean {
    val now = System.currentTimeMillis()
    // A timestamp later than now gives a negative age, so the entry counts as valid.
    return now - deviceInfo.timestamp < CACHE_DURATION
  }

  private fun storeDeviceInfoInCache(context: Context?, info: DeviceInfo) {
    val prefs = context?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE) ?: return
    val key = String.format("%s:%s", info.codename, info.model)

    try {
      val cacheObject = JSONObject()
      // Putting a null value into JSONObject removes the key instead of storing it. A null
      // manufacturer or market name therefore makes the later read throw, and the entry is
      // dropped.
      cacheObject.put("manufacturer", info.manufacturer)
      cacheObject.put("codename", info.codename)
      cacheObject.put("model", info.model)
      cacheObject.put("market_name", info.marketName)
      // Add a timestamp to the cached object
      cacheObject.put("timestamp", System.currentTimeMillis())
      val editor = prefs.edit()
      editor.putString(key, cacheObject.toString())
      editor.apply()
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }

  private fun capitalize(str: String): String {
    if (TextUtils.isEmpty(str)) return str
    return if (str.isNotEmpty()) {
      // Only the first character changes: "samsung" becomes "Samsung", and the rest keeps its
      // case.
      str[0].uppercaseChar() + str.substring(1)
    } else {
      str
    }
  }
}
