/*
 * Gives tests three extensions on an offscreen compose scene. texts reads every text and content
 * description, with its bounds, from the unmerged semantics trees, and both renderUntilLoaded and
 * tap find what they need through it.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package dev.melvoro.androiddeviceinfo_demo

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.jetbrains.skia.Image

// The host's part of the device: renders the activity's screen, reads what it shows and taps it.

/** Each text and content description on screen, with its bounds. */
fun ImageComposeScene.texts(): List<Pair<String, Rect>> {
    fun walk(node: SemanticsNode): List<Pair<String, Rect>> {
        val own = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        return own.map { it to node.boundsInRoot } + node.children.flatMap { walk(it) }
    }
    // The unmerged tree keeps a button's label as its own entry instead of merging it into the
    // button.
    return semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
}

/** Renders frames until the spinner is gone, then for [settleMs] more, and returns the last frame. */
fun ImageComposeScene.renderUntilLoaded(settleMs: Long = 0): Image {
    val deadline = System.currentTimeMillis() + 20_000
    // Stops after 20 s even if the caption stays, and the caller then gets a frame that is still
    // loading.
    while (texts().any { it.first == "Loading device info..." } && System.currentTimeMillis() < deadline) {
        render(System.nanoTime())
        Thread.sleep(20)
    }
    val settled = System.currentTimeMillis() + settleMs
    while (System.currentTimeMillis() < settled) {
        render(System.nanoTime())
        Thread.sleep(20)
    }
    return render(System.nanoTime())
}

fun ImageComposeScene.tap(text: String) {
    // The first match in tree order is used. With no match, first throws NoSuchElementException.
    val center = texts().first { it.first == text }.second.center
    sendPointerEvent(PointerEventType.Press, center)
    sendPointerEvent(PointerEventType.Release, center)
    // A render after the release lets the screen recompose for any state the click changed.
    render(System.nanoTime())
}
