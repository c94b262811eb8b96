/*
 * Robolectric UI tests for the Ajustes tab of MainActivity, each starting from a plan seeded by
 * startedPlan. openSettings keeps the launched Activity so its shadow can answer content picks and
 * report permission requests, and tap scrolls the long settings list before clicking. The tests
 * cover the profile picture, name, version, theme and language choices, plan reset, the
 * notification switch and its permission, the time picker and rescheduling, the test
 * notifications, and export and import of the progress JSON, including a rejected file.
 */
package com.raldavio

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.NotificationReceiver
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Getter, so each read returns the alarms currently scheduled.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /**
     * The Activity is captured through onActivity so later shadow calls can read its started
     * activities and permission requests.
     */
    private fun openSettings(): Activity {
        lateinit var activity: Activity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        compose.onNodeWithText("Ajustes").performClick()
        return activity
    }

    /**
     * Requiring a click action picks the tappable element rather than a plain label with the same
     * text.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Scrolls the settings list (whose first item is taller than the screen) to [text] and taps it. */
    private fun tap(text: String) {
        // The first scroll brings the item into composition within the list, and the second
        // scrolls the clickable node itself fully into view before clicking.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNode(hasText(text) and hasClickAction()).performScrollTo()
        click(text)
    }

    /** Answers the GetContent request the last tap started with [uri]. */
    private fun pick(activity: Activity, uri: Uri) {
        // Fails unless the last tap launched a GET_CONTENT request for a result.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // Replies to that request with RESULT_OK and the uri as the result data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        // Compose's global snapshot applier is left bound to the first test's looper; apply by hand.
        Snapshot.sendApplyNotifications()
        compose.waitForIdle()
    }

    /**
     * The action of the intent saved in the alarm's PendingIntent.
     */
    private fun alarmAction(alarm: ScheduledAlarm) = shadowOf(alarm.operation).savedIntent.action

    @Test
    fun pickingAPictureStoresAndShowsIt() {
        startedPlan(LocalDate.now())
        val activity = openSettings()
        val png = File(app.cacheDir, "pic.png")
        // A real 4×4 PNG is written so the picked file can be decoded as an image.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        tap("Toca para cambiar imagen")
        pick(activity, Uri.fromFile(png))
        // A non-empty profile_picture.jpg in filesDir shows the pick was decoded and written.
        assertTrue(File(app.filesDir, "profile_picture.jpg").length() > 0)
        compose.onNodeWithContentDescription("Profile Picture").assertExists()
    }

    @Test
    fun nameVersionThemeAndLanguageChoicesTakeEffect() {
        val prefs = startedPlan(LocalDate.now())
        openSettings()
        // The seeded name is Ana; replacing the field's text updates the stored name at once,
        // without any save step.
        compose.onNode(hasSetTextAction() and hasText("Ana")).performTextReplacement("Bea")
        assertEquals("Bea", prefs.userName)
        // Each setting row is labelled with its current value, so tapping that label opens the
        // options and the second click picks one.
        tap("Reina-Valera 1960"); click("Nueva Versión Internacional")
        assertEquals("NVI", prefs.bibleVersion)
        tap("Sincronizar sistema"); click("Oscuro")
        assertEquals("dark", prefs.themeMode)
        tap("Español"); click("English")
        assertEquals("en", prefs.language)
        // After switching to English the screen's own labels are shown in English.
        compose.onNodeWithText("Settings").assertExists()
        compose.onNodeWithText("Plan Settings").assertExists()
    }

    @Test
    fun resetPlanReturnsToOnboardingWithThePlanCleared() {
        val prefs = startedPlan(LocalDate.now())
        prefs.setReadStatus(0, true)
        openSettings()
        // Resetting clears the start date and read flags and goes back to the onboarding screen.
        tap("Reiniciar Plan")
        compose.onNodeWithText("Configura tu Plan de Lectura").assertExists()
        assertFalse(prefs.hasStartDate())
        assertFalse(prefs.isRead(0))
    }

    @Test
    fun switchAsksForPermissionThenSchedulesBothAlarmsAndOffCancelsThem() {
        val prefs = startedPlan(LocalDate.now())
        val activity = openSettings()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Recordatorios Diarios"))
        // Without the notification permission, the switch only requests POST_NOTIFICATIONS and
        // leaves notifications off with no alarms.
        compose.onNode(isToggleable()).performClick()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertFalse(prefs.notificationsEnabled)
        assertTrue(alarms.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // After the grant, the same tap enables notifications and arms both alarms.
        compose.onNode(isToggleable()).performClick()
        assertTrue(prefs.notificationsEnabled)
        assertEquals(
            setOf(NotificationReceiver.ACTION_DAILY_REMINDER, NotificationReceiver.ACTION_STREAK_WARNING),
            alarms.map { alarmAction(it) }.toSet()
        )

        // Switching off disables notifications and cancels both alarms.
        compose.onNode(isToggleable()).performClick()
        assertFalse(prefs.notificationsEnabled)
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun timePickerStoresTheChosenTimeAndReschedules() {
        val prefs = startedPlan(LocalDate.now())
        prefs.notificationsEnabled = true
        openSettings()
        // The row shows the current reminder time, 08:00 here.
        tap("08:00")
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertTrue(shadowOf(dialog).is24HourView)
        // The chosen time is set on the dialog and confirmed with its positive button.
        dialog.updateTime(21, 45)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Snapshot.sendApplyNotifications() // as in pick()
        assertEquals(21 to 45, prefs.getNotificationHour() to prefs.getNotificationMinute())
        // Exactly one reminder alarm remains, re-armed at the new time in local time.
        val reminder = alarms.single { alarmAction(it) == NotificationReceiver.ACTION_DAILY_REMINDER }
        val at = Instant.ofEpochMilli(reminder.triggerAtMs).atZone(ZoneId.systemDefault()).toLocalTime()
        assertEquals(LocalTime.of(21, 45), at)
        compose.onNodeWithText("21:45").assertExists()
    }

    @Test
    fun testButtonsPostTheReminderAndTheStreakWarning() {
        startedPlan(LocalDate.now())
        // Granted up front so the test buttons can post their notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openSettings()
        tap("Probar Recordatorio")
        tap("Probar Alerta de Racha")
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Reads a posted notification's title, or null if none has that id.
        fun title(id: Int) = nm.getNotification(id)?.extras?.getString(Notification.EXTRA_TITLE)
        assertEquals("¡Hora de tu lectura bíblica! 📖", title(NotificationReceiver.NOTIFICATION_ID_REMINDER))
        assertEquals("🔥 ¡Mantén encendida tu racha! 🔥", title(NotificationReceiver.NOTIFICATION_ID_STREAK))
    }

    @Test
    fun exportSharesTheProgressJsonAndImportingItRestoresTheProgress() {
        val prefs = startedPlan(LocalDate.now().minusDays(5))
        (0..2).forEach { prefs.setReadStatus(it, true) }
        val activity = openSettings()
        tap("Exportar Progreso")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The export is shared as a content URI whose last path segment is the file name.
        assertEquals("content", uri.scheme)
        assertEquals("plan_lectura_progreso.json", uri.lastPathSegment)
        // Robolectric cannot open the provider's file descriptor, so the shared file is read directly.
        val file = File(app.cacheDir, "plan_lectura_progreso.json")
        // The shared file's text must equal a fresh export of the same progress.
        assertEquals(prefs.exportProgressJson(BiblePlanRepository(app)), file.readText())

        // Progress and name are changed after exporting, so the import has to restore both.
        prefs.setReadStatus(1, false)
        prefs.userName = "Otro"
        tap("Importar Progreso")
        pick(activity, Uri.fromFile(file))
        assertEquals("¡Progreso importado con éxito!", ShadowToast.getTextOfLatestToast())
        assertTrue((0..2).all { prefs.isRead(it) })
        assertEquals("Ana", prefs.userName)
    }

    @Test
    fun importingAFileThatIsNotABackupShowsTheInvalidMessageAndChangesNothing() {
        val prefs = startedPlan(LocalDate.now().minusDays(5))
        prefs.setReadStatus(0, true)
        val activity = openSettings()
        // A JSON object holding only a name and one completedDays entry; importing it must leave
        // reading 0 read, reading 7 unread and the name unchanged.
        val file = File(app.cacheDir, "other.json").apply { writeText("""{"username": "X", "completedDays": [7]}""") }
        tap("Importar Progreso")
        pick(activity, Uri.fromFile(file))
        assertEquals("Archivo de copia de seguridad no válido", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.isRead(0))
        assertFalse(prefs.isRead(7))
        assertEquals("Ana", prefs.userName)
    }

    @Test
    fun guideButtonOpensTheUserGuide() {
        startedPlan(LocalDate.now())
        openSettings()
        // The settings guide entry opens the guide on its welcome screen.
        tap("Guía de Usuario")
        compose.onNodeWithText("¡Bienvenido!").assertExists()
    }
}
