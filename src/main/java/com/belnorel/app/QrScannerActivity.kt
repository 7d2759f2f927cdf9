/*
 * Scans QR codes with a continuously decoding BarcodeView, turns the first http or https result
 * into a WebViewActivity launch, and then closes itself. onCreate registers the decode callback
 * before it checks the camera permission. The scanner only starts once hasCameraPermission is
 * true, either at once or from onRequestPermissionsResult. isHandlingResult is shared by the
 * callback, handleQrText and the lifecycle methods: it drops further results while one is being
 * processed, and it is cleared when a code is rejected or the scanner resumes. Links on
 * NETLIFY_HOST whose path holds link1 to link4 are swapped for fixed pages, and any other web link
 * opens as scanned.
 */
package com.belnorel.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView

class QrScannerActivity : AppCompatActivity() {

    private lateinit var barcodeView: BarcodeView
    /**
     * Set when a result is taken, so later frames from decodeContinuous are ignored. Reset to
     * false to accept the next scan.
     */
    private var isHandlingResult = false
    /**
     * Gates every barcodeView.resume call, so the camera is not started before the permission is
     * granted.
     */
    private var hasCameraPermission = false

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to this activity's camera
         * request.
         */
        private const val CAMERA_REQUEST_CODE = 1001

        /**
         * Only links on this host are rewritten to the fixed pages below. Every other host opens
         * unchanged.
         */
        private const val NETLIFY_HOST = "scanner-redirect.example"

        private const val ALMANAQUE_URL =
            "https://www.infobae.com/espana/viajes/2025/11/14/el-nuevo-tren-nocturno-espresso-monaco-promete-el-viaje-navideno-mas-magico-de-europa-17-horas-de-paisajes-nevados/"

        private const val PICAPEZ_URL =
            "https://www.fundacionaquae.org/wiki/picapez/"

        private const val MONTSM_URL =
            "https://viajes.nationalgeographic.com.es/a/secretos-y-curiosidades-mont-saint-michel_18398"

        private const val BLED_URL =
            "https://www.ekorna.net/la-belleza-del-lago-de-bled-con-su-castillo-2/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)

        barcodeView = findViewById(R.id.barcodeScannerView)

        setupScanner()
        checkCameraPermission()
    }

    private fun setupScanner() {
        // Decoding keeps running after each hit, which is why the callback guards with
        // isHandlingResult instead of stopping the view.
        barcodeView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                if (result != null && !isHandlingResult) {
                    isHandlingResult = true
                    // A null text becomes an empty string. That fails the http check in
                    // handleQrText and is shown as a non-link.
                    val rawText = result.text ?: ""
                    handleQrText(rawText)
                }
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>) {
            }
        })
    }

    private fun handleQrText(rawText: String) {
        val text = rawText.trim()

        Log.d("QR", "Resultado escaneado: $text")

        // Solo seguimos si es una URL http o https
        if (!text.startsWith("http://") && !text.startsWith("https://")) {
            Toast.makeText(
                this,
                "Código leído: $text (no es un link http/https)",
                Toast.LENGTH_LONG
            ).show()
            // Seguimos escaneando
            isHandlingResult = false
            return
        }

        // toUri may throw. On failure the result is dropped and scanning resumes, the same as for
        // non-links.
        val uri: Uri = try {
            text.toUri()
        } catch (e: Exception) {
            Log.e("QR", "URI inválida: $text", e)
            Toast.makeText(this, "Link inválido", Toast.LENGTH_LONG).show()
            isHandlingResult = false
            return
        }

        // A missing host or path becomes an empty string, so it matches no rewrite and the scanned
        // text is opened as is.
        val host = uri.host ?: ""
        // The path is lower-cased, so /Link3 gives /link3 and picks MONTSM_URL. Because contains
        // is used and the checks run top to bottom, a path such as /link10 also matches link1 and
        // picks ALMANAQUE_URL.
        val path = (uri.path ?: "").lowercase()

        // Redirección interna de links propios a webs reales
        val finalUrl = when {
            host == NETLIFY_HOST && path.contains("link1") -> ALMANAQUE_URL
            host == NETLIFY_HOST && path.contains("link2") -> PICAPEZ_URL
            host == NETLIFY_HOST && path.contains("link3") -> MONTSM_URL
            host == NETLIFY_HOST && path.contains("link4") -> BLED_URL
            else -> text
        }

        Log.d("QR", "Abriendo en WebView: $finalUrl")

        // SIEMPRE abrimos dentro de la app, nunca directamente afuera
        val intent = Intent(this, WebViewActivity::class.java)
        // WebViewActivity reads this extra only when its intent carries no data URI.
        intent.putExtra(WelcomeActivity.EXTRA_TARGET_URL, finalUrl)
        startActivity(intent)
        // finish takes the scanner off the back stack, so going back from the web page does not
        // return to the camera.
        finish()
    }

    /**
     * Either starts the scanner at once or asks the user. The answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkCameraPermission() {
        val hasPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED

        if (hasPermission) {
            hasCameraPermission = true
            startScanner()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                CAMERA_REQUEST_CODE
            )
        }
    }

    /**
     * Starts the camera preview and reopens result handling. It does nothing without the
     * permission.
     */
    private fun startScanner() {
        if (hasCameraPermission) {
            barcodeView.resume()
            isHandlingResult = false
        }
    }

    /**
     * Coming back from a pause restarts the preview and clears the result lock. On first launch
     * with the permission already granted, this runs after startScanner has already resumed the
     * view.
     */
    override fun onResume() {
        super.onResume()
        if (hasCameraPermission) {
            barcodeView.resume()
            isHandlingResult = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera preview while the activity is not in front. onResume restarts it.
        barcodeView.pause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == CAMERA_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                hasCameraPermission = true
                startScanner()
            } else {
                hasCameraPermission = false
                Toast.makeText(
                    this,
                    "Se necesita el permiso de cámara para escanear el código QR.",
                    Toast.LENGTH_LONG
                ).show()
                // Without the camera the activity has nothing to do, so it closes after the
                // message.
                finish()
            }
        }
    }
}
