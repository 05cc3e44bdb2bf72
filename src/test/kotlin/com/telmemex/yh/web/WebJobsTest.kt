/*
 * Follows the privacy link from settings into WebActivity and checks three things: the page loads
 * the url extra it was given, the title bar shows the title the page reports, and the back button
 * finishes the activity.
 */
package com.telmemex.yh.web

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.telmemex.yh.Backend
import com.telmemex.yh.R
import com.telmemex.yh.user.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web page. */
@RunWith(RobolectricTestRunner::class)
class WebJobsTest : Backend() {
    @Test
    fun webPageLoadsTheUrlItIsGivenAndShowsThePageTitle() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.seeting_agreement_view).performClick()
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val page = web.findViewById<WebView>(R.id.webview)
        // lastLoadedUrl is what the shadow recorded from loadUrl, so it must equal the address
        // settings put in the intent.
        assertEquals("http://app.example:8080/privacy-policy.html", shadowOf(page).lastLoadedUrl)
        // Robolectric's WebView fetches nothing: the engine's title report stands for the loaded page.
        shadowOf(page).webChromeClient.onReceivedTitle(page, "隐私政策")
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.tv_title).text.toString())
        web.findViewById<View>(R.id.back).performClick()
        assertTrue(web.isFinishing)
    }
}
