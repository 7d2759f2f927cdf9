/*
 * Looks for a newer release in the background by fetching a JSON document. When its versionCode is
 * above CURRENT_VERSION and it gives a pageUrl, a dialog opens that page on the calling activity's
 * UI thread. The network work runs on a new Thread, so checkForUpdates returns at once, and every
 * failure ends in a log line only.
 */
package com.belnorel.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import androidx.core.net.toUri
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object UpdateChecker {

    private const val TAG = "UpdateChecker"

    // URL del JSON con la última versión publicada (la propiedad belnorel.update.url la reemplaza)
    private const val LATEST_URL =
        "https://updates.example/release/version.json"

    // SUBIR ESTE NUMERO CADA VEZ QUE PUBLIQUES UNA NUEVA VERSION
    private const val CURRENT_VERSION = 4

    fun checkForUpdates(activity: Activity) {
        Thread {
            try {
                val url = URL(System.getProperty("belnorel.update.url", LATEST_URL))
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    // Both values are milliseconds, so an unresponsive server ends the check after
                    // about 7 seconds to connect, or 7 more to read. The timeout exception lands
                    // in the catch below.
                    connectTimeout = 7000
                    readTimeout = 7000
                }

                val code = conn.responseCode
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "Respuesta HTTP no OK: $code")
                    conn.disconnect()
                    return@Thread
                }

                // use closes the reader after the whole body is read. A body that is not a JSON
                // object makes JSONObject throw, which is then logged below.
                val body = conn.inputStream.bufferedReader().use(BufferedReader::readText)
                val json = JSONObject(body)

                // optInt and optString fall back to their defaults when a field is missing. The
                // default 0 never exceeds CURRENT_VERSION, so no dialog appears.
                val latestVersionCode = json.optInt("versionCode", 0)
                val pageUrl = json.optString("pageUrl", "")

                Log.d(TAG, "Versión actual=$CURRENT_VERSION, versión remota=$latestVersionCode, url=$pageUrl")

                if (latestVersionCode > CURRENT_VERSION && pageUrl.isNotBlank()) {
                    activity.runOnUiThread {
                        // La pantalla pudo cerrarse o recrearse mientras esperábamos la respuesta
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            showUpdateDialog(activity, latestVersionCode, pageUrl)
                        }
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error comprobando actualizaciones", e)
                // No mostramos nada molesto al usuario si hay error
            }
        }.start()
    }

    private fun showUpdateDialog(
        activity: Activity,
        latestVersionCode: Int,
        pageUrl: String
    ) {
        AlertDialog.Builder(activity)
            .setTitle("Nueva actualización disponible")
            .setMessage(
                "Hay una nueva versión (v$latestVersionCode) de El Lenguaje de la Tinta. " +
                        "¿Querés descargarla ahora?"
            )
            .setPositiveButton("Actualizar") { _, _ ->
                try {
                    // ACTION_VIEW hands the page to an outside app. If none can handle it,
                    // startActivity throws and the error is only logged.
                    val intent = Intent(Intent.ACTION_VIEW, pageUrl.toUri())
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Log.e(TAG, "Error abriendo enlace de actualización", e)
                }
            }
            .setNegativeButton("Más tarde", null)
            .show()
    }
}
