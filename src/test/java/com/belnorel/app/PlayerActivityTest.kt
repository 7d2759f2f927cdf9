/*
 * Checks the player screen as reached from a real mug scan. The helper scans, taps the horoscope
 * button, asserts that the player is what started, and launches it, so the player reads the URL
 * that the scan left in WelcomeActivity. One test steps through an embedded playlist; the other
 * loads a plain page with the buttons off.
 */
package com.belnorel.app

import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    private fun player(code: Int, prefix: String, rest: String): PlayerActivity {
        val started = tapHoroscopeAfterScanning(nfcIntent(code, prefix, rest))!!
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        return launch(started)
    }

    @Test
    fun playlistPlaysInTheEmbedPlayerAndStepsThroughItsVideos() {
        val player = player(0x02, "https://www.", "youtube.com/playlist?list=PLvirales")
        val web = shadowOf(player.findViewById<WebView>(R.id.webPlayer))
        val embed = "https://www.youtube.com/embed/videoseries?list=PLvirales&index="
        assertEquals("Virales del día", player.findViewById<TextView>(R.id.titleVirales).text)
        assertEquals(embed + 0, web.lastLoadedUrl)
        val next = player.findViewById<Button>(R.id.btnNext)
        val prev = player.findViewById<Button>(R.id.btnPrev)
        next.performClick()
        assertEquals(embed + 1, web.lastLoadedUrl)
        // These are two presses from index 1: the first reaches 0 and the second is ignored. The
        // next press then shows 1 rather than 0, which proves the index never went below zero.
        prev.performClick()
        prev.performClick()
        assertEquals(embed + 0, web.lastLoadedUrl)
        next.performClick()
        assertEquals(embed + 1, web.lastLoadedUrl)
    }

    @Test
    fun pageWithoutPlaylistLoadsAsItIsWithTheButtonsOff() {
        // There is no list parameter here, so the page URL itself is what loads.
        val player = player(0x04, "https://", "videos.example/virales-del-dia")
        assertEquals("https://videos.example/virales-del-dia",
            shadowOf(player.findViewById<WebView>(R.id.webPlayer)).lastLoadedUrl)
        assertFalse(player.findViewById<Button>(R.id.btnNext).isEnabled)
        assertFalse(player.findViewById<Button>(R.id.btnPrev).isEnabled)
    }
}
