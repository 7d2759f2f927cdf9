/*
 * Plays what the last scanned mug points to, reading WelcomeActivity's shared static URL rather
 * than the intent. A URL with a list query parameter becomes an embedded playlist, and the
 * previous and next buttons step through its positions. Any other http or https URL is loaded as
 * is, with both buttons disabled.
 */
package com.belnorel.app

import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class PlayerActivity : AppCompatActivity() {

    private lateinit var webPlayer: WebView
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        webPlayer = findViewById(R.id.webPlayer)
        val btnPrev = findViewById<Button>(R.id.btnPrev)
        val btnNext = findViewById<Button>(R.id.btnNext)

        val s = webPlayer.settings
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        s.mediaPlaybackRequiresUserGesture = false
        webPlayer.webChromeClient = WebChromeClient()

        // La URL de la taza que eligió esta pantalla (playlist de YouTube o página de virales)
        val url = WelcomeActivity.lastNfcUrl ?: ""
        val uri = Uri.parse(url)
        // getQueryParameter throws on opaque URIs such as mailto:x, hence the isHierarchical
        // check.
        val list = if (uri.isHierarchical) uri.getQueryParameter("list") else null

        if (list != null) {
            btnPrev.setOnClickListener {
                // Previous stops at 0, while next has no upper bound.
                if (index > 0) {
                    index--
                    loadVideo(list)
                }
            }
            btnNext.setOnClickListener {
                index++
                loadVideo(list)
            }
            loadVideo(list)
        } else {
            // Sin playlist: no hay videos entre los que moverse
            btnPrev.isEnabled = false
            btnNext.isEnabled = false
            if (uri.scheme == "http" || uri.scheme == "https") webPlayer.loadUrl(url)
        }
    }

    private fun loadVideo(list: String) {
        // The list is URL-encoded and the current index is appended. For example, list ABC at
        // index 2 ends in videoseries?list=ABC&index=2.
        webPlayer.loadUrl("https://www.youtube.com/embed/videoseries?list=${Uri.encode(list)}&index=$index")
    }
}
