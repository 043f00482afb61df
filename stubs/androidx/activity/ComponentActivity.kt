/*
 * Stand-in for androidx.activity.ComponentActivity, which is served only as an AAR: a plain Activity
 * that holds the device's screen, the offscreen scene that setContent composes into.
 */
package androidx.activity

import android.app.Activity
import androidx.compose.ui.ImageComposeScene

/**
 * Unlike androidx, it owns no lifecycle or ViewModels.
 */
open class ComponentActivity : Activity() {
    /** The screen: a host renders its frames, reads its semantics and taps it. */
    var scene: ImageComposeScene? = null

    override fun onDestroy() {
        scene?.close()
        scene = null
        super.onDestroy()
    }
}
