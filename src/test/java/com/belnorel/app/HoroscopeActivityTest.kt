/*
 * Runs the horoscope screen against a local HTTP server that serves text only at the leo path. One
 * test goes from an NFC scan through the welcome screen's horoscope button, checking the extras
 * passed and what the screen shows. The other starts the screen with unreadable URLs and expects
 * the fallback text.
 */
package com.belnorel.app

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Year

@RunWith(RobolectricTestRunner::class)
class HoroscopeActivityTest {

    /**
     * Port 0 lets the system pick a free port, and host is built from the port actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/horoscopo/leo") { exchange ->
            val body = "Leo: un día para brillar.".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val host = "127.0.0.1:${server.address.port}"

    @After
    fun stopServer() = server.stop(0)

    private fun horoscopeText(activity: HoroscopeActivity): String {
        val text = activity.findViewById<TextView>(R.id.tvHoroscope)
        // The text is set later by the screen's background thread, so this waits for it. It counts
        // on the view being empty until then.
        idleUntil { text.text.isNotEmpty() }
        return text.text.toString()
    }

    @Test
    fun horoscopeMugShowsTheSignAndTheTextItsUrlServes() {
        val started = tapHoroscopeAfterScanning(nfcIntent(0x03, "http://", "$host/horoscopo/leo"))!!
        assertEquals("leo", started.getStringExtra("signo"))
        assertEquals("http://$host/horoscopo/leo", started.getStringExtra("url"))
        val horoscope = launch<HoroscopeActivity>(started)
        assertEquals(R.drawable.leo, shadowOf(horoscope.findViewById<ImageView>(R.id.ivSign).drawable).createdFromResId)
        assertEquals("Leo", horoscope.findViewById<TextView>(R.id.tvSignName).text.toString())
        assertTrue(horoscope.findViewById<TextView>(R.id.tvDate).text.contains(Year.now().toString()))
        assertEquals("Leo: un día para brillar.", horoscopeText(horoscope))
    }

    @Test
    fun horoscopeThatCannotBeReadSaysSo() {
        // The aries path matches no server context, so the server answers 404. The custom scheme
        // fails the screen's web-URL check before any connection is made.
        for (url in listOf("http://$host/horoscopo/aries", "horoscopo://aries")) {
            val horoscope = launch<HoroscopeActivity>(Intent(RuntimeEnvironment.getApplication(),
                HoroscopeActivity::class.java).putExtra("signo", "aries").putExtra("url", url))
            assertEquals("No se pudo leer el horóscopo.", horoscopeText(horoscope))
        }
    }
}
