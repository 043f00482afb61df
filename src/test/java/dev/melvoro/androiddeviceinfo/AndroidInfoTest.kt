/*
 * Checks AndroidInfo.getType, isPhysicalDevice and the Samsung CMF colour code under Robolectric.
 * typeOf sets the device and model before asking, so each assertion changes only those two. The
 * screen qualifiers set partway through stay in force for the assertions after them.
 */
package dev.melvoro.androiddeviceinfo

import android.provider.Settings
import dev.melvoro.androiddeviceinfo.AndroidInfo.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AndroidInfoTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun typeOf(device: String, model: String = "Phone"): DeviceType {
        ShadowBuild.setDevice(device)
        ShadowBuild.setModel(model)
        return AndroidInfo.getType(context)
    }

    @Test
    fun typeComesFromTheFirstMatchingDevicePrefixThenTheModelAndScreen() {
        // Each device name starts with a prefix that settles the type before the model or screen
        // size count.
        assertEquals(DeviceType.SMARTWATCH, typeOf("wear_x"))
        assertEquals(DeviceType.SMART_TV, typeOf("TVbox"))
        assertEquals(DeviceType.EREADER, typeOf("tablet_x"))
        assertEquals(DeviceType.VR, typeOf("quest3"))
        assertEquals(DeviceType.FOLDABLE, typeOf("fold5"))
        // Prefixes only: a keyword inside the name does not count.
        assertEquals(DeviceType.SMARTPHONE, typeOf("x_watch"))
        // No device prefix matches, so the model "Galaxy Tab S9" alone gives TABLET.
        assertEquals(DeviceType.TABLET, typeOf("x1", model = "Galaxy Tab S9"))
        RuntimeEnvironment.setQualifiers("w600dp-h960dp")
        // This is the same device and model as the x_watch case, which gave SMARTPHONE. Only the
        // 600dp by 960dp screen makes it TABLET.
        assertEquals(DeviceType.TABLET, typeOf("x1"))
        assertTrue(AndroidInfo.isPhysicalDevice)
    }

    // isEmulator is computed once per class loader; this config gets a sandbox of its own.
    @Test
    @Config(instrumentedPackages = ["dev.melvoro.androiddeviceinfo"])
    fun emulatorFingerprintGivesEmulator() {
        // Set before the first call into AndroidInfo in this sandbox. Set any later, it would not
        // change the result.
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64x:15/GENERIC/1:userdebug/dev-keys")
        assertEquals(DeviceType.EMULATOR, AndroidInfo.getType(context))
        assertFalse(AndroidInfo.isPhysicalDevice)
    }

    @Test
    fun cmfColorCodeComesFromTheSystemSettingAndBlankIsNull() {
        assertNull(AndroidInfo.Samsung.getCmfColorCode(context))
        Settings.System.putString(context.contentResolver, "cmf_color_code", " ")
        assertNull(AndroidInfo.Samsung.getCmfColorCode(context))
        Settings.System.putString(context.contentResolver, "cmf_color_code", "BK")
        assertEquals("BK", AndroidInfo.Samsung.getCmfColorCode(context))
    }
}
