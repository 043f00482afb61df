/*
 * Stand-in for Coil's coil.compose (served only as an AAR): rememberAsyncImagePainter loads the URL
 * off the main thread, decodes the bytes with Skia and draws the image; its state goes Loading, then
 * Success or Error.
 */
package coil.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Image

/**
 * Downloads the model's URL off the main thread, decodes it with Skia and draws it once the state
 * becomes Success; every new model fetches again, without Coil's memory or disk caching.
 */
class AsyncImagePainter internal constructor() : Painter() {
    sealed class State {
        object Loading : State()
        class Success(val painter: Painter) : State()
        class Error(val throwable: Throwable) : State()
    }

    var state: State by mutableStateOf(State.Loading)
        internal set

    override val intrinsicSize: Size
        get() = (state as? State.Success)?.painter?.intrinsicSize ?: Size.Unspecified

    override fun DrawScope.onDraw() {
        (state as? State.Success)?.painter?.let { with(it) { draw(size) } }
    }
}

@Composable
fun rememberAsyncImagePainter(model: Any?): AsyncImagePainter {
    val painter = remember(model) { AsyncImagePainter() }
    LaunchedEffect(painter) {
        painter.state = try {
            withContext(Dispatchers.IO) {
                val bytes = URL(model.toString()).readBytes()
                AsyncImagePainter.State.Success(BitmapPainter(Image.makeFromEncoded(bytes).toComposeImageBitmap()))
            }
        } catch (e: Exception) {
            AsyncImagePainter.State.Error(e)
        }
    }
    return painter
}
