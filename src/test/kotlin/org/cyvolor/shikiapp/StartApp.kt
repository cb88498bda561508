/*
 * Launches the app, waits for the calendar's heading and lets Compose go idle, then draws the
 * resumed activity's whole window into a bitmap on the main thread and saves it as a PNG.
 */
package org.cyvolor.shikiapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.test.core.app.ApplicationProvider
import coil3.ImageLoader
import coil3.SingletonImageLoader
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: MainActivity against the stand-in server; once the calendar shows the
 * server's data, its window is drawn into target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun firstScreen() {
        // Native graphics may be called only from the main thread here, so images decode there.
        SingletonImageLoader.setUnsafe(
            ImageLoader.Builder(ApplicationProvider.getApplicationContext())
                .decoderCoroutineContext(Dispatchers.Main.immediate).build()
        )
        start()
        waitFor("Сейчас на экранах")
        compose.waitForIdle()
        // ActivityLifecycleMonitorRegistry must be queried on the main thread; runOnIdle runs the
        // block there once Compose has settled, and first() throws if no activity is resumed.
        val view = compose.runOnIdle {
            ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).first().let { (it as Activity).window.decorView }
        }
        // createBitmap rejects a zero width or height, so this fails if the window has not been
        // laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnIdle { view.draw(Canvas(bitmap)) }
        File("target").mkdirs()
        // PNG is lossless, so the quality 100 is ignored; "target" resolves against the working
        // directory.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
