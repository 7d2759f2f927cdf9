/*
 * Exercises the QR scanner screen without a camera. A real QR image is encoded and decoded with
 * zxing, and the result goes straight to the callback the screen registered on its BarcodeView.
 * The tests check three cases: a link starts the web view with a mapped or unchanged URL and
 * closes the scanner, plain text only shows a toast, and a refused camera permission closes the
 * screen.
 */
package com.belnorel.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QrScannerActivityTest {

    private fun scanner(): QrScannerActivity = launch(
        Intent(RuntimeEnvironment.getApplication(), QrScannerActivity::class.java))

    private fun grantedScanner(): QrScannerActivity {
        // The permission is granted before the activity is created, so it does not stop to ask.
        // The refused-permission test shows that it asks otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return scanner()
    }

    /** Stand-in for the camera: a QR image of [text], decoded by zxing, handed to the registered callback. */
    private fun show(activity: QrScannerActivity, text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // Pixels are filled row-major, so index it is column it % 200 and row it / 200. Set
        // modules become opaque black, and the rest become -1, which as an ARGB int is opaque
        // white.
        val pixels = IntArray(200 * 200) { if (matrix[it % 200, it / 200]) 0xFF000000.toInt() else -1 }
        val result = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(200, 200, pixels))))
        val view = activity.findViewById<BarcodeView>(R.id.barcodeScannerView)
        // The registered callback is a private field, so it is read by reflection. If the screen
        // registered none, the non-null cast throws.
        val field = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
        (field.get(view) as BarcodeCallback).barcodeResult(BarcodeResult(result, null))
    }

    @Test
    fun scannedLinkOpensInTheWebViewAndTheScannerCloses() {
        // Each pair holds the scanned text and the page expected in the started screen. The first
        // is rewritten by the scanner, and the second passes through unchanged. A fresh activity
        // is used per pair because a handled link finishes it.
        for ((text, page) in listOf(
            "https://scanner-redirect.example/link3" to
                "https://viajes.nationalgeographic.com.es/a/secretos-y-curiosidades-mont-saint-michel_18398",
            "http://example.org/otra" to "http://example.org/otra")) {
            val activity = grantedScanner()
            show(activity, text)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, started.component!!.className)
            assertEquals(page, started.getStringExtra("url"))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun plainTextShowsAToastAndScanningGoesOn() {
        val activity = grantedScanner()
        show(activity, "hola taza")
        assertEquals("Código leído: hola taza (no es un link http/https)", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        // The same activity still handles a link after the plain text, so a non-link does not stop
        // scanning.
        show(activity, "https://example.org/")
        assertEquals("https://example.org/", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun refusedCameraPermissionClosesTheScreen() {
        val activity = scanner()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Se necesita el permiso de cámara para escanear el código QR.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
