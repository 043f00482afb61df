/*
 * Tests DeviceInfo against a local DeviceInfoApiServer whose url replaces api_url_base before each
 * test and which is closed after it. The cases cover where the device name comes from, image
 * lookups keyed by the CMF colour and answered from a cache once the server is gone, the five
 * values of getDeviceInfo, and reports that return false when the server is unreachable.
 */
package dev.melvoro.androiddeviceinfo

import android.provider.Settings
import deviceinfoapi.DeviceInfoApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val server = DeviceInfoApiServer()

    @Before fun pointAtServer() { DeviceInfo.api_url_base = server.url }
    @After fun stopServer() = server.close()

    @Test
    fun deviceNameFromGlobalThenSecureThenBuild() {
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 8")
        // With no device_name setting, the manufacturer and model are joined by a space.
        assertEquals("Google Pixel 8", DeviceInfo.getDeviceName(context))
        Settings.Secure.putString(context.contentResolver, "device_name", "Secure Name")
        assertEquals("Secure Name", DeviceInfo.getDeviceName(context))
        Settings.Global.putString(context.contentResolver, "device_name", "Global Name")
        assertEquals("Global Name", DeviceInfo.getDeviceName(context))
    }

    @Test
    fun deviceImageIsLookedUpByCmfColourAndCached() = runBlocking {
        assertTrue(DeviceInfo.getDeviceImage(context, "e3q", "SM-S928U", "samsung")!!.endsWith("/galaxy_s24_ultra.png"))
        assertNull(DeviceInfo.getDeviceImage(context, "x", "Unknown", "acme"))
        Settings.System.putString(context.contentResolver, "cmf_color_code", "BK")
        // With a colour code set, the same device gives a different image, so the colour is part
        // of the lookup.
        assertTrue(DeviceInfo.getDeviceImage(context, "e3q", "SM-S928U", "samsung")!!.endsWith("/galaxy_s24_ultra_black.png"))
        // With the server gone, the answers come from the cache.
        server.close()
        // Only the cache can answer this once the server is closed.
        assertTrue(DeviceInfo.getDeviceImage(context, "e3q", "SM-S928U", "samsung")!!.endsWith("/galaxy_s24_ultra_black.png"))
        assertNull(DeviceInfo.getDeviceImage(context, "x", "Unknown", "acme"))
    }

    @Test
    fun deviceInfoGivesNameManufacturerModelCodenameAndImage() = runBlocking {
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 8")
        ShadowBuild.setDevice("shiba")
        // The name is "Pixel 8", not the "Google Pixel 8" that getDeviceName gives for the same
        // Build values. The image URL is the server url without /api, followed by /images/.
        assertArrayEquals(arrayOf("Pixel 8", "Google", "Pixel 8", "shiba", "${server.url.removeSuffix("/api")}/images/pixel_8.png"),
            DeviceInfo.getDeviceInfo(context))
    }

    @Test
    fun reportReachesTheServerWithTheCmfColour() = runBlocking {
        Settings.System.putString(context.contentResolver, "cmf_color_code", "BK")
        assertTrue(DeviceInfo.reportDeviceInfo(context, "Galaxy S22", "samsung", "SM-S901U", "r0q"))
        assertEquals("BK", server.reports.single().getString("cmfColor"))
        server.close()
        assertFalse(DeviceInfo.reportDeviceInfo(context, "Galaxy S22", "samsung", "SM-S901U", "r0q"))
    }
}
