/*
 * Builds the settings screen as a LazyColumn of four cards, keeping their shared state here as
 * remembered values and passing it down along with prefs, context and activity-result launchers.
 * The image picker copies the chosen file into internal storage and bumps a counter so the screen
 * recomposes. The JSON picker reads the whole file and passes it to prefs.importProgressJson,
 * recreating the activity on success. The permission result and the time picker each write prefs,
 * update local state and reschedule alarms through NotificationReceiver, and bibleVersionsFor
 * supplies the version list for the current language.
 */
package com.raldavio.ui.screens

import android.app.TimePickerDialog
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.Localization
import com.raldavio.data.NotificationReceiver
import com.raldavio.data.PreferencesManager
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Every user-facing text here picks its wording from appLanguage: "en", "pt" and "de" get their
 * own strings, and any other code falls through to Spanish.
 */
@Composable
fun SettingsScreen(
    repository: BiblePlanRepository,
    prefs: PreferencesManager,
    onResetPlan: () -> Unit,
    appLanguage: String,
    onLanguageChange: (String) -> Unit,
    appThemeMode: String,
    onThemeModeChange: (String) -> Unit
) {
    // Passed to the profile card as well, so both this screen and that card share the same
    // counter.
    val updateTrigger = remember { mutableIntStateOf(0) }
    // Reading the trigger here recomposes the screen after the profile picture changes
    updateTrigger.intValue
    val showGuideDialog = remember { mutableStateOf(false) }
    // Read from prefs on every recomposition, not remembered, and it falls back to today when no
    // start date is stored.
    val startDate = prefs.getStartDate() ?: LocalDate.now()
    val useSundaysFree = prefs.useSundaysFree

    val context = LocalContext.current
    // These three states are seeded once from prefs, so every handler below writes both prefs and
    // state; writing prefs alone would not redraw the screen.
    val notificationsEnabled = remember { mutableStateOf(prefs.notificationsEnabled) }
    val notificationHour = remember { mutableStateOf(prefs.getNotificationHour()) }
    val notificationMinute = remember { mutableStateOf(prefs.getNotificationMinute()) }

    // This launcher is handed to the notification card; whatever it reports decides the stored
    // flag, so a denial also turns a previously enabled setting off.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            if (isGranted) {
                // The stored flag and the UI state change together, so the switch never disagrees
                // with what is persisted.
                prefs.notificationsEnabled = true
                notificationsEnabled.value = true
                // Alarms are scheduled only after permission is granted, not when the toggle is
                // first flipped.
                NotificationReceiver.scheduleAlarms(context)
            } else {
                prefs.notificationsEnabled = false
                notificationsEnabled.value = false
                Toast.makeText(
                    context,
                    if (appLanguage == "en") "Notification permission denied" else if (appLanguage == "pt") "Permissão de notificação negada" else if (appLanguage == "de") "Benachrichtigungsberechtigung verweigert" else "Permiso de notificaciones denegado",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    )

    // Opens a 24-hour TimePickerDialog (the final true) preset to the current state; confirming
    // saves the time, refreshes state and reschedules so the new time takes effect.
    val showTimePicker = {
        TimePickerDialog(
            context,
            { _, hourOfDay, minute ->
                prefs.setNotificationTime(hourOfDay, minute)
                notificationHour.value = hourOfDay
                notificationMinute.value = minute
                NotificationReceiver.scheduleAlarms(context)
            },
            notificationHour.value,
            notificationMinute.value,
            true
        ).show()
    }

    // Seeded once from prefs and handed to the profile card as userNameInput.
    val userName = remember { mutableStateOf(prefs.userName) }

    // ── Image Picker ──
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // The try covers both the stream read and the file write, so any I/O failure ends in
            // the catch below.
            try {
                // openInputStream can return null, in which case the block is skipped and no file
                // is written.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    val file = File(context.filesDir, "profile_picture.jpg")
                    file.outputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                // The file path never changes, so bumping the counter is what makes the screen
                // recompose after a new picture is written.
                updateTrigger.intValue++
                Toast.makeText(
                    context,
                    if (appLanguage == "en") "Profile picture updated!" else if (appLanguage == "pt") "Imagem de perfil atualizada!" else if (appLanguage == "de") "Profilbild aktualisiert!" else "¡Imagen de perfil actualizada!",
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                // On failure the counter is not bumped, so the screen keeps its current picture
                // and only the error toast appears.
                e.printStackTrace()
                Toast.makeText(context, if (appLanguage == "en") "Error loading the image" else if (appLanguage == "pt") "Erro ao carregar a imagem" else if (appLanguage == "de") "Fehler beim Laden des Bildes" else "Error al cargar la imagen", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── JSON Restore Picker ──
    val jsonImportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            try {
                // Reads the entire file as one string; it stays null when the provider returns no
                // stream, and then nothing is imported and no toast is shown.
                val jsonString = context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    inputStream.bufferedReader().use { reader -> reader.readText() }
                }
                if (jsonString != null) {
                    // importProgressJson reports success as a Boolean; only true leads to the
                    // recreate below.
                    val success = prefs.importProgressJson(jsonString)
                    if (success) {
                        Toast.makeText(
                            context,
                            if (appLanguage == "en") "Progress imported successfully!" else if (appLanguage == "pt") "Progresso importado com sucesso!" else if (appLanguage == "de") "Fortschritt erfolgreich importiert!" else "¡Progreso importado con éxito!",
                            Toast.LENGTH_LONG
                        ).show()
                        // recreate() rebuilds the activity so every screen reads the restored data
                        // instead of the state remembered here; if the context is not a
                        // ComponentActivity, only the toast appears.
                        if (context is ComponentActivity) {
                            context.recreate()
                        }
                    } else {
                        Toast.makeText(
                            context,
                            if (appLanguage == "en") "Invalid backup file" else if (appLanguage == "pt") "Arquivo de backup inválido" else if (appLanguage == "de") "Ungültige Sicherungsdatei" else "Archivo de copia de seguridad no válido",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, if (appLanguage == "en") "Error importing the file" else if (appLanguage == "pt") "Erro ao importar o arquivo" else if (appLanguage == "de") "Fehler beim Importieren der Datei" else "Error al importar el archivo", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Open or closed flags for the language, Bible version and theme menus, each owned here and
    // toggled by the profile card.
    val langExpanded = remember { mutableStateOf(false) }
    val versionExpanded = remember { mutableStateOf(false) }
    val themeExpanded = remember { mutableStateOf(false) }

    // The codes are the same strings tested throughout this file, and the labels are written in
    // their own language.
    val languages = listOf("es" to "Español", "en" to "English", "pt" to "Português", "de" to "Deutsch")
    // Recomputed when appLanguage changes, so the version menu always matches the interface
    // language.
    val bibleVersions = bibleVersionsFor(appLanguage)
    // The keys light, dark and system are what onThemeModeChange receives, and only the labels are
    // localized.
    val themes = listOf(
        "light" to Localization.get("theme_light", appLanguage),
        "dark" to Localization.get("theme_dark", appLanguage),
        "system" to Localization.get("theme_system", appLanguage)
    )

    // English puts the month name first, German uses a day followed by a period, and every other
    // code uses the Spanish-style pattern with a literal "de"; Portuguese shares that pattern but
    // takes its month names from the pt-PT locale.
    val formattedStartDate = startDate.format(
        DateTimeFormatter.ofPattern(
            if (appLanguage == "en") "MMMM d, yyyy" else if (appLanguage == "de") "d. MMMM yyyy" else "d 'de' MMMM 'de' yyyy",
            when (appLanguage) {
                "pt" -> Locale("pt", "PT")
                "en" -> Locale.US
                "de" -> Locale.GERMANY
                else -> Locale("es", "ES")
            }
        )
    )

    // ── Main Screen ──
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(bottom = 24.dp)

) {

    // SettingsCardItem is called with the profile, language, version, theme and reset parameters,
    // and invoke() is then called on what it returns.
    item {

    // ── SECTION: Profile ──
                with(SettingsCardItem(
                    appLanguage = appLanguage,
                    formattedStartDate = formattedStartDate,
                    useSundaysFree = useSundaysFree,
                    updateTrigger = updateTrigger,
                    context = context,
                    imagePickerLauncher = imagePickerLauncher,
                    userNameInput = userName,
                    prefs = prefs,
                    langExpanded = langExpanded,
                    languages = languages,
                    onLanguageChange = onLanguageChange,
                    versionExpanded = versionExpanded,
                    bibleVersions = bibleVersions,
                    themeExpanded = themeExpanded,
                    themes = themes,
                    appThemeMode = appThemeMode,
                    onThemeModeChange = onThemeModeChange,
                    onResetPlan = onResetPlan
                )) { invoke() }
            }

    item {
                // The same name is called here with the notification parameters, including the
                // launcher and time picker built above.
                SettingsCardItem(
                    appLanguage = appLanguage,
                    notificationsEnabled = notificationsEnabled,
                    context = context,
                    prefs = prefs,
                    permissionLauncher = permissionLauncher,
                    showTimePicker = showTimePicker,
                    notificationHour = notificationHour,
                    notificationMinute = notificationMinute,
                    repository = repository
                )
            }

    item {
                // The backup card receives jsonImportLauncher, so a restore it starts ends in the
                // import handler above.
                BackupSection(
                    appLanguage = appLanguage,
                    prefs = prefs,
                    repository = repository,
                    context = context,
                    jsonImportLauncher = jsonImportLauncher
                )
            }

    // The guide card gets showGuideDialog so it can set it to true and open the dialog drawn
    // below.
    item {

    // ── SECTION: User Guide ──
                GuideSection(
                    appLanguage = appLanguage,
                    showGuideDialog = showGuideDialog,
                    context = context
                )
            }
        }

        // ═══════════════════════════════════════════
        // USER GUIDE DIALOG (first-run style)
        // ═══════════════════════════════════════════
        if (showGuideDialog.value) {
            // Drawn only while the flag is true, and dismissing resets it; isFirstRun is always
            // true on this screen.
            UserGuideDialog(appLanguage, isFirstRun = true, onDismiss = { showGuideDialog.value = false })
        }
}

/**
 * Maps a language code to a list of version-code and display-name pairs: nine entries each for
 * "es" and "en", five each for "pt" and "de". Any other code falls back to a single Reina-Valera
 * 1960 entry.
 */
internal fun bibleVersionsFor(appLanguage: String): List<Pair<String, String>> = when (appLanguage) {
    "pt" -> listOf(
        "ARA" to "Almeida Revista e Atualizada",
        "NVI-PT" to "Nova Versão Internacional",
        "ARC" to "Almeida Revista e Corrigida",
        "NVT" to "Nova Versão Transformadora",
        "OL" to "O Livro"
    )
    "es" -> listOf(
        "RVR1960" to "Reina-Valera 1960",
        "NVI" to "Nueva Versión Internacional",
        "NTV" to "Nueva Traducción Viviente",
        "NBLA" to "Nueva Biblia de las Américas",
        "DHH" to "Dios Habla Hoy",
        "TLA" to "Traducción en Lenguaje Actual",
        "PDT" to "Palabra de Dios para Todos",
        "RVR1995" to "Reina-Valera 1995",
        "RVA" to "Reina-Valera Antigua"
    )
    "en" -> listOf(
        "KJV" to "King James Version",
        "ESV" to "English Standard Version",
        "NIV" to "New International Version",
        "NASB" to "New American Standard Bible",
        "NKJV" to "New King James Version",
        "NLT" to "New Living Translation",
        "AMP" to "Amplified Bible",
        "CSB" to "Christian Standard Bible",
        "MSG" to "The Message"
    )
    "de" -> listOf(
        "DELUT" to "Lutherbibel 1912",
        "SCH2000" to "Schlachter 2000",
        "LUTH1545" to "Luther Bibel 1545",
        "HOF" to "Hoffnung für Alle",
        "NGU-DE" to "Neue Genfer Übersetzung"
    )
    else -> listOf("RVR1960" to "Reina-Valera 1960")
}
