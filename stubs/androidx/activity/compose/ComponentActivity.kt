/*
 * Stand-in for androidx.activity.compose.setContent (an AAR-only package), the device's renderer:
 * composes the content into an offscreen ImageComposeScene sized to the activity's display, with
 * LocalContext provided as the activity.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density

/**
 * Unlike androidx's setContent, this sets no content view and takes no parent parameter.
 */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val metrics = resources.displayMetrics
    scene?.close()
    scene = ImageComposeScene(metrics.widthPixels, metrics.heightPixels, Density(metrics.density)) {
        CompositionLocalProvider(LocalContext provides this) { content() }
    }
}
