/*
 * Runs getCurrentDeviceInfo under Robolectric with Build values set through ShadowBuild, starting
 * each test as a Galaxy S24 Ultra. One test follows the lookup order across three devices. The
 * other seeds the device_names preferences under codename:model with a JSON entry, then checks
 * which entries are returned as stored and which are rebuilt and written back.
 */
package dev.melvoro.androiddeviceinfo

import android.content.Context
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AndroidDeviceInfoTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("device_names", Context.MODE_PRIVATE)

    @Before
    fun galaxyS24Ultra() = device("samsung", "SM-S928U", "e3q", "e3quew")

    private fun device(manufacturer: String, model: String, codename: String, product: String) {
        ShadowBuild.setManufacturer(manufacturer)
        ShadowBuild.setModel(model)
        ShadowBuild.setDevice(codename)
        ShadowBuild.setProduct(product)
    }

    /**
     * Writes the JSON shape the cache keeps, with the timestamp in epoch milliseconds. commit
     * writes at once, so the next lookup reads it.
     */
    private fun cache(marketName: String, timestamp: Long) = prefs.edit().putString("e3q:SM-S928U",
        JSONObject().put("manufacturer", "samsung").put("market_name", marketName).put("codename", "e3q")
            .put("model", "SM-S928U").put("timestamp", timestamp).toString()).commit()

    @Test
    fun databaseRowFirstThenAltNamesThenModel() {
        val info = AndroidDeviceInfo.getCurrentDeviceInfo(context)
        assertEquals("Galaxy S24 Ultra", info.name)
        assertEquals("samsung", info.manufacturer)
        // Not in the database: AltDeviceNames, matched on the codename.
        device("samsung", "SM-S901U", "r0q", "r0quew")
        assertEquals("Samsung Galaxy S22", AndroidDeviceInfo.getCurrentDeviceInfo(context).name)
        device("acme", "A1", "a1", "a1_product")
        // When neither source matches, the name falls back to the model string as given.
        assertEquals("A1", AndroidDeviceInfo.getCurrentDeviceInfo(context).name)
    }

    @Test
    fun freshCacheEntryIsUsedAndStaleOrBrokenOnesAreRebuilt() {
        cache("Cached Name", System.currentTimeMillis())
        assertEquals("Cached Name", AndroidDeviceInfo.getCurrentDeviceInfo(context).name)

        // A fresh entry is used and a 31-day-old one is not, so the age limit lies under 31 days.
        cache("Old Name", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31))
        assertEquals("Galaxy S24 Ultra", AndroidDeviceInfo.getCurrentDeviceInfo(context).name)
        assertEquals("Galaxy S24 Ultra", JSONObject(prefs.getString("e3q:SM-S928U", null)!!).getString("market_name"))

        // Unparsable JSON is treated like a stale entry rather than failing the lookup.
        prefs.edit().putString("e3q:SM-S928U", "{broken").commit()
        assertEquals("Galaxy S24 Ultra", AndroidDeviceInfo.getCurrentDeviceInfo(context).name)
        assertEquals("Galaxy S24 Ultra", JSONObject(prefs.getString("e3q:SM-S928U", null)!!).getString("market_name"))
    }
}
