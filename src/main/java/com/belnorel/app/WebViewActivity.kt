/*
 * Shows a web page inside the app. The address comes from the intent data URI first, then from the
 * EXTRA_TARGET_URL extra, and it is kept only if its scheme is http or https. The WebViewClient
 * keeps every navigation inside this WebView and shows the progress bar while a page loads. The
 * back key walks the page history before it leaves the activity.
 */
package com.belnorel.app

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

class WebViewActivity : AppCompatActivity() {

    private lateinit var web: WebView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        web = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)

        // URL puede venir por Intent 'data' (deep link) o extra "url"
        val url = (intent.dataString ?: intent.getStringExtra(WelcomeActivity.EXTRA_TARGET_URL))?.takeIf { isWebUrl(it) }

        val s = web.settings
        s.allowFileAccess = false
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        s.mediaPlaybackRequiresUserGesture = false
        s.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // Each load goes to the network instead of the cache.
        s.cacheMode = WebSettings.LOAD_NO_CACHE

        // Cookies + third-party cookies
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true)

        web.webViewClient = object : WebViewClient() {
            // Returning false lets this WebView load every navigation itself rather than handing
            // it to another app.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ) = false

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }
        }

        web.webChromeClient = WebChromeClient()

        // A null or rejected address shows a static placeholder page. The progress bar is hidden
        // directly here.
        if (url.isNullOrBlank()) {
            progressBar.visibility = View.GONE
            web.loadData(
                "<html><body style='background:#000;color:#fff;font-family:sans-serif;display:flex;align-items:center;justify-content:center;height:100vh;'>Sin URL recibida</body></html>",
                "text/html",
                "utf-8"
            )
        } else {
            web.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        // isInitialized covers the case where web was never assigned. On the first page of
        // history, back closes the activity.
        if (this::web.isInitialized && web.canGoBack()) web.goBack() else super.onBackPressed()
    }

    private fun isWebUrl(value: String): Boolean {
        // The scheme is compared in lower case, so HTTPS links pass. A string without a scheme
        // gives null and is rejected.
        val scheme = Uri.parse(value).scheme?.lowercase()
        return scheme == "http" || scheme == "https"
    }
}
