/*
 * Serializes the reading-plan progress to JSON, saves it in the cache directory and hands it to a
 * share chooser. FileProvider turns the file into a content URI, which receiving apps open through
 * the read grant set on the intent. Any failure while writing or sharing is caught and shown as a
 * short toast.
 */
package com.raldavio.ui.screens

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager
import java.io.File

internal fun exportProgress(
    prefs: PreferencesManager,
    repository: BiblePlanRepository,
    context: Context,
    appLanguage: String
) {
    val json = prefs.exportProgressJson(repository)
    // Because the name is fixed, each export overwrites the previous file.
    val file = File(context.cacheDir, "plan_lectura_progreso.json")
    try {
        file.writeText(json)
        // Usar FileProvider para obtener una URI válida
        val uri = FileProvider.getUriForFile(
            context,
            "com.raldavio.fileprovider",
            file
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Asegurar que todas las apps puedan acceder a la URI
            clipData = ClipData.newRawUri("", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(
            shareIntent,
            Localization.get("backup_export_btn", appLanguage)
        )
        // The chooser carries the grant flag too, so the app the user picks can read the URI.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(chooser)
    } catch (e: Exception) {
        // Fallback: mostrar mensaje de error
        e.printStackTrace()
        Toast.makeText(context, "Error al exportar", Toast.LENGTH_SHORT).show()
    }
}
