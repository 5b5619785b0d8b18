package com.cyvavel.caloriecounter

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app as Android does, with Robolectric as the host: the application class from the
 * manifest, then the launcher activity, then each activity the one on screen starts, with the app's
 * backend settings pointed at the backend stand-in (stubs/backend) on loopback. Prints each
 * screen's activity and text and saves a PNG of it under target/start/. Not part of the test run:
 * `mvn -B test -Dtest=StartRunner` (add `-Dstart.configured=true` to start as after a finished
 * first-run setup).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartRunner {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        // The content providers of the manifest (androidx.startup's sets WorkManager up).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // The app's backend is the stand-in, on loopback (stubs/backend).
        val backend = BackendTestEnv.startBackend()
        try {
            run(app)
        } finally {
            backend.stop()
        }
    }

    private fun run(app: Application) {
        if (System.getProperty("start.configured") == "true") {
            app.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                .edit().putBoolean("areSettingsConfigured", true).commit()
        }
        val out = File("target/start").apply { mkdirs() }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 1
        while (intent != null) {
            val name = intent.component!!.className
            val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) {
                println("Started $name, which is not in the build yet.")
                return
            }
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
            ShadowLooper.idleMainLooper()
            val root = activity.window.decorView
            println("On screen: ${cls.simpleName}")
            texts(root).forEach { println("  | $it") }
            val png = File(out, "%02d-%s.png".format(screen++, cls.simpleName))
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: $png")
            intent = nextStarted(activity)
        }
    }

    /** The next activity this one starts, waiting a few seconds for work done in the background. */
    private fun nextStarted(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        return null
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }.map { it.replace("\n", " / ") }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
