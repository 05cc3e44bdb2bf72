/*
 * Checks that ImageUtils.loadImgBySize, called twice on the same ImageView, keeps the second
 * picture even when the first one arrives later. A loopback HttpServer on a free port answers
 * every path after a one-second delay with a red PNG, while the blue picture is a local file in
 * the cache dir. Native graphics mode makes the pixels real, so the colour can be read back from
 * the drawable. The server is stopped in finally whatever the outcome.
 */
package com.telmemex.yh.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import com.telmemex.yh.Backend.Companion.runFor
import com.telmemex.yh.Backend.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** ImageUtils, which loads every avatar and cover into the recycled rows of the lists. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageRulesTest {
    /**
     * Encodes a 4x4 bitmap filled with one colour as lossless PNG bytes.
     */
    private fun png(color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun aViewLoadedAgainKeepsTheNewPictureWhenTheOldOneArrivesLate() {
        val app = RuntimeEnvironment.getApplication()
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        slow.createContext("/") { ex ->
            Thread.sleep(1000)
            val red = png(Color.RED)
            ex.sendResponseHeaders(200, red.size.toLong())
            ex.responseBody.use { it.write(red) }
        }
        slow.start()
        try {
            val blue = File(app.cacheDir, "blue.png").apply { writeBytes(png(Color.BLUE)) }
            val view = ImageView(app)
            ImageUtils.loadImgBySize(app, "http://127.0.0.1:${slow.address.port}/red.png", 0, view, 4, 4)
            ImageUtils.loadImgBySize(app, blue.path, 0, view, 4, 4)
            waitFor { view.drawable != null }
            // After the first drawable appears, runFor(2000) leaves time for the late red reply to
            // arrive and be ignored.
            runFor(2000)
            assertEquals(Color.BLUE, (view.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        } finally {
            slow.stop(0)
        }
    }
}
