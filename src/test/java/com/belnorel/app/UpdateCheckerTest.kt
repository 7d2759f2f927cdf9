/*
 * Checks the update prompt that the welcome screen shows after fetching a version file from a
 * local server, whose answer each test sets through the fields below. A version code of 5 shows a
 * dialog that opens the page URL outside the app. Code 4, an HTTP error, a non-JSON body, or an
 * answer arriving after the screen has finished all show nothing.
 */
package com.belnorel.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {

    /**
     * The server's handler thread reads these fields when a request arrives, so each test sets
     * them before starting the app.
     */
    private var status = 200
    private var json = ""
    private var served = CountDownLatch(1)
    /**
     * A latch of 0 lets the handler answer at once. A test that needs the answer delayed swaps in
     * a latch of 1 and counts it down itself.
     */
    private var held = CountDownLatch(0)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/release/version.json") { exchange ->
            held.await(10, TimeUnit.SECONDS)
            val body = json.toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            served.countDown()
        }
        start()
    }

    @After
    fun stopServer() {
        server.stop(0)
        // The property is cleared so that a later test launching the welcome screen is not pointed
        // at this stopped server.
        System.clearProperty("belnorel.update.url")
    }

    private fun startApp(): WelcomeActivity {
        System.setProperty("belnorel.update.url", "http://127.0.0.1:${server.address.port}/release/version.json")
        return launch(launcherIntent())
    }

    private fun assertNoDialogOnceServed() {
        assertTrue(served.await(10, TimeUnit.SECONDS))
        // The served latch only proves the response was sent. The pause gives the app's background
        // read time to finish and post, and idling the main looper then runs whatever was posted.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun newerVersionShowsTheDialogThatOpensItsPage() {
        json = """{"versionCode": 5, "pageUrl": "https://updates.example/app"}"""
        val welcome = startApp()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Nueva actualización disponible", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(welcome).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://updates.example/app", started.dataString)
    }

    @Test
    fun sameVersionHttpErrorOrBadJsonShowNothing() {
        for ((code, body) in listOf(200 to """{"versionCode": 4, "pageUrl": "https://updates.example/app"}""",
            404 to "", 200 to "no es json")) {
            status = code
            json = body
            // Each latch opens only once, so every round needs a new one.
            served = CountDownLatch(1)
            startApp()
            assertNoDialogOnceServed()
        }
    }

    @Test
    fun answerAfterTheScreenIsLeftShowsNothing() {
        json = """{"versionCode": 5, "pageUrl": "https://updates.example/app"}"""
        held = CountDownLatch(1)
        startApp().finish()
        held.countDown()
        assertNoDialogOnceServed()
    }
}
