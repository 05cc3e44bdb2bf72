package com.telmemex.yh

import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part in starting the app (the README's start command): the launcher activity from the manifest, with
 * MyApp as the application, loads the home feed from the backend; the screen is saved to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : Backend() {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as MyApp
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<MainActivity>, launch)
            .setup().get()
        val feed = activity.window.decorView.findViewById<VerticalViewPager>(R.id.vertical_view_pager)
        waitFor { (feed.adapter?.count ?: 0) > 0 }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(activity.findViewById<ViewPager>(R.id.qvp_main).currentItem == 0)
    }
}
