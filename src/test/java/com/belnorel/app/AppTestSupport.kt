package com.belnorel.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The intent that the host's launcher sends to start the app. */
fun launcherIntent(): Intent = RuntimeEnvironment.getApplication().packageManager
    .getLaunchIntentForPackage("com.belnorel.app")!!

/** Starts the activity that the manifest resolves [intent] to, as the host does. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T {
    val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
    assertNotNull("nothing in the manifest takes $intent", info)
    return Robolectric.buildActivity(Class.forName(info!!.activityInfo.name) as Class<T>, intent).setup().get()
}

/** What a phone hands on for a mug whose tag holds one URI record: [code] stands for [prefix]. */
fun nfcIntent(code: Int, prefix: String, rest: String): Intent {
    val record = NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, ByteArray(0),
        byteArrayOf(code.toByte()) + rest.toByteArray())
    return Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(prefix + rest))
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(record)))
}

/** Scans a mug on a fresh welcome screen and taps the horoscope button: what it started. */
fun tapHoroscopeAfterScanning(nfc: Intent): Intent? {
    val welcome = launch<WelcomeActivity>(nfc)
    welcome.findViewById<ImageView>(R.id.btnHoroscope).performClick()
    return shadowOf(welcome).nextStartedActivity
}

/** Runs the main looper until [done] holds, while the app's background threads work. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
