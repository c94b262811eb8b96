/*
 * Renders a 1000×1000 share card onto an in-memory Bitmap through a Canvas and hands the PNG to
 * the Android share sheet. Each of the two public entry points paints its layers in a fixed order:
 * a diagonal background gradient, a framed border, a gradient medal with an icon, a localized
 * heading, a main line over a translucent capsule, optional user and streak lines, and a logo
 * footer. Each then builds a localized message and passes bitmap and text to saveAndShareImage,
 * which writes the file to the cache and starts a chooser through FileProvider. The color and
 * ordinal helpers are plain lookups keyed by achievement id and language code, and the object
 * keeps no state between calls.
 */
package com.raldavio.data

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.raldavio.R
import java.io.File
import java.io.FileOutputStream

object ShareHelper {

    /**
     * Returns the (start, end) colors of the medal gradient for an achievement id, and any unknown
     * id gets the final gray pair. The literals are Long values above Int.MAX_VALUE, so toInt()
     * keeps the low 32 bits, opaque alpha included, and yields a negative Int as Android color
     * ints do.
     */
    fun getAchievementColors(id: String): Pair<Int, Int> {
        return when (id) {
            "pentateuco" -> Pair(0xFFB87333.toInt(), 0xFF8B5A2B.toInt())
            "historicos" -> Pair(0xFFCD7F32.toInt(), 0xFF9C5D24.toInt())
            "poeticos" -> Pair(0xFFE2E8F0.toInt(), 0xFF94A3B8.toInt())
            "profetas_mayores" -> Pair(0xFFFFD700.toInt(), 0xFFB8860B.toInt())
            "profetas_menores" -> Pair(0xFFF1F5F9.toInt(), 0xFFCBD5E1.toInt())
            "evangelios" -> Pair(0xFFE0115F.toInt(), 0xFF9B111E.toInt())
            "historia_nt" -> Pair(0xFF1E40AF.toInt(), 0xFF1E3A8A.toInt())
            "cartas_paulinas" -> Pair(0xFF10B981.toInt(), 0xFF047857.toInt())
            "cartas_generales" -> Pair(0xFF06B6D4.toInt(), 0xFF0891B2.toInt())
            "profecias" -> Pair(0xFF8B5CF6.toInt(), 0xFF6D28D9.toInt())
            "toda_escritura" -> Pair(0xFFE0F2FE.toInt(), 0xFF7DD3FC.toInt())
            else -> Pair(0xFF6B7280.toInt(), 0xFF374151.toInt())
        }
    }

    /**
     * Maps a zero-based unlock position to an ordinal word in the requested language, with named
     * words only for indexes 0 through 10. Larger indexes fall back to the one-based number plus a
     * suffix, so index 11 gives "12th" in "en" and "12." in "de". The fallback recursion stops at
     * once because "es" is matched directly.
     */
    private fun getOrdinalWord(index: Int, lang: String): String {
        return when (lang) {
            "es" -> when (index) {
                0 -> "primer"
                1 -> "segundo"
                2 -> "tercer"
                3 -> "cuarto"
                4 -> "quinto"
                5 -> "sexto"
                6 -> "séptimo"
                7 -> "octavo"
                8 -> "noveno"
                9 -> "décimo"
                10 -> "undécimo"
                else -> (index + 1).toString() + "º"
            }
            "en" -> when (index) {
                0 -> "first"
                1 -> "second"
                2 -> "third"
                3 -> "fourth"
                4 -> "fifth"
                5 -> "sixth"
                6 -> "seventh"
                7 -> "eighth"
                8 -> "ninth"
                9 -> "tenth"
                10 -> "eleventh"
                else -> (index + 1).toString() + "th"
            }
            "pt" -> when (index) {
                0 -> "primeira"
                1 -> "segunda"
                2 -> "terceira"
                3 -> "quarta"
                4 -> "quinta"
                5 -> "sexta"
                6 -> "sétima"
                7 -> "oitava"
                8 -> "nona"
                9 -> "décima"
                10 -> "décima primeira"
                else -> (index + 1).toString() + "ª"
            }
            "de" -> when (index) {
                0 -> "ersten"
                1 -> "zweiten"
                2 -> "dritten"
                3 -> "vierten"
                4 -> "fünften"
                5 -> "sechsten"
                6 -> "siebten"
                7 -> "achten"
                8 -> "neunten"
                9 -> "zehnten"
                10 -> "elften"
                else -> (index + 1).toString() + "."
            }
            // Any other language falls back to the Spanish ordinals
            else -> getOrdinalWord(index, "es")
        }
    }

    /**
     * Draws the achievement card layer by layer, so each later draw paints over the earlier ones
     * and the background must come first. It then builds the share message from the unlock
     * position and hands off to saveAndShareImage.
     */
    fun shareAchievement(
        context: Context,
        repository: BiblePlanRepository,
        achievementId: String,
        achievementName: String,
        achievementDesc: String,
        achievementIcon: String,
        userName: String,
        streak: Int,
        appLanguage: String
    ) {
        // Every coordinate below is an absolute pixel on this fixed square, so changing the size
        // means moving each hard-coded y position as well.
        val width = 1000
        val height = 1000
        // ARGB_8888 keeps a full alpha channel, which the low-alpha frame, shine and capsule
        // paints need in order to blend over the background.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Draw background gradient
        val backgroundPaint = Paint().apply {
            // The gradient runs from the top-left corner to the bottom-right corner, and CLAMP
            // repeats the edge colors past those points.
            shader = LinearGradient(
                0f, 0f, width.toFloat(), height.toFloat(),
                0xFFFFFFFF.toInt(), 0xFFE2E8F0.toInt(), Shader.TileMode.CLAMP
            )
            isAntiAlias = true
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

        // Draw border frame
        val borderPaint = Paint().apply {
            color = 0xFF64748B.toInt()
            // The alpha is set after color because assigning color replaces the alpha byte.
            // Swapping the two lines would leave the frame fully opaque instead of 40/255.
            alpha = 40
            strokeWidth = 10f
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        // The frame is inset 40px with 30px corner radii. The stroke is centered on that path, so
        // half of its 10px width falls outside the inset.
        canvas.drawRoundRect(40f, 40f, width - 40f, height - 40f, 30f, 30f, borderPaint)

        // Draw achievement medal circle
        val cx = width / 2f
        // The medal is centered at (500, 220) with radius 95, so it covers y 125 to 315, just
        // above the heading baseline at 375.
        val cy = 220f
        val radius = 95f
        val (topColor, bottomColor) = getAchievementColors(achievementId)
        val medalPaint = Paint().apply {
            // The gradient box is the circle's bounding square, so the two colors run diagonally
            // across the medal itself rather than across the whole card.
            shader = LinearGradient(
                cx - radius, cy - radius, cx + radius, cy + radius,
                topColor, bottomColor, Shader.TileMode.CLAMP
            )
            isAntiAlias = true
        }
        canvas.drawCircle(cx, cy, radius, medalPaint)

        // Shine border around medal circle
        val shinePaint = Paint().apply {
            color = 0xFFFFFFFF.toInt()
            alpha = 80
            strokeWidth = 4f
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        canvas.drawCircle(cx, cy, radius, shinePaint)

        // Draw vector Drawable icon
        val vectorRes = when (achievementId) {
            "pentateuco" -> R.drawable.ic_pentateuch
            "historicos" -> R.drawable.ic_history
            "poeticos" -> R.drawable.ic_poetry
            "profetas_mayores" -> R.drawable.ic_prophets_major
            "profetas_menores" -> R.drawable.ic_prophets_minor
            "evangelios" -> R.drawable.ic_gospels
            "historia_nt" -> R.drawable.ic_history_nt
            "cartas_paulinas" -> R.drawable.ic_epistles_pauline
            "cartas_generales" -> R.drawable.ic_epistles_general
            "profecias" -> R.drawable.ic_prophecy
            "toda_escritura" -> R.drawable.ic_toda_escritura
            else -> R.drawable.ic_medal
        }
        // When the drawable cannot be loaded, getDrawable returns null and the icon is skipped,
        // leaving only the colored medal.
        val vectorDrawable = ContextCompat.getDrawable(context, vectorRes)
        if (vectorDrawable != null) {
            // The icon is a 110px square centered on the medal: left 500−55 = 445, right 555, top
            // 220−55 = 165, bottom 275.
            val dSize = 110
            val dLeft = (cx - dSize / 2f).toInt()
            val dTop = (cy - dSize / 2f).toInt()
            val dRight = (cx + dSize / 2f).toInt()
            val dBottom = (cy + dSize / 2f).toInt()
            vectorDrawable.setBounds(dLeft, dTop, dRight, dBottom)
            vectorDrawable.draw(canvas)
        }

        // Draw "¡LOGRO DESBLOQUEADO!" text
        val headingText = when (appLanguage) {
            "en" -> "ACHIEVEMENT UNLOCKED!"
            "pt" -> "CONQUISTA DESBLOQUEADA!"
            "de" -> "ERFOLG FREIGESCHALTET!"
            else -> "¡LOGRO DESBLOQUEADO!"
        }
        val headingPaint = Paint().apply {
            color = 0xFFD97706.toInt()
            textSize = 36f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        // The y argument of drawText is the baseline, and CENTER alignment makes cx the horizontal
        // middle of the string.
        canvas.drawText(headingText, cx, 375f, headingPaint)

        // Draw Achievement Name with shadow semi-capsule
        val namePaint = Paint().apply {
            color = 0xFF0F172A.toInt()
            textSize = 60f
            typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        // The text is measured first so the capsule can hug it with 40px padding on each side. For
        // a text width of 300, the capsule spans x 310 to 690.
        val textWidth = namePaint.measureText(achievementName)
        val capsulePaint = Paint().apply {
            color = 0xFF0F172A.toInt()
            alpha = 15
            isAntiAlias = true
        }
        // The capsule spans y 390 to 500, so its vertical middle is 445, the value used for the
        // baseline on the next line.
        canvas.drawRoundRect(RectF(cx - textWidth / 2f - 40f, 390f, cx + textWidth / 2f + 40f, 500f), 20f, 20f, capsulePaint)
        val namePaintMetrics = namePaint.fontMetrics
        // The baseline is 445 − (ascent + descent)/2, which puts the middle of the glyph box on
        // 445. For example, with ascent −56 and descent 15 the baseline is 445 + 20.5 = 465.5.
        canvas.drawText(achievementName, cx, 445f - (namePaintMetrics.ascent + namePaintMetrics.descent) / 2f, namePaint)

        // Draw Description text
        val descPaint = Paint().apply {
            color = 0xFF475569.toInt()
            textSize = 32f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        // The description is drawn as a single line, because drawText does not wrap text.
        canvas.drawText(achievementDesc, cx, 570f, descPaint)

        // Draw User Name
        if (userName.isNotEmpty()) {
            val userLabel = when (appLanguage) {
                "en" -> "Obtained by: "
                "pt" -> "Obtido por: "
                "de" -> "Erhalten von: "
                else -> "Obtenido por: "
            }
            val userNamePaint = Paint().apply {
                color = 0xFF1E293B.toInt()
                textSize = 38f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            canvas.drawText("$userLabel$userName", cx, 665f, userNamePaint)
        }

        // Draw streak
        if (streak > 0) {
            val streakLabel = when (appLanguage) {
                "en" -> "🔥 Streak: "
                "pt" -> "🔥 Sequência: "
                "de" -> "🔥 Lese-Serie: "
                else -> "🔥 Racha de lectura: "
            }
            val streakSuffix = when (appLanguage) {
                "en" -> " days"
                "pt" -> " dias"
                "de" -> " Tage"
                else -> " días"
            }
            val streakPaint = Paint().apply {
                color = 0xFFEA580C.toInt()
                textSize = 44f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            canvas.drawText("$streakLabel$streak$streakSuffix", cx, 755f, streakPaint)
        }

        // Draw footer branding with logo
        val footerPaint = Paint().apply {
            color = 0xFF888888.toInt()
            textSize = 26f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        // decodeResource returns null when it cannot decode the resource, and any exception also
        // maps to null. In both cases the logo is skipped while the footer text is still drawn.
        val logoBitmap: Bitmap? = try {
            val rawLogo = BitmapFactory.decodeResource(context.resources, R.drawable.logo)
            if (rawLogo != null) Bitmap.createScaledBitmap(rawLogo, 50, 50, true) else null
        } catch (e: Exception) {
            null
        }
        if (logoBitmap != null) {
            val logoPaint = Paint().apply {
                color = 0xFFFFFFFF.toInt()
                isAntiAlias = true
            }
            val logoCx = width / 2f
            // The logo's top edge is at 815, so its center is at 840. The white disc has radius
            // 29, which leaves a 4px ring around the 50px logo whose left edge is at cx−25 = 475.
            val logoCy = 815f + 25f
            canvas.drawCircle(logoCx, logoCy, 25f + 4f, logoPaint)
            canvas.drawBitmap(logoBitmap, logoCx - 25f, 815f, null)
        }
        // The footer text joins the localized app title and subtitle with a bullet and sits below
        // the logo at baseline 905.
        val footerText = "${Localization.get("app_title", appLanguage)} • ${Localization.get("app_subtitle", appLanguage)}"
        canvas.drawText(footerText, cx, 905f, footerPaint)

        // Share message names the position in which this achievement was unlocked
        val shareMessage = Localization.get(
            "share_achievement_text", 
            appLanguage, 
            getOrdinalWord(
                PreferencesManager(context).getAchievementUnlockOrder(repository).indexOf(achievementId).coerceAtLeast(0),
                appLanguage
            ), 
            achievementName
        )

        // In the message above, the position is the index of achievementId in the stored unlock
        // order. indexOf gives −1 when the id is absent, and coerceAtLeast(0) turns that into
        // index 0, the first ordinal word.
        saveAndShareImage(context, bitmap, shareMessage)
    }

    /**
     * Uses the same layout as the achievement card, but with a fixed blue medal, the reading
     * reference as the main line, and an always-present progress line. The share text is built
     * from the reading.
     */
    fun shareDailyReading(
        context: Context,
        reading: String,
        userName: String,
        streak: Int,
        progressPercent: Float,
        appLanguage: String
    ) {
        val width = 1000
        val height = 1000
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Draw background gradient
        val backgroundPaint = Paint().apply {
            shader = LinearGradient(
                0f, 0f, width.toFloat(), height.toFloat(),
                0xFFFFFFFF.toInt(), 0xFFE2E8F0.toInt(), Shader.TileMode.CLAMP
            )
            isAntiAlias = true
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

        // Draw border frame
        val borderPaint = Paint().apply {
            color = 0xFF64748B.toInt()
            alpha = 40
            strokeWidth = 10f
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        canvas.drawRoundRect(40f, 40f, width - 40f, height - 40f, 30f, 30f, borderPaint)

        // Draw custom medal circle with custom colors (light and dark blue)
        val cx = width / 2f
        // This medal sits 5px higher than the one on the achievement card, and every element below
        // it is placed with its own absolute y values.
        val cy = 215f
        val radius = 95f
        val medalPaint = Paint().apply {
            shader = LinearGradient(
                cx - radius, cy - radius, cx + radius, cy + radius,
                0xFF38BDF8.toInt(), 0xFF0284C7.toInt(), Shader.TileMode.CLAMP
            )
            isAntiAlias = true
        }
        canvas.drawCircle(cx, cy, radius, medalPaint)

        // Shine border around medal circle
        val shinePaint = Paint().apply {
            color = 0xFFFFFFFF.toInt()
            alpha = 80
            strokeWidth = 4f
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        canvas.drawCircle(cx, cy, radius, shinePaint)

        // Draw celebration Drawable
        val vectorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_celebration_reading)
        if (vectorDrawable != null) {
            // The icon is 135px, and the half size 67.5 is truncated by toInt(): left (432.5→432),
            // right (567.5→567).
            val dSize = 135
            val dLeft = (cx - dSize / 2f).toInt()
            val dTop = (cy - dSize / 2f).toInt()
            val dRight = (cx + dSize / 2f).toInt()
            val dBottom = (cy + dSize / 2f).toInt()
            vectorDrawable.setBounds(dLeft, dTop, dRight, dBottom)
            vectorDrawable.draw(canvas)
        } else {
            // Fallback text emoji if drawable fails
            val emojiPaint = Paint().apply {
                textSize = 100f
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            // Drawn only when the celebration drawable cannot be loaded.
            canvas.drawText("📖✨", cx, 250f, emojiPaint)
        }

        // Draw Heading "LECTURA BÍBLICA DIARIA COMPLETADA!"
        val headingText = when (appLanguage) {
            "en" -> "DAILY BIBLE READING COMPLETED!"
            "pt" -> "LEITURA BÍBLICA DIÁRIA CONCLUÍDA!"
            "de" -> "TÄGLICHE BIBELLESUNG ABGESCHLOSSEN!"
            else -> "¡LECTURA BÍBLICA DIARIA COMPLETADA!"
        }
        val headingPaint = Paint().apply {
            color = 0xFF0284C7.toInt()
            textSize = 34f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        canvas.drawText(headingText, cx, 375f, headingPaint)

        // Draw Reading text with semi-capsule behind it
        val readingPaint = Paint().apply {
            color = 0xFF0F172A.toInt()
            textSize = 72f
            typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        val textWidth = readingPaint.measureText(reading)
        val capsulePaint = Paint().apply {
            color = 0xFF0F172A.toInt()
            alpha = 15
            isAntiAlias = true
        }
        // The capsule spans y 392.5 to 517.5, 125px tall and centered on 455, the center the next
        // line uses for the baseline.
        canvas.drawRoundRect(RectF(cx - textWidth / 2f - 40f, 392.5f, cx + textWidth / 2f + 40f, 517.5f), 20f, 20f, capsulePaint)
        val readingPaintMetrics = readingPaint.fontMetrics
        // Uses the same centering as the achievement name: the baseline is shifted by half of
        // (ascent + descent) so the glyphs sit in the middle of the capsule.
        canvas.drawText(reading, cx, 455f - (readingPaintMetrics.ascent + readingPaintMetrics.descent) / 2f, readingPaint)

        // Draw User Name
        if (userName.isNotEmpty()) {
            val userLabel = when (appLanguage) {
                "en" -> "Reader: "
                "pt" -> "Leitor: "
                "de" -> "Leser: "
                else -> "Lector: "
            }
            val userNamePaint = Paint().apply {
                color = 0xFF1E293B.toInt()
                textSize = 38f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            canvas.drawText("$userLabel$userName", cx, 595f, userNamePaint)
        }

        // Progress text
        val progressLabel = when (appLanguage) {
            "en" -> "Plan Progress: %.1f%%"
            "pt" -> "Progresso do Plano: %.1f%%"
            "de" -> "Planfortschritt: %.1f%%"
            else -> "Progreso del Plan: %.1f%%"
        }
        val progressPaint = Paint().apply {
            color = 0xFF475569.toInt()
            textSize = 34f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        // String.format uses the device's default locale, not appLanguage, so 12.34 renders as
        // "12.3" or "12,3". The %% in the pattern produces a literal percent sign.
        canvas.drawText(String.format(progressLabel, progressPercent), cx, 675f, progressPaint)

        // Draw Streak
        if (streak > 0) {
            val streakLabel = when (appLanguage) {
                "en" -> "🔥 Streak: "
                "pt" -> "🔥 Sequência: "
                "de" -> "🔥 Lese-Serie: "
                else -> "🔥 Racha actual: "
            }
            val streakSuffix = when (appLanguage) {
                "en" -> " days"
                "pt" -> " dias"
                "de" -> " Tage"
                else -> " días"
            }
            val streakPaint = Paint().apply {
                color = 0xFFEA580C.toInt()
                textSize = 44f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            canvas.drawText("$streakLabel$streak$streakSuffix", cx, 765f, streakPaint)
        }

        // Draw footer branding with logo
        val footerPaint = Paint().apply {
            color = 0xFF888888.toInt()
            textSize = 26f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        val logoBitmap: Bitmap? = try {
            val rawLogo = BitmapFactory.decodeResource(context.resources, R.drawable.logo)
            if (rawLogo != null) Bitmap.createScaledBitmap(rawLogo, 50, 50, true) else null
        } catch (e: Exception) {
            null
        }
        if (logoBitmap != null) {
            val logoPaint = Paint().apply {
                color = 0xFFFFFFFF.toInt()
                isAntiAlias = true
            }
            val logoCx = width / 2f
            // The footer is shifted 10px lower than on the achievement card: logo top at 825, logo
            // center at 850, text baseline at 915.
            val logoCy = 825f + 25f
            canvas.drawCircle(logoCx, logoCy, 25f + 4f, logoPaint)
            canvas.drawBitmap(logoBitmap, logoCx - 25f, 825f, null)
        }
        val footerText = "${Localization.get("app_title", appLanguage)} • ${Localization.get("app_subtitle", appLanguage)}"
        canvas.drawText(footerText, cx, 915f, footerPaint)

        // The language for the message comes from the stored PreferencesManager setting rather
        // than the appLanguage parameter used for the card text. The two can differ.
        val shareMessage = Localization.get("share_text", PreferencesManager(context).language, reading)

        saveAndShareImage(context, bitmap, shareMessage)
    }

    /**
     * Writes the bitmap to cacheDir/images/share_image.png and opens a chooser with the image and
     * text. The file name is fixed, so each share overwrites the previous image. Any exception is
     * printed and shown to the user as a toast.
     */
    private fun saveAndShareImage(context: Context, bitmap: Bitmap, shareText: String) {
        try {
            val imagesFolder = File(context.cacheDir, "images")
            // mkdirs returns false when the folder already exists, and its result is not checked.
            imagesFolder.mkdirs()
            val fileName = "share_image.png"
            val file = File(imagesFolder, fileName)
            val fos = FileOutputStream(file)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            // The stream is closed before the URI is built, so the file is complete before another
            // app reads it.
            fos.close()

            // The authority must match a FileProvider declared for the app. getUriForFile throws
            // for files outside its configured paths, and that exception lands in the catch below.
            val contentUri = FileProvider.getUriForFile(context, "com.raldavio.fileprovider", file)
            if (contentUri != null) {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, contentUri)
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    // Putting the URI into ClipData, together with the read flag, lets the
                    // temporary read grant reach the app chosen from the chooser.
                    clipData = ClipData.newRawUri("", contentUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                val chooser = Intent.createChooser(shareIntent, "Share")
                // The chooser intent also carries the read flag, so the grant is kept when the
                // system forwards the share intent.
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(chooser)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The toast shows the exception message, which may be null and then appears as the
            // text "null".
            Toast.makeText(context, "Error sharing: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
