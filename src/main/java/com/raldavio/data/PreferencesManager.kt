/*
 * Persists a reading plan's settings and progress in one private SharedPreferences file and
 * derives reading statistics from it. Read flags are stored per plan day index and matched against
 * the list from BiblePlanRepository.getPassagesOnlyPlan(), whose position is the day index.
 * Counts, book-group achievements and the export all walk that list. A daily streak is kept as a
 * last-interaction date plus a counter, updated by recordInteraction and read back by getStreak.
 * Achievements are recomputed from the read flags on each call, and their first-seen order is the
 * only achievement data stored.
 */
package com.raldavio.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.temporal.ChronoUnit

class PreferencesManager(context: Context) {
    /**
     * All keys below share this one file, so resetPlan's clear() and importProgressJson both act
     * on settings as well as progress.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("bible_reading_prefs", Context.MODE_PRIVATE)

    /**
     * Returns null both when no date is stored and when the stored text is not an ISO date, so
     * hasStartDate can be true while this is null.
     */
    fun getStartDate(): LocalDate? {
        val dateStr = prefs.getString("plan_start_date", null) ?: return null
        return try {
            LocalDate.parse(dateStr)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Stored as ISO text from LocalDate.toString, the form getStartDate parses back.
     */
    fun setStartDate(date: LocalDate) {
        prefs.edit().putString("plan_start_date", date.toString()).apply()
    }

    fun hasStartDate(): Boolean {
        return prefs.contains("plan_start_date")
    }

    fun clearStartDate() {
        prefs.edit().remove("plan_start_date").apply()
    }

    var userName: String
        get() = prefs.getString("plan_username", "") ?: ""
        set(name) = prefs.edit().putString("plan_username", name).apply()

    var language: String
        get() = prefs.getString("app_language", "es") ?: "es"
        set(lang) = prefs.edit().putString("app_language", lang).apply()

    var bibleVersion: String
        get() {
            val v = prefs.getString("selected_bible_version", "RVR1960") ?: "RVR1960"
            // A stored "LUT1984" is read back as "DELUT"; the stored value itself stays as it is
            // until the setter runs.
            return if (v == "LUT1984") "DELUT" else v
        }
        set(version) = prefs.edit().putString("selected_bible_version", version).apply()

    var themeMode: String
        get() = prefs.getString("app_theme_mode", "system") ?: "system"
        set(mode) = prefs.edit().putString("app_theme_mode", mode).apply()

    var useSundaysFree: Boolean
        get() = prefs.getBoolean("plan_use_sundays_free", true)
        set(value) = prefs.edit().putBoolean("plan_use_sundays_free", value).apply()

    var notificationsEnabled: Boolean
        get() = prefs.getBoolean("plan_notifications_enabled", false)
        set(enabled) = prefs.edit().putBoolean("plan_notifications_enabled", enabled).apply()

    /**
     * Defaults to hour 8 and minute 0 until setNotificationTime writes both fields in one edit.
     */
    fun getNotificationHour(): Int = prefs.getInt("plan_notification_hour", 8)

    fun getNotificationMinute(): Int = prefs.getInt("plan_notification_minute", 0)

    fun setNotificationTime(hour: Int, minute: Int) {
        prefs.edit().putInt("plan_notification_hour", hour).putInt("plan_notification_minute", minute).apply()
    }

    fun hasSeenGuide(): Boolean {
        return prefs.getBoolean("has_seen_guide", false)
    }

    fun setSeenGuide(seen: Boolean) {
        prefs.edit().putBoolean("has_seen_guide", seen).apply()
    }

    /** Records that the first-run setup has been seen; the guide's seen flag is that record. */
    fun markConfigured() = setSeenGuide(true)

    /**
     * One boolean key per day index, so day 12 is stored as read_status_day_12; nothing here
     * limits the index to the plan's size.
     */
    fun setReadStatus(dayIndex: Int, isRead: Boolean) {
        prefs.edit().putBoolean("read_status_day_$dayIndex", isRead).apply()
    }

    fun isRead(dayIndex: Int): Boolean {
        return prefs.getBoolean("read_status_day_$dayIndex", false)
    }

    /**
     * clear() removes every key in this file, including name, language, theme and notification
     * settings, not only plan progress.
     */
    fun resetPlan() {
        prefs.edit().clear().apply()
    }

    /**
     * Only indices 0 until the plan size are counted, so flags stored for higher indices, such as
     * ones imported from a longer plan, are ignored.
     */
    fun getCompletedCount(repository: BiblePlanRepository): Int {
        var count = 0
        val total = repository.getPassagesOnlyPlan().size
        for (i in 0 until total) {
            if (isRead(i)) count++
        }
        return count
    }

    /**
     * Returns the stored counter only if the last interaction was today or yesterday. After a
     * longer gap, or with a missing or unparsable date, it reports 0 without rewriting the
     * counter, which recordInteraction resets on the next visit.
     */
    fun getStreak(repository: BiblePlanRepository): Int {
        val lastInteractionStr = prefs.getString("last_interaction_date", null) ?: return 0
        val streak = prefs.getInt("interaction_streak", 0)
        try {
            val lastDate = LocalDate.parse(lastInteractionStr)
            val today = LocalDate.now()
            val daysSince = ChronoUnit.DAYS.between(lastDate, today)
            if (daysSince == 0L || daysSince == 1L) {
                return streak
            }
        } catch (e: Exception) {
            // ignore
        }
        return 0
    }

    /**
     * Does nothing until a start date exists. With a last interaction yesterday and a streak of 4,
     * the streak becomes 5. If it was two or more days ago, the streak restarts at 1. The same
     * day, or a stored date after today, leaves both values untouched.
     */
    fun recordInteraction() {
        if (!hasStartDate()) return

        val today = LocalDate.now().toString()
        val lastStr = prefs.getString("last_interaction_date", null)
        var streak = prefs.getInt("interaction_streak", 0)

        // The first recorded interaction starts the streak at 1.
        if (lastStr == null) {
            prefs.edit().putString("last_interaction_date", today).putInt("interaction_streak", 1).apply()
            return
        }
        try {
            val lastDate = LocalDate.parse(lastStr)
            val todayDate = LocalDate.now()
            val daysSince = ChronoUnit.DAYS.between(lastDate, todayDate)
            if (daysSince == 1L) {
                streak++
                prefs.edit().putString("last_interaction_date", today).putInt("interaction_streak", streak).apply()
            } else if (daysSince > 1L) {
                prefs.edit().putString("last_interaction_date", today).putInt("interaction_streak", 1).apply()
            }
        } catch (e: Exception) {
            // An unparsable stored date is treated like a broken streak and overwritten with
            // today.
            prefs.edit().putString("last_interaction_date", today).putInt("interaction_streak", 1).apply()
        }
    }

    /**
     * A group counts only when every listed book has at least one passage in the plan and all of
     * those passages are read; an empty plan yields no achievements. Ids are appended in the fixed
     * order below, which getAchievementUnlockOrder uses for newly completed ids.
     */
    fun getCompletedAchievements(repository: BiblePlanRepository): List<String> {
        val completed = mutableListOf<String>()
        val allPassages = repository.getPassagesOnlyPlan()
        if (allPassages.isEmpty()) return completed

        // 1. Pentateuco
        val pentateucoBooks = listOf("Génesis", "Éxodo", "Levítico", "Números", "Deuteronomio")
        if (areBooksCompleted(pentateucoBooks, repository)) {
            completed.add("pentateuco")
        }

        // 2. Libros Históricos
        val historicosBooks = listOf("Josué", "Jueces", "Rut", "1 Samuel", "2 Samuel", "1 Reyes", "2 Reyes", "1 Crónicas", "2 Crónicas", "Esdras", "Nehemías", "Ester")
        if (areBooksCompleted(historicosBooks, repository)) {
            completed.add("historicos")
        }

        // 3. Libros Poéticos
        val poeticosBooks = listOf("Job", "Salmo", "Proverbios", "Eclesiastés", "Cantares")
        if (areBooksCompleted(poeticosBooks, repository)) {
            completed.add("poeticos")
        }

        // 4. Profetas Mayores
        val profetasMayoresBooks = listOf("Isaías", "Jeremías", "Lamentaciones", "Ezequiel", "Daniel")
        if (areBooksCompleted(profetasMayoresBooks, repository)) {
            completed.add("profetas_mayores")
        }

        // 5. Profetas Menores
        val profetasMenoresBooks = listOf("Oseas", "Joel", "Amós", "Abdías", "Jonás", "Miqueas", "Nahúm", "Habacuc", "Sofonías", "Hageo", "Zacarías", "Malaquías")
        if (areBooksCompleted(profetasMenoresBooks, repository)) {
            completed.add("profetas_menores")
        }

        // 6. Evangelios
        val evangeliosBooks = listOf("Mateo", "Marcos", "Lucas", "Juan")
        if (areBooksCompleted(evangeliosBooks, repository)) {
            completed.add("evangelios")
        }

        // 7. Historia del N.T.
        if (isBookCompleted("Hechos", repository)) {
            completed.add("historia_nt")
        }

        // 8. Cartas Paulinas
        val cartasPaulinasBooks = listOf("Romanos", "1 Corintios", "2 Corintios", "Gálatas", "Efesios", "Filipenses", "Colosenses", "1 Tesalonicenses", "2 Tesalonicenses", "1 Timoteo", "2 Timoteo", "Tito", "Filemón")
        if (areBooksCompleted(cartasPaulinasBooks, repository)) {
            completed.add("cartas_paulinas")
        }

        // 9. Cartas Generales
        val cartasGeneralesBooks = listOf("Hebreos", "Santiago", "1 Pedro", "2 Pedro", "1 Juan", "2 Juan", "3 Juan", "Judas")
        if (areBooksCompleted(cartasGeneralesBooks, repository)) {
            completed.add("cartas_generales")
        }

        // 10. Profecía
        if (isBookCompleted("Apocalipsis", repository)) {
            completed.add("profecias")
        }

        // 11. Toda la Escritura
        if (getCompletedCount(repository) == allPassages.size) {
            // Reached when the read count over the plan's indices equals the plan size,
            // independent of any book list.
            completed.add("toda_escritura")
        }

        return completed
    }

    /**
     * Keeps the stored order, drops ids that are no longer completed, appends newly completed ids
     * in getCompletedAchievements order, then writes the result back. Example: with stored
     * [evangelios, pentateuco] and pentateuco and historicos completed now, the result is
     * [pentateuco, historicos]. Because this call writes, it changes what
     * checkAndUnlockAchievements treats as known.
     */
    fun getAchievementUnlockOrder(repository: BiblePlanRepository): List<String> {
        val orderStr = prefs.getString("achievement_unlock_order", null)
        val completed = getCompletedAchievements(repository)
        
        val resultOrder = mutableListOf<String>()
        
        if (orderStr != null) {
            try {
                val jsonArray = JSONArray(orderStr)
                for (i in 0 until jsonArray.length()) {
                    val id = jsonArray.getString(i)
                    if (completed.contains(id)) {
                        resultOrder.add(id)
                    }
                }
            } catch (e: Exception) {
                // A malformed stored value is logged and treated as empty, so the order is rebuilt
                // purely from completion order.
                e.printStackTrace()
            }
        }
        
        for (id in completed) {
            if (!resultOrder.contains(id)) {
                resultOrder.add(id)
            }
        }
        
        try {
            val jsonArray = JSONArray(resultOrder)
            prefs.edit().putString("achievement_unlock_order", jsonArray.toString()).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return resultOrder
    }

    /**
     * The id of the last achievement completed since the stored unlock order was last written, else
     * null. The whole plan is checked last, so it wins over the book group its final reading ends.
     */
    fun checkAndUnlockAchievements(repository: BiblePlanRepository): String? {
        // The known ids must be read before getAchievementUnlockOrder runs, since that call
        // overwrites this key.
        val known = JSONArray(prefs.getString("achievement_unlock_order", null) ?: "[]")
        val knownIds = (0 until known.length()).map { known.getString(it) }
        return getAchievementUnlockOrder(repository).lastOrNull { it !in knownIds }
    }

    /**
     * Matches passages by description prefix, so the name must match how the repository's
     * descriptions begin. With 3 matching passages and 2 of them read, it returns false; with no
     * matching passage, it also returns false.
     */
    private fun isBookCompleted(bookPrefix: String, repository: BiblePlanRepository): Boolean {
        val allPassages = repository.getPassagesOnlyPlan()
        var totalForBook = 0
        var readForBook = 0
        allPassages.forEachIndexed { index, desc ->
            if (desc.startsWith(bookPrefix)) {
                totalForBook++
                if (isRead(index)) {
                    readForBook++
                }
            }
        }
        return totalForBook > 0 && readForBook == totalForBook
    }

    /**
     * Stops at the first incomplete book, so one book without passages in the plan blocks the
     * whole group.
     */
    private fun areBooksCompleted(booksList: List<String>, repository: BiblePlanRepository): Boolean {
        for (book in booksList) {
            if (!isBookCompleted(book, repository)) {
                return false
            }
        }
        return true
    }

    /**
     * Builds the JSON text with a string template rather than JSONObject, and escapes backslashes
     * and double quotes in the username. completedDays lists the read indices, so reading days 0,
     * 1 and 5 gives [0,1,5]. A missing start date is exported as an empty string.
     */
    fun exportProgressJson(repository: BiblePlanRepository): String {
        val completedDays = (0 until repository.getPassagesOnlyPlan().size)
            .filter { isRead(it) }
            .joinToString(",")

        val escapedUsername = userName.replace("\\", "\\\\").replace("\"", "\\\"")
        val sDate = getStartDate()?.toString() ?: ""

        return """
        {
          "app": "MeAlegroEnTuPalabra",
          "version": 1,
          "username": "$escapedUsername",
          "startDate": "$sDate",
          "useSundaysFree": $useSundaysFree,
          "bibleVersion": "$bibleVersion",
          "language": "$language",
          "completedDays": [$completedDays]
        }
        """.trimIndent()
    }

    /**
     * Rejects input whose app field differs, then stages every change on one editor. Any parse
     * error, such as a non-integer in completedDays, throws before apply, so nothing is written
     * and false is returned.
     */
    fun importProgressJson(jsonStr: String): Boolean {
        return try {
            val json = JSONObject(jsonStr)
            if (json.optString("app") != "MeAlegroEnTuPalabra") return false

            val username = json.optString("username", "")
            val startDate = json.optString("startDate", "")
            val uSunday = json.optBoolean("useSundaysFree", true)
            val version = json.optString("bibleVersion", "RVR1960")
            val lang = json.optString("language", "es")

            val editor = prefs.edit()

            // Clear existing read status keys
            val keysToRemove = prefs.all.keys.filter { it.startsWith("read_status_day_") }
            // Old read flags are removed so that days not in the imported list end up unread.
            keysToRemove.forEach { editor.remove(it) }

            // Restore settings
            if (username.isNotEmpty()) editor.putString("plan_username", username)
            // An empty start date, like an empty username, keeps the current stored value instead
            // of erasing it.
            if (startDate.isNotEmpty()) editor.putString("plan_start_date", startDate)
            // Missing fields fall back to the same defaults the getters use.
            editor.putBoolean("plan_use_sundays_free", uSunday)
            editor.putString("selected_bible_version", version)
            editor.putString("app_language", lang)

            // Restore completed days
            val daysArray = json.optJSONArray("completedDays")
            if (daysArray != null) {
                for (i in 0 until daysArray.length()) {
                    val dayIdx = daysArray.getInt(i)
                    editor.putBoolean("read_status_day_$dayIdx", true)
                }
            }

            // Theme, notification, streak and achievement-order keys are left as they were.
            editor.apply()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}

/**
 * Display data for the ids that getCompletedAchievements produces, in the same order. The
 * completion check uses its own book lists rather than these, and toda_escritura has no books
 * because it is judged by the read count.
 */
val BIBLE_ACHIEVEMENTS = listOf(
    BibleAchievement("pentateuco", "Pentateuco", "Génesis a Deuteronomio", "🪙", listOf("Génesis", "Éxodo", "Levítico", "Números", "Deuteronomio")),
    BibleAchievement("historicos", "Libros Históricos", "Josué a Ester", "🥉", listOf("Josué", "Jueces", "Rut", "1 Samuel", "2 Samuel", "1 Reyes", "2 Reyes", "1 Crónicas", "2 Crónicas", "Esdras", "Nehemías", "Ester")),
    BibleAchievement("poeticos", "Libros Poéticos", "Job a Cantares", "🥈", listOf("Job", "Salmo", "Proverbios", "Eclesiastés", "Cantares")),
    BibleAchievement("profetas_mayores", "Profetas Mayores", "Isaías a Daniel", "🥇", listOf("Isaías", "Jeremías", "Lamentaciones", "Ezequiel", "Daniel")),
    BibleAchievement("profetas_menores", "Profetas Menores", "Oseas a Malaquías", "💍", listOf("Oseas", "Joel", "Amós", "Abdías", "Jonás", "Miqueas", "Nahúm", "Habacuc", "Sofonías", "Hageo", "Zacarías", "Malaquías")),
    BibleAchievement("evangelios", "Evangelios", "Mateo, Marcos, Lucas y Juan", "🔴", listOf("Mateo", "Marcos", "Lucas", "Juan")),
    BibleAchievement("historia_nt", "Historia del N.T.", "Hechos de los Apóstoles", "🔵", listOf("Hechos")),
    BibleAchievement("cartas_paulinas", "Cartas Paulinas", "Romanos a Filemón (13 cartas)", "🟢", listOf("Romanos", "1 Corintios", "2 Corintios", "Gálatas", "Efesios", "Filipenses", "Colosenses", "1 Tesalonicenses", "2 Tesalonicenses", "1 Timoteo", "2 Timoteo", "Tito", "Filemón")),
    BibleAchievement("cartas_generales", "Cartas Generales", "Hebreos a Judas (8 cartas)", "💠", listOf("Hebreos", "Santiago", "1 Pedro", "2 Pedro", "1 Juan", "2 Juan", "3 Juan", "Judas")),
    BibleAchievement("profecias", "Profecía (N.T.)", "El libro de Apocalipsis", "🟣", listOf("Apocalipsis")),
    BibleAchievement("toda_escritura", "Toda la Escritura", "Completar la Biblia completa", "💎", emptyList())
)
