/*
 * A singleton that classifies the running Android device and exposes its build and version
 * properties. getType tries the type predicates in a fixed order and returns the first match. Most
 * predicates are case-insensitive prefix matches on Build.DEVICE through deviceStartsWith.
 * isEmulator instead searches several Build fields for substrings and is computed once. isTablet
 * also reads display metrics from the Context passed in. Info and Version read Build fields once,
 * when each object is first initialized.
 */
package dev.melvoro.androiddeviceinfo

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.Locale

object AndroidInfo {

    enum class DeviceType {
        EMULATOR,
        SMARTPHONE,
        TABLET,
        SMARTWATCH,
        SMART_TV,
        AUTOMOTIVE,
        IOT,
        EREADER,
        GAMING,
        VR,
        FOLDABLE,
    }

    /**
     * Order decides overlaps: an emulator is always EMULATOR, and a device named "tablet1" returns
     * EREADER because isEReader runs before isTablet.
     */
    fun getType(context: Context): DeviceType {
        return when {
            isEmulator -> DeviceType.EMULATOR
            isSmartwatch() -> DeviceType.SMARTWATCH
            isSmartTV() -> DeviceType.SMART_TV
            isAutomotive() -> DeviceType.AUTOMOTIVE
            isIoTDevice() -> DeviceType.IOT
            isEReader() -> DeviceType.EREADER
            isGamingDevice() -> DeviceType.GAMING
            isVRDevice() -> DeviceType.VR
            isFoldable() -> DeviceType.FOLDABLE
            isTablet(context) -> DeviceType.TABLET
            isSmartphone(context) -> DeviceType.SMARTPHONE
            else -> DeviceType.SMARTPHONE
        }
    }

    object Samsung {
        /**
         * Returns null when the setting is absent or holds only whitespace; otherwise it returns
         * the raw string as stored.
         */
        fun getCmfColorCode(context: Context): String? {
            // Get the System Setting for this; blank values count as missing
            return Settings.System.getString(context.contentResolver, "cmf_color_code")?.takeIf { !it.isBlank() }
        }
    }

    // MARK: - Standard Device Info
    object Info {
        // Public Device Info
        val brand: String = Build.BRAND // Brand
        val model: String = Build.MODEL // Product Model
        val device: String = Build.DEVICE // Device Codename
        val product: String = Build.PRODUCT // Product Code

        val manufacturer: String = Build.MANUFACTURER

        val hardware: String = Build.HARDWARE
        val board: String = Build.BOARD

        val fingerprint: String = Build.FINGERPRINT
    }

    object Version {
        // MARK: - Version Info
        val release: String = Build.VERSION.RELEASE
        val incremental: String = Build.VERSION.INCREMENTAL
        val sdkInt: Int = Build.VERSION.SDK_INT
        val codename: String = Build.VERSION.CODENAME
    }

    // MARK: - Device Checkers and Verifiers

    val isEmulator: Boolean by lazy {
        // Pairs each Build value with the keywords searched for inside it.
        val checks = listOf(
            Build.FINGERPRINT to listOf("generic", "unknown"),
            Build.MODEL to listOf("google_sdk", "Emulator", "Android SDK built for x86"),
            Build.MANUFACTURER to listOf("Genymotion"),
            Build.HARDWARE to listOf("goldfish", "ranchu")
        )

        // True if any value contains any of its own keywords anywhere, ignoring case. For example,
        // HARDWARE "ranchu" or a fingerprint with "generic" in the middle both count.
        checks.any { (value, keywords) -> keywords.any { value.contains(it, ignoreCase = true) } }
    }

    /**
     * Reads the lazily cached isEmulator, so the checks run at most once per process.
     */
    val isPhysicalDevice: Boolean
        get() = !isEmulator

    private fun isSmartphone(context: Context): Boolean =
        !isEmulator && !isTablet(context) && !isSmartwatch() && !isSmartTV() && !isAutomotive() &&
                !isIoTDevice() && !isEReader() && !isGamingDevice() && !isVRDevice() && !isFoldable()

    /**
     * Pixels are divided by density to get dp, and the smaller side is compared with 600. For
     * example, 1200x1920 px at density 2.0 gives 600x960 dp, so the smallest side is 600 and the
     * device counts as a tablet. A model containing "tab" anywhere also counts.
     */
    private fun isTablet(context: Context): Boolean {
        val displayMetrics = context.resources.displayMetrics
        val widthDp = displayMetrics.widthPixels / displayMetrics.density
        val heightDp = displayMetrics.heightPixels / displayMetrics.density
        val smallestWidthDp: Float = minOf(widthDp, heightDp)

        val isTabletBySize: Boolean = smallestWidthDp >= 600

        // A null MODEL becomes "unknown", which contains no "tab", so only the size test can then
        // succeed.
        val model: String = Build.MODEL?.lowercase(Locale.ROOT) ?: "unknown"
        val isTabletByModel: Boolean = model.contains("tab")

        return isTabletBySize || isTabletByModel
    }
    
    // MARK: - Device Detection Helpers
    
    // Case-insensitive prefix match against Build.DEVICE
    private fun deviceStartsWith(vararg prefixes: String): Boolean {
        // Kotlin's lowercase() uses the invariant locale, so matching does not depend on the
        // user's language. Only prefixes match, not substrings.
        val deviceLower = Build.DEVICE.lowercase()
        return prefixes.any { deviceLower.startsWith(it.lowercase()) }
    }

    object Google

    object Xiaomi
    
    object OnePlus

    object Huawei

    object Motorola

    object Lenovo

    object Sony

    object Honor

    object ZTE

    object Meizu

    // MARK: - Device Type Detection Functions
    
    private fun isSmartwatch(): Boolean {
        return deviceStartsWith("wear", "smartwatch", "watch", "wrist")
    }

    private fun isSmartTV(): Boolean {
        return deviceStartsWith("tv", "television", "settopbox", "streaming", "media", "dongle")
    }

    private fun isAutomotive(): Boolean {
        return deviceStartsWith("car", "automotive", "infotainment", "dashboard",
                                "headunit", "vehicle")
    }

    private fun isIoTDevice(): Boolean {
        // A device such as "smartwatch2" also starts with "smart", but getType checks isSmartwatch
        // first, so it is reported as SMARTWATCH.
        return deviceStartsWith("iot", "smart", "connected", "home", "appliance", "device")
    }

    private fun isEReader(): Boolean {
        // The "tablet" prefix here wins over isTablet in getType, because this check runs earlier.
        return deviceStartsWith("ereader", "ebook", "tablet", "kindle")
    }

    private fun isGamingDevice(): Boolean {
        return deviceStartsWith("gaming", "console", "handheld", "portable")
    }

    private fun isFoldable(): Boolean {
        return deviceStartsWith("fold", "flip", "clamshell", "booklet", "dual", "trifold")
    }

    private fun isQuest(): Boolean {
        return deviceStartsWith("quest", "oculus", "meta", "rift")
    }

    /**
     * Also true when any isQuest prefix matches, so those names report as VR.
     */
    private fun isVRDevice(): Boolean {
        // Generic VR/XR headset patterns
        return deviceStartsWith("vr", "virtual", "headset", "goggles", "glasses", "hmd",
                                "helmet", "visor", "mask", "smartglasses", "augmented", "mixed",
                                "immersive", "spatial", "3d", "360", "panoramic", "stereoscopic",
                                "holographic", "projection", "lightfield", "volumetric",
                                "depth", "pointcloud", "sensor") ||
               isQuest()
    }

    object Asus
    object LG
    object Nokia
    object Sharp

    object Oppo
    object Vivo
    object Tecno
    object Infinix
    object Realme
    object Micromax
}
