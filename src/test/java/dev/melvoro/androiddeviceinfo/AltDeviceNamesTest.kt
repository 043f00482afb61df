/*
 * Checks AltDeviceNames through a helper that always passes "default" as the fallback, so a
 * "default" result means no row matched.
 */
package dev.melvoro.androiddeviceinfo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AltDeviceNamesTest {
    private fun name(model: String, manufacturer: String, codename: String = "") =
        AltDeviceNames.getAlternateNameOrDefault(model, manufacturer, codename, "default")

    @Test
    fun modelAndManufacturerMatchIgnoringCase() {
        // "R0Q" matching shows that the codename also ignores case. The Google case fails on the
        // manufacturer alone.
        assertEquals("Samsung Galaxy S22", name("sm-s901u", "Samsung", "R0Q"))
        assertEquals("Meta Quest 3", name("META QUEST 3", "Oculus"))
        assertEquals("default", name("SM-S901U", "Google", "r0q"))
    }

    @Test
    fun codenameIsCheckedOnlyWhenTheRowListsOne() {
        // A wrong codename rejects an otherwise matching row, and containsIdentifier agrees with
        // the name lookup.
        assertEquals("default", name("SM-S901U", "samsung", "r1q"))
        assertEquals("Pixel 6", name("Pixel 6", "Google", "oriole"))
        assertFalse(AltDeviceNames.containsIdentifier("SM-S901U", "samsung", "r1q"))
        assertTrue(AltDeviceNames.containsIdentifier("SM-S901U", "samsung", "r0q"))
    }

    @Test
    fun modelsMatchWholeAndEachModelOfARowCounts() {
        assertEquals("Android SDK (x86_64)", name("sdk_gphone_x86_64", "Google"))
        assertEquals("OnePlus 12", name("OP595DL1", "OPPO"))
        assertEquals("OnePlus 12", name("CPH2583", "OPPO"))
        // A prefix of a listed model does not match.
        assertEquals("default", name("sdk_gphone", "Google"))
        assertFalse(AltDeviceNames.containsIdentifier("sdk_gphone", "Google", ""))
    }
}
