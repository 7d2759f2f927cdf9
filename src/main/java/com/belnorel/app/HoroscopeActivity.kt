/*
 * Shows one sign's horoscope. The sign name from the intent picks a drawable and a title-cased
 * label, and today's date is printed in the long local format. The text is fetched from the
 * intent's URL on a background thread and posted back to the text view. Any failure in the fetch
 * shows a fixed message instead.
 */
package com.belnorel.app

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.DateFormat
import java.util.Date

class HoroscopeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.horoscopeactivity)

        val signo = intent.getStringExtra("signo") ?: ""
        val url = intent.getStringExtra(WelcomeActivity.EXTRA_TARGET_URL) ?: ""
        val tvHoroscope = findViewById<TextView>(R.id.tvHoroscope)

        // Imagen del signo: drawable con su nombre (leo, aries, ...)
        val signRes = resources.getIdentifier(signo, "drawable", packageName)
        // getIdentifier gives 0 when no drawable has that name (an empty sign, for example), and
        // the layout's own image is then kept.
        if (signRes != 0) findViewById<ImageView>(R.id.ivSign).setImageResource(signRes)
        findViewById<TextView>(R.id.tvSignName).text = signo.replaceFirstChar { it.titlecase() }
        findViewById<TextView>(R.id.tvDate).text = DateFormat.getDateInstance(DateFormat.LONG).format(Date())

        Thread {
            val text = try {
                // This require and the error below both throw into the catch. So a non-web URL, a
                // non-200 code or a 7-second timeout all end in the fallback message.
                require(url.startsWith("http://") || url.startsWith("https://")) { "URL no web: $url" }
                val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 7000
                    readTimeout = 7000
                }
                val code = conn.responseCode
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect()
                    error("Respuesta HTTP no OK: $code")
                }
                conn.inputStream.bufferedReader().use(BufferedReader::readText)
            } catch (e: Exception) {
                Log.e(TAG, "Error leyendo el horóscopo", e)
                "No se pudo leer el horóscopo."
            }
            // Views may only be touched on the main thread, so the result is posted there.
            runOnUiThread { tvHoroscope.text = text }
        }.start()
    }

    companion object {
        private const val TAG = "HoroscopeActivity"
    }
}
