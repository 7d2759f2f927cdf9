/*
 * Covers the screen that shows a page in a WebView: where it takes its URL, the built-in page it
 * falls back to, the progress bar its WebViewClient drives, and how back is handled. Robolectric's
 * WebView shadow records loads without fetching anything, so the tests read the last loaded URL or
 * data from it.
 */
package com.belnorel.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private fun open(intent: Intent) = launch<WebViewActivity>(
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity::class.java))

    private fun web(activity: WebViewActivity) = shadowOf(activity.findViewById<WebView>(R.id.webView))

    @Test
    fun loadsTheUrlFromItsExtraOrItsData() {
        assertEquals("https://example.org/a", web(open(Intent().putExtra("url", "https://example.org/a"))).lastLoadedUrl)
        assertEquals("http://example.org/b", web(open(Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/b")))).lastLoadedUrl)
    }

    @Test
    fun withoutAWebUrlShowsTheNoUrlPage() {
        // An intent with no URL and one with a non-web scheme both load no URL. Each gets the page
        // loaded as data instead.
        for (intent in listOf(Intent(), Intent().putExtra("url", "ftp://example.org/f"))) {
            val web = web(open(intent))
            assertTrue(web.lastLoadData.data.contains("Sin URL recibida"))
            assertEquals(null, web.lastLoadedUrl)
        }
    }

    @Test
    fun progressBarShowsWhileAPageLoads() {
        val activity = open(Intent().putExtra("url", "https://example.org/"))
        val webView = activity.findViewById<WebView>(R.id.webView)
        val progress = activity.findViewById<ProgressBar>(R.id.progressBar)
        val client = shadowOf(webView).webViewClient
        // The page callbacks are called directly on the screen's own client, since nothing is
        // actually loaded.
        client.onPageStarted(webView, "https://example.org/", null)
        assertEquals(View.VISIBLE, progress.visibility)
        client.onPageFinished(webView, "https://example.org/")
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun backGoesBackInThePageHistoryFirst() {
        val activity = open(Intent().putExtra("url", "https://example.org/"))
        val web = web(activity)
        // With history, back goes back once inside the page and keeps the screen open. Without
        // history, back finishes the screen.
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        web.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
