/*
 * Tests the welcome screen: its animated buttons and five-item carousel, the horoscope button with
 * and without a scanned mug, mug URLs arriving at launch or while the screen is open, the social
 * buttons, the carousel's timed paging, and deep links. Scans are simulated with NFC intents. What
 * the screen starts is read from Robolectric's record of started activities, and each read
 * consumes an entry.
 */
package com.belnorel.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.load.resource.gif.GifDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    /**
     * Takes the next started activity off the record and gives its url extra, or null when nothing
     * started.
     */
    private fun startedUrl(activity: WelcomeActivity): String? =
        shadowOf(activity).nextStartedActivity?.getStringExtra("url")

    @Test
    fun startShowsGifButtonsAndCarousel() {
        val welcome = launch<WelcomeActivity>(launcherIntent())
        val buttons = listOf(R.id.btnHoroscope, R.id.btnScanQr, R.id.btnInstagram, R.id.btnWhatsapp)
            .map { welcome.findViewById<ImageView>(it) }
        // Glide loads the GIFs off the main thread, so the test waits until every button has one.
        idleUntil { buttons.all { it.drawable is GifDrawable } }
        buttons.forEach { assertTrue(it.drawable is GifDrawable) }
        assertEquals(5, welcome.findViewById<ViewPager2>(R.id.carouselViewPager).adapter!!.itemCount)
    }

    @Test
    fun horoscopeButtonWithoutMugAsksForAScan() {
        val welcome = launch<WelcomeActivity>(launcherIntent())
        welcome.findViewById<ImageView>(R.id.btnHoroscope).performClick()
        assertEquals("Por favor, escaneá tu taza NFC primero.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun mugScannedAtStartOpensItsPageInTheWebView() {
        val started = tapHoroscopeAfterScanning(nfcIntent(0x02, "https://www.", "example.org/taza"))!!
        // The static keeps the full URL, which is the record's prefix joined to the rest. The same
        // URL reaches the web view.
        assertEquals("https://www.example.org/taza", WelcomeActivity.lastNfcUrl)
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertEquals("https://www.example.org/taza", started.getStringExtra("url"))
    }

    @Test
    fun mugScannedOnOpenScreenMapsAlbum2() {
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java, launcherIntent()).setup()
        // newIntent delivers the scan to a screen that is already running. The album2 URL is not
        // passed through but rewritten, and its query is dropped.
        controller.newIntent(nfcIntent(0x04, "https://", "album-nfc.example/album2?taza=7"))
        val welcome = controller.get()
        welcome.findViewById<ImageView>(R.id.btnHoroscope).performClick()
        assertEquals("https://album-nfc.example/album2/", startedUrl(welcome))
    }

    @Test
    fun socialButtonsOpenOutsideTheApp() {
        val welcome = launch<WelcomeActivity>(launcherIntent())
        for ((id, url) in listOf(R.id.btnInstagram to "https://www.instagram.com/sample.studio/",
            R.id.btnWhatsapp to "https://wa.me/5491100000000")) {
            welcome.findViewById<ImageView>(id).performClick()
            val started = shadowOf(welcome).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
        }
    }

    @Test
    fun carouselAdvancesWrapsStopsWhenPausedAndOpensLinks() {
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java, launcherIntent()).setup()
        val pager = controller.get().findViewById<ViewPager2>(R.id.carouselViewPager)
        // Each 5 seconds of main-looper time moves the carousel one page. So 5 seconds gives page
        // 1, and 15 seconds more gives page 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, pager.currentItem)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(4, pager.currentItem)

        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, which gives access
        // to each page's holder.
        val recycler = pager.getChildAt(0) as RecyclerView
        recycler.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://wa.me/5491100000000", started.dataString)

        // One more step from the last page, 4, wraps back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(0, pager.currentItem)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A tap on the first page starts nothing, unlike the last page's link.
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        controller.pause()
        // While the screen is paused, the timer no longer moves the pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun deepLinksOpenTheirPagesInTheWebView() {
        // Two known deep links map to fixed pages, and an unknown path in the custom scheme starts
        // nothing.
        val link1 = launch<WelcomeActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("https://mug-app.example/link1")))
        assertTrue(startedUrl(link1)!!.startsWith("https://www.infobae.com/espana/viajes/2025/11/14/"))
        val link2 = launch<WelcomeActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("eltapp://open/link2")))
        assertEquals("https://mug-app.example/link2.html", startedUrl(link2))
        val other = launch<WelcomeActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("eltapp://open/other")))
        assertNull(shadowOf(other).nextStartedActivity)
    }
}
