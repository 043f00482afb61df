/*
 * Shows the current device in one card. The activity hands DeviceInfoScreen to setContent, and the
 * screen loads its data once in a coroutine while a spinner is up, then shows the card. Each value
 * sits in its own remembered state, filled from DeviceInfo.getDeviceInfo, AndroidInfo and Build,
 * and the card reads these states, so it recomposes when they change. When no image URL was found,
 * a bundled placeholder is drawn and a button sends the values on screen to
 * DeviceInfo.reportDeviceInfo from the same coroutine scope.
 */
package dev.melvoro.androiddeviceinfo_demo

import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import dev.melvoro.androiddeviceinfo.AndroidInfo
import dev.melvoro.androiddeviceinfo.DeviceInfo
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MaterialTheme around the screen supplies the typography, shapes and colour scheme that
        // the screen reads.
        setContent { MaterialTheme { DeviceInfoScreen() } }
    }
}

// DeviceInfoScreen composable to show device info and allow reporting unknown devices
@Composable
fun DeviceInfoScreen() {
    // The composition's context is captured once. The loader and the report button both use it.
    val context = LocalContext.current
    // The report button launches into this same scope, so a report still running is also cancelled
    // with the screen.
    val coroutineScope = rememberCoroutineScope()

    // The name fields are nullable so any null from the lookup can be stored. InfoText would print
    // a null as the word null, while the report button sends "Unknown" in its place.
    var deviceName by remember { mutableStateOf<String?>("Unknown") }
    var manufacturer by remember { mutableStateOf<String?>("Unknown") }
    var model by remember { mutableStateOf<String?>("Unknown") }
    var codename by remember { mutableStateOf<String?>("Unknown") }
    // Stays null until a URL is found. It alone chooses between the remote image and the
    // placeholder, and it shows or hides the report prompt.
    var imageUrl by remember { mutableStateOf<String?>(null) }
    // These three are non-null and keep "Unknown" unless their own step below succeeds.
    var deviceType by remember { mutableStateOf("Unknown") }
    var androidVersion by remember { mutableStateOf("Unknown") }
    var serial by remember { mutableStateOf("Unknown") }
    var cmfColorCode by remember { mutableStateOf<String?>(null) }
    // Starts true so the first frame shows the spinner. Both the early return after a failed
    // lookup and the end of the loader set it false.
    var isLoading by remember { mutableStateOf(true) }

    // The Unit key runs this effect once, when the screen enters composition. The state writes
    // inside cause recompositions but never restart the load.
    LaunchedEffect(Unit) {
        // The work runs in the remembered scope, so it is cancelled when this composable leaves
        // composition.
        coroutineScope.launch {

            // If the lookup throws, only the spinner is cleared. Every field keeps "Unknown" and
            // imageUrl stays null, so the report button is shown.
            val info = try {
                // The lookup is awaited inside the coroutine before any state is written, so
                // nothing changes on screen until it returns.
                DeviceInfo.getDeviceInfo(context)
            } catch (e: Exception) {
                isLoading = false
                // Returning here skips the final isLoading assignment below, which is why it is
                // cleared first.
                return@launch
            }
            // A failure anywhere in this block keeps the fields already assigned and leaves the
            // later ones at their defaults. Moving a step changes which values survive a failure.
            try {
                // Destructuring is positional: the first five components are read as name,
                // manufacturer, model, codename and image URL. Reordering them in the result type
                // would shift every value.
                val (name, manu, mod, code, url) = info
                // DeviceInfoTest shows the result is an array of five strings. An array with fewer
                // than five elements makes this line throw before any field is assigned.
                deviceName = name
                manufacturer = manu
                model = mod
                codename = code

                // Assigned before the type, version and serial steps, so a failure in any of them
                // still keeps the image decision.
                imageUrl = url

                // The enum's name is shown as it is, for example SMARTPHONE.
                deviceType = AndroidInfo.getType(context).toString()

                // For release 14 and SDK 34 this shows "14 (SDK 34)".
                androidVersion = "${AndroidInfo.Version.release} (SDK ${AndroidInfo.Version.sdkInt})"

                // Only Samsung devices get a CMF color code. For any other manufacturer it stays
                // null and its row is not shown.
                if (manu.equals("samsung", ignoreCase = true)) {
                    // AndroidInfoTest shows the getter gives null for a missing or blank setting,
                    // so the row can stay hidden on a Samsung device too.
                    cmfColorCode = AndroidInfo.Samsung.getCmfColorCode(context)
                }
                // On API 26 and later, Build.getSerial throws SecurityException without the
                // phone-state permission. The Android ID is then shown instead.
                serial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        Build.getSerial()
                    } catch (e: SecurityException) {
                        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    }
                } else {
                    // Older releases report the literal "unknown" when no serial is available.
                    // That value is replaced with the Android ID.
                    @Suppress("DEPRECATION")
                    Build.SERIAL.takeUnless { it == "unknown" } ?: Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                }

            } catch (e: Exception) {
                // Failures while reading the details are ignored; loading still ends below
            }
            // Runs after both full and partial success, so the spinner never stays up once the
            // lookup has returned.
            isLoading = false
        }
    }

    // Nothing but the spinner is shown until loading ends, so the card never shows half-filled
    // values mid-load.
    if (isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator()
                // renderUntilLoaded in the tests waits for this exact caption to disappear, so
                // changing its wording breaks that wait.
                Text(
                    text = "Loading device info...",
                    modifier = Modifier.padding(top = 25.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    } else {
        // The 16dp outer padding plus the card's own 8dp keep the card off the screen edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                shape = MaterialTheme.shapes.extraLarge,
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // The card content scrolls, so the image, rows and report text stay reachable on
                // short screens.
                Column(
                    modifier = Modifier
                        .padding(24.dp)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Text(
                        text = "Device Info",
                        style = MaterialTheme.typography.headlineSmall
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // The let block ends with a Box call, which returns Unit and never null, so
                    // the placeholder branch after ?: runs only when imageUrl is null.
                    imageUrl?.let { url ->
                        val painter = rememberAsyncImagePainter(model = url)
                        // Reading the painter state here makes the box recompose as the image load
                        // progresses.
                        val state = painter.state

                        // Uses the same 180dp size and 8dp padding as the placeholder, so both
                        // cases take the same space in the card.
                        Box(
                            modifier = Modifier
                                .size(180.dp)
                                .padding(8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Box draws its children in order, so the image is painted over this
                            // spinner.
                            if (state is AsyncImagePainter.State.Loading) {
                                CircularProgressIndicator()
                            }

                            // matchParentSize fills the box without taking part in its
                            // measurement. MainActivityTest looks for the "Device Image"
                            // description to tell that a remote image is shown.
                            Image(
                                painter = painter,
                                contentDescription = "Device Image",
                                modifier = Modifier.matchParentSize()
                            )
                        }
                    } ?: run {
                        // Without a URL, the bundled placeholder drawable is shown instead of a
                        // remote image.
                        Image(
                            painter = painterResource(id = R.drawable.unknown_device),
                            contentDescription = "Unknown device",
                            modifier = Modifier
                                .size(180.dp)
                                .padding(8.dp)
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))

                    // Each row is one centred "label: value" line from InfoText. The tests match
                    // these exact strings, such as "Name: Pixel 8".
                    InfoText(label = "Name", value = deviceName)
                    InfoText(label = "Manufacturer", value = manufacturer)
                    InfoText(label = "Model", value = model)
                    InfoText(label = "Codename", value = codename)
                    InfoText(label = "Serial", value = serial)
                    InfoText(label = "Type", value = deviceType)
                    InfoText(label = "Android", value = androidVersion)
                    cmfColorCode?.let { code ->
                        InfoText(label = "CMF Color Code", value = code)
                    }

                    // The report prompt depends only on the missing image URL. It also appears
                    // when the whole lookup failed.
                    if (imageUrl == null) {
                        Text(
                            text = "Unable to determine device image from the model. If you know the model or would like to upload this information to improve detection, please use the button below:",
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The tests find and tap this button by its label text.
                        Button(
                            onClick = {
                                coroutineScope.launch {
                                    // The values sent are the ones on screen when the button is
                                    // pressed, including any "Unknown" defaults.
                                    DeviceInfo.reportDeviceInfo(
                                        context,
                                        deviceName ?: "Unknown",
                                        manufacturer ?: "Unknown",
                                        model ?: "Unknown",
                                        codename ?: "Unknown"
                                    )
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        )
                        { Text("Report Device Info") }
                    }
                }
            }
        }
    }
}

/**
 * Builds the line with a string template, so a null value appears as "null". The 2dp vertical
 * padding spaces the rows apart.
 */
@Composable
fun InfoText(label: String, value: String?) {
    Text(
        text = "$label: $value",
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(vertical = 2.dp)
    )
}
