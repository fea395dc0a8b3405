/*
 * Launches the app's entry activity under Robolectric the way the launcher would, and renders its
 * first screen to a PNG file. launchMain is also used by the tests, and StartApp draws the
 * laid-out window it returns into target/screen.png.
 */
package com.ixsanex.connexion

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts MainActivity as the launcher does: through the manifest's MAIN/LAUNCHER entry. */
fun launchMain(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    // Reads the launch intent from the manifest, so the !! fails if the package declares no
    // launcher entry.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<MainActivity>
    // setup runs create, start, resume and the first layout, so views have sizes before tests or
    // drawing use them.
    return Robolectric.buildActivity(launcher, intent).setup().get()
}

/**
 * The start: `mvn test -Dtest=StartApp` launches the app under Robolectric, its host here, draws
 * its screen into target/screen.png and prints that path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * NATIVE graphics mode makes draw produce real pixels. The relative path resolves against the
     * test run's working directory.
     */
    @Test
    fun start() {
        val screen = launchMain().window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + file.absolutePath)
    }
}
