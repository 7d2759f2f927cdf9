/*
 * Runs the app's home screen: animated image buttons, an auto-advancing image carousel, and
 * routing of NFC tags and deep links to the other screens. Tags are read in handleNfcIntent, which
 * stores the first URI record it finds in the shared lastNfcUrl. The horoscope button later reads
 * that value and sorts it into the video, horoscope or web screen. Deep links go straight to
 * WebViewActivity. The carousel runnable is started in onResume and removed in onPause, so it only
 * advances while the screen is visible.
 */
package com.belnorel.app

import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide

class WelcomeActivity : AppCompatActivity() {

    private var nfcAdapter: NfcAdapter? = null

    // Carrusel con avance automático
    private var carouselViewPager: ViewPager2? = null
    /**
     * Bound to the main looper, so the runnable runs on the UI thread, where the ViewPager may be
     * touched.
     */
    private val carouselHandler = Handler(Looper.getMainLooper())
    private val carouselIntervalMs = 5000L
    private val carouselRunnable = object : Runnable {
        override fun run() {
            val vp = carouselViewPager ?: return
            val size = vp.adapter?.itemCount ?: 0
            // With zero or one page the runnable returns without reposting, so auto-advance stops
            // until the next onResume posts it again.
            if (size <= 1) return
            // Wraps around: with 5 items and currentItem 4, next is (4+1) % 5 = 0.
            val next = (vp.currentItem + 1) % size
            vp.setCurrentItem(next, true)
            // Reposts itself, so one post from onResume keeps the carousel cycling every
            // carouselIntervalMs until onPause removes it.
            carouselHandler.postDelayed(this, carouselIntervalMs)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // Limpiar cualquier URL previa leída por NFC para esta sesión
        lastNfcUrl = null

        // Inicializar NFC
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        // --- BOTÓN HOROSCOPO ---
        val btnHoroscope = findViewById<ImageView>(R.id.btnHoroscope)
        Glide.with(this).asGif().load(R.drawable.btn_horoscope).into(btnHoroscope)

        // The routing uses only lastNfcUrl, never the button's own state, so a tag must be read
        // (in onCreate or onNewIntent) before the click does anything beyond the toast.
        btnHoroscope.setOnClickListener {
            // Usar solo la última URL leída por NFC
            var finalUrl = lastNfcUrl

            if (finalUrl == null) {
                Toast.makeText(this, "Por favor, escaneá tu taza NFC primero.", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // The unmapped text is kept because the substring checks below look at it, not at the
            // mapped URL.
            val originalUrl: String = finalUrl
            var uri = Uri.parse(finalUrl)
            val host = uri.host ?: ""
            val path = (uri.path ?: "").lowercase()

            // --- 1. Mapeamos el ÁLBUM2 a su URL fija si viene como URL HTTPS ---
            val isWebAppHost =
                host.equals("mug-app.example", ignoreCase = true) ||
                        host.equals("album-nfc.example", ignoreCase = true)

            // The host check is case-insensitive, but the path was lowercased, so "/Album2"
            // matches too. uri is re-parsed so that the pattern checks below see the fixed album
            // URL.
            if (isWebAppHost && path.contains("album2")) {
                finalUrl = "https://album-nfc.example/album2/"
                uri = Uri.parse(finalUrl)
                Log.d("NFC_BTN", "Mapeando URL de álbum2 a Firebase: $finalUrl")
            }

            // --- 2. Clasificación por patrones ---
            val isPlaylist = (uri.host?.contains("youtube.com", true) == true ||
                uri.host?.contains("youtu.be", true) == true) &&
                    (uri.path?.contains("/playlist") == true || uri.getQueryParameter("list") != null)

            val isHoroscope = (uri.scheme.equals("horoscopo", ignoreCase = true) ||
                    uri.scheme.equals("horoscope", ignoreCase = true) ||
                    originalUrl.contains("horoscopo", ignoreCase = true))

            val isVideo = isPlaylist || uri.scheme.equals("video", ignoreCase = true) ||
                    originalUrl.contains("virales", ignoreCase = true)

            // Video is checked first, so a URL that matches both the video and horoscope patterns
            // opens PlayerActivity, which gets no URL extra.
            if (isVideo) {
                // VIDEOS ⇒ PlayerActivity
                val intent = Intent(this, PlayerActivity::class.java)
                startActivity(intent)
            } else if (isHoroscope) {
                // Horóscopo ⇒ HoroscopeActivity
                val signo = uri.lastPathSegment?.lowercase() ?: ""
                val intent = Intent(this, HoroscopeActivity::class.java)
                intent.putExtra("signo", signo)
                intent.putExtra(EXTRA_TARGET_URL, finalUrl)
                startActivity(intent)
            } else {
                // Cualquier otra web ⇒ WebView normal
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra(EXTRA_TARGET_URL, finalUrl)
                startActivity(intent)
            }
        }

        // --- BOTÓN QR ---
        val btnScanQr = findViewById<ImageView>(R.id.btnScanQr)
        Glide.with(this).asGif().load(R.drawable.btn_qr).into(btnScanQr)
        btnScanQr.setOnClickListener { startActivity(Intent(this, QrScannerActivity::class.java)) }

        // --- BOTÓN INSTAGRAM ---
        val btnInstagram = findViewById<ImageView>(R.id.btnInstagram)
        Glide.with(this).asGif().load(R.drawable.btn_instagram).into(btnInstagram)

        btnInstagram.setOnClickListener {
            val igIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample.studio/"))
            startActivity(igIntent)
        }

        // --- BOTÓN WHATSAPP ---
        val btnWhatsapp = findViewById<ImageView>(R.id.btnWhatsapp)
        Glide.with(this).asGif().load(R.drawable.ic_whatsapp).into(btnWhatsapp)

        btnWhatsapp.setOnClickListener {
            val waIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/5491100000000"))
            startActivity(waIntent)
        }

        // --- CARRUSEL ---
        setupCarousel()

        // Procesar intents entrantes: deep links (no al recrear la pantalla) y NFC
        if (savedInstanceState == null) handleDeepLink(intent)
        // Runs on every creation, including recreation, so a screen opened by a tag re-reads the
        // tag from getIntent after lastNfcUrl was cleared above.
        handleNfcIntent(intent)

        // CHEQUEAR ACTUALIZACIONES
        UpdateChecker.checkForUpdates(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with removeCallbacks in onPause, so at most one pending post exists per visible
        // period.
        carouselHandler.postDelayed(carouselRunnable, carouselIntervalMs)
    }

    override fun onPause() {
        super.onPause()
        // Frenar carrusel al salir de la pantalla
        carouselHandler.removeCallbacks(carouselRunnable)
    }

    /**
     * Assigns carouselViewPager, which the runnable reads. If the view is missing, the field stays
     * null and the runnable returns at once.
     */
    private fun setupCarousel() {
        try {
            carouselViewPager = findViewById(R.id.carouselViewPager)
            val viewPager = carouselViewPager ?: return

            val carouselItems = listOf(
                CarouselItem(R.drawable.carousel_1, null),
                CarouselItem(R.drawable.carousel_2, null),
                CarouselItem(R.drawable.carousel_3, null),
                CarouselItem(R.drawable.carousel_4, null),
                CarouselItem(R.drawable.carousel_5, "https://wa.me/5491100000000")
            )

            // Al hacer click:
            // - Si la URL es de WhatsApp ("https://wa.me..." o "whatsapp:..."), se abre fuera de la app con ACTION_VIEW.
            // - Para cualquier otra URL, se usa WebViewActivity y se navega dentro de la app.
            val adapter = CarouselAdapter(carouselItems) { item ->
                val url = item.linkUrl ?: return@CarouselAdapter

                // Only the last item has a link. Items with a null linkUrl make the click a no-op.
                val isWhatsApp = url.startsWith("https://wa.me") || url.startsWith("whatsapp:")
                if (isWhatsApp) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } else {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra(EXTRA_TARGET_URL, url)
                    startActivity(intent)
                }
            }

            viewPager.adapter = adapter
            // Mantener cargadas las páginas vecinas
            viewPager.offscreenPageLimit = 3
        } catch (e: Exception) {
            // Any failure while building the carousel is logged instead of stopping onCreate.
            Log.e("DEBUG", "Error configurando carrusel: ${e.message}")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls, such as one from a recreation, see
        // this tag or link rather than the launch intent.
        setIntent(intent)

        handleDeepLink(intent)
        handleNfcIntent(intent)
    }

    private fun handleNfcIntent(intent: Intent?) {
        // Only NDEF-discovered intents are read. Any other action leaves lastNfcUrl unchanged.
        if (intent?.action != NfcAdapter.ACTION_NDEF_DISCOVERED) return

        @Suppress("DEPRECATION")
        val rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            ?: return

        try {
            rawMsgs
                .map { it as NdefMessage }
                .forEach { msg ->
                    msg.records.forEach { record ->
                        if (record.tnf == NdefRecord.TNF_WELL_KNOWN &&
                            record.type.contentEquals(NdefRecord.RTD_URI)
                        ) {
                            lastNfcUrl = parseUriRecord(record)
                            Log.d("NFC", "lastNfcUrl = $lastNfcUrl")
                            /**
                             * This return is inside inline forEach lambdas, so it leaves
                             * handleNfcIntent entirely. Only the first well-known URI record
                             * across all messages is stored.
                             */
                            return  // usamos el primer URI válido que encontremos
                        }
                    }
                }
        } catch (e: Exception) {
            // Also catches a failed NdefMessage cast and the index error that parseUriRecord
            // raises on an empty payload, leaving lastNfcUrl unchanged.
            Log.e("NFC", "Error leyendo NDEF: ${e.message}")
        }
    }

    /**
     * Decodifica un NdefRecord de tipo URI a String
     * Ej: identifierCode = 2 → "https://www."
     * El resto del payload se lee como UTF-8.
     */
    private fun parseUriRecord(record: NdefRecord): String {
        val payload = record.payload

        // primer byte = identifier code (0x00, 0x01, 0x02…)
        val identifierCode = payload[0]

        // A code missing from URI_PREFIX_MAP yields no prefix, so only the raw remainder is
        // returned.
        val prefix = URI_PREFIX_MAP[identifierCode] ?: ""

        // copiar exactamente desde payload[1..]
        val uriStringBytes = payload.copyOfRange(1, payload.size)
        val suffix = String(uriStringBytes, Charsets.UTF_8)

        return prefix + suffix
    }

    /**
     * Maneja deep links: http/https del sitio web, eltapp://open/album2|link1|link2|link3|link4
     */
    private fun handleDeepLink(intent: Intent?) {
        if (intent == null) return
        val data: Uri = intent.data ?: return

        val scheme = data.scheme ?: ""
        val host   = data.host   ?: ""
        val path   = (data.path ?: "").lowercase()
        val fullUrl = data.toString()

        Log.d("DEEP_LINK", "scheme=$scheme host=$host path=$path url=$fullUrl")

        // URLs de destino de los links
        val ALBUM2_URL = "https://album-nfc.example/album2/"
        val ALMANAQUE_URL =
            "https://www.infobae.com/espana/viajes/2025/11/14/" +
                    "el-nuevo-tren-nocturno-espresso-monaco-promete-el-" +
                    "viaje-navideno-mas-magico-de-europa-17-horas-de-paisajes-nevados/"
        val PICAPEZ_URL =
            "https://www.fundacionaquae.org/wiki/picapez/"
        val MONTSM_URL =
            "https://viajes.nationalgeographic.com.es/a/secretos-y-curiosidades-mont-saint-michel_18398"
        val BLED_URL =
            "https://www.ekorna.net/la-belleza-del-lago-de-bled-con-su-castillo-2/"

        // 1) Links http/https del sitio web
        if (scheme.startsWith("http") &&
            host == "mug-app.example"
        ) {
            // The first match wins and paths are lowercased, so "/Link3" selects the third target.
            // A path that matches no slug opens the link itself.
            val finalUrl = when {
                path.contains("album2") -> ALBUM2_URL
                path.contains("link1") -> ALMANAQUE_URL
                path.contains("link2") -> PICAPEZ_URL
                path.contains("link3") -> MONTSM_URL
                path.contains("link4") -> BLED_URL
                else -> fullUrl
            }

            val i = Intent(this, WebViewActivity::class.java)
            i.putExtra(EXTRA_TARGET_URL, finalUrl)
            startActivity(i)
            return
        }

        // 2) Esquema propio eltapp://open/
        if (scheme == "eltapp" && host == "open") {
            val slug = data.lastPathSegment?.lowercase() ?: return

            val finalUrl = when (slug) {
                "album2" -> ALBUM2_URL
                "link1" -> ALMANAQUE_URL
                "link2" -> "https://mug-app.example/link2.html"
                "link3" -> "https://mug-app.example/link3.html"
                "link4" -> "https://mug-app.example/link4.html"
                else -> null
            }

            // An unknown slug starts nothing. Unlike the http branch, it does not fall back to the
            // link itself.
            if (finalUrl != null) {
                val i = Intent(this, WebViewActivity::class.java)
                i.putExtra(EXTRA_TARGET_URL, finalUrl)
                startActivity(i)
            }
        }
    }

    companion object {
        /**
         * Extra key shared by every launch of WebViewActivity and HoroscopeActivity here. Their
         * readers must use the same key.
         */
        const val EXTRA_TARGET_URL = "url"

        // URL de la última taza NFC leída (para el botón Horóscopo)
        var lastNfcUrl: String? = null

        // Mapa identifierCode → prefijo de URI para NDEF
        private val URI_PREFIX_MAP: Map<Byte, String> = mapOf(
            0x00.toByte() to "",                       // sin prefijo
            0x01.toByte() to "http://www.",            // http://www.
            0x02.toByte() to "https://www.",           // https://www.
            0x03.toByte() to "http://",                // http://
            0x04.toByte() to "https://"                // https://
        )
    }
}
