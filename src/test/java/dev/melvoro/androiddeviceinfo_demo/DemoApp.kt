/*
 * Runs the demo screen once under Robolectric, with Build values and the CMF colour taken from
 * system properties. It saves each rendered frame as a PNG and prints the texts seen. Absent
 * properties leave Robolectric's defaults in place, and the API is either the given api.url or a
 * local server started and closed here.
 */
package dev.melvoro.androiddeviceinfo_demo

import android.provider.Settings
import androidx.compose.ui.ImageComposeScene
import dev.melvoro.androiddeviceinfo.DeviceInfo
import deviceinfoapi.DeviceInfoApiServer
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/**
 * Starts the demo app as a device would, outside the default test run:
 * mvn -q test -Dtest=DemoApp [-Dmodel= -Dmanufacturer= -Ddevice= -Dproduct= -Dcmf=] [-Dtap="Report Device Info"] [-Dapi.url=]
 * Without -Dapi.url it starts the API stand-in itself. Each screen goes to target/screen-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class DemoApp {
    @Test
    fun start() {
        System.getProperty("model")?.let { ShadowBuild.setModel(it) }
        System.getProperty("manufacturer")?.let { ShadowBuild.setManufacturer(it) }
        System.getProperty("device")?.let { ShadowBuild.setDevice(it) }
        System.getProperty("product")?.let { ShadowBuild.setProduct(it) }
        System.getProperty("cmf")?.let {
            Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, "cmf_color_code", it)
        }
        // server is null when api.url is given, so the !! on the next line is reached only when a
        // server was started.
        val server = if (System.getProperty("api.url") == null) DeviceInfoApiServer() else null
        DeviceInfo.api_url_base = System.getProperty("api.url") ?: server!!.url

        // setup() takes the activity through onCreate, so setContent has made the scene before
        // get() returns.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scene = activity.scene!!
        // settleMs keeps rendering for one second after the spinner goes, giving remote images
        // time to show in the saved frame.
        show(scene.renderUntilLoaded(settleMs = 1000), scene, "start")
        System.getProperty("tap")?.let {
            scene.tap(it)
            show(scene.renderUntilLoaded(settleMs = 1000), scene, "tap")
        }
        server?.close()
    }

    private fun show(frame: Image, scene: ImageComposeScene, name: String) {
        val file = File("target/screen-$name.png")
        file.writeBytes(frame.encodeToData(EncodedImageFormat.PNG)!!.bytes)
        println("== $file")
        scene.texts().forEach { println(it.first) }
    }
}
