/*
 * Drives MainActivity against a local API server, rendered offscreen at 411dp by 914dp, and checks
 * the texts and content descriptions on screen. start sets the Build values, builds the activity
 * and renders until the loading caption is gone. One case checks the placeholder and the report
 * for a device without an image, and the other checks the image and the missing button for a
 * listed device.
 */
package dev.melvoro.androiddeviceinfo_demo

import androidx.compose.ui.ImageComposeScene
import dev.melvoro.androiddeviceinfo.DeviceInfo
import deviceinfoapi.DeviceInfoApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class MainActivityTest {
    private val server = DeviceInfoApiServer()

    @Before fun pointAtServer() { DeviceInfo.api_url_base = server.url }
    @After fun stopServer() = server.close()

    /** Starts MainActivity on this device and renders until loading ends. */
    private fun start(manufacturer: String, model: String, codename: String): ImageComposeScene {
        ShadowBuild.setManufacturer(manufacturer)
        ShadowBuild.setModel(model)
        ShadowBuild.setDevice(codename)
        ShadowBuild.setProduct(codename)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().scene!!.also { it.renderUntilLoaded() }
    }

    @Test
    fun unknownDeviceShowsPlaceholderAndReportsWhenTapped() {
        val scene = start("samsung", "SM-S901U", "r0q")
        val texts = scene.texts().map { it.first }
        // A known name without an image still brings up the placeholder and the report button.
        listOf("Name: Samsung Galaxy S22", "Manufacturer: samsung", "Model: SM-S901U", "Codename: r0q",
            "Type: SMARTPHONE", "Unknown device", "Report Device Info").forEach { assertTrue(it, it in texts) }

        scene.tap("Report Device Info")
        val deadline = System.currentTimeMillis() + 10_000
        // The report runs in a coroutine after the tap, so the test polls every 20 ms for up to 10
        // s.
        while (server.reports.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("Samsung Galaxy S22", server.reports.single().getString("deviceName"))
    }

    @Test
    fun listedDeviceShowsItsImageAndNoReportButton() {
        val scene = start("Google", "Pixel 8", "shiba")
        val texts = scene.texts().map { it.first }
        assertTrue("Name: Pixel 8" in texts)
        // "Device Image" is the remote image's description, present as soon as a URL exists, even
        // while the image loads.
        assertTrue("Device Image" in texts)
        assertFalse("Report Device Info" in texts)
    }
}
