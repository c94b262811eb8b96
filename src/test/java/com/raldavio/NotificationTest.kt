/*
 * Tests NotificationReceiver's two alarms and notifications under Robolectric. Plans start
 * todayIndex days ago so today's reading is a known index, and notifications are enabled up front.
 * Alarm and notification state is read through the AlarmManager and NotificationManager shadows,
 * and setStreak writes the streak keys straight into the preferences file to simulate earlier
 * days. The tests cover arming on launch, rescheduling, cancelling, boot, reminder content with
 * its mark-read action, the streak warning conditions and the streak update on resume.
 */
package com.raldavio

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.NotificationReceiver
import com.raldavio.data.PreferencesManager
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Getters rather than stored values, so each access reads the current shadow state.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val repo by lazy { BiblePlanRepository(app) }
    /**
     * With one reading per day, a plan started five days ago has index 5 as today's reading.
     */
    private val todayIndex = 5

    private fun enabledPlan(): PreferencesManager =
        startedPlan(LocalDate.now().minusDays(todayIndex.toLong())).apply { notificationsEnabled = true }

    /**
     * Calls onReceive directly with a bare action, skipping broadcast delivery.
     */
    private fun receive(action: String) = NotificationReceiver().onReceive(app, Intent(action))

    /** Trigger time by alarm action. */
    private fun scheduled(): Map<String?, Long> =
        alarms.scheduledAlarms.associate { shadowOf(it.operation).savedIntent.action to it.triggerAtTime }

    /**
     * Next occurrence of hour:minute in epoch millis: today if still ahead, else tomorrow; for
     * example at 21:00, asking for 20:00 gives tomorrow at 20:00.
     */
    private fun nextAt(hour: Int, minute: Int): Long {
        var at = LocalDate.now().atTime(hour, minute)
        if (at.isBefore(LocalDateTime.now())) at = at.plusDays(1)
        return at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    /**
     * Bypasses PreferencesManager and writes the streak keys directly, using commit so they are on
     * disk before the next step reads them.
     */
    private fun setStreak(lastInteraction: LocalDate, streak: Int) {
        app.getSharedPreferences("bible_reading_prefs", Context.MODE_PRIVATE).edit()
            .putString("last_interaction_date", lastInteraction.toString())
            .putInt("interaction_streak", streak).commit()
    }

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun launchArmsBothAlarmsAndDisablingCancelsThem() {
        val prefs = enabledPlan()
        // With 00:00 set, the reminder is expected at tomorrow's midnight, while the streak
        // warning always expects the next 20:00.
        prefs.setNotificationTime(0, 0)
        ActivityScenario.launch(MainActivity::class.java)
        val tomorrowMidnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(
            mapOf(NotificationReceiver.ACTION_DAILY_REMINDER to tomorrowMidnight, NotificationReceiver.ACTION_STREAK_WARNING to nextAt(20, 0)),
            scheduled()
        )

        prefs.setNotificationTime(23, 59)
        // Rescheduling replaces the reminder's trigger time instead of adding an alarm, so there
        // are still exactly two.
        NotificationReceiver.scheduleAlarms(app)
        assertEquals(nextAt(23, 59), scheduled()[NotificationReceiver.ACTION_DAILY_REMINDER])
        assertEquals(2, alarms.scheduledAlarms.size)

        // Once disabled, scheduleAlarms cancels both alarms rather than arming them.
        prefs.notificationsEnabled = false
        NotificationReceiver.scheduleAlarms(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun reminderNamesTodaysPassageAndItsMarkReadActionMarksItRead() {
        val prefs = enabledPlan()
        receive(NotificationReceiver.ACTION_DAILY_REMINDER)
        val reminder = notifications.getNotification(NotificationReceiver.NOTIFICATION_ID_REMINDER)
        assertTrue(reminder.text().contains(repo.getPassagesOnlyPlan()[todayIndex]))
        // The action is found by its Spanish title; single fails if there is none or more than
        // one.
        val markRead = reminder.actions.single { it.title == "Marcar como Leído" }

        markRead.actionIntent.send()
        // The PendingIntent is delivered on the main looper, so it is idled before the read flag
        // and toast are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.isRead(todayIndex))
        assertEquals("¡Lectura del día marcada como leída!", ShadowToast.getTextOfLatestToast())
        assertNull(notifications.getNotification(NotificationReceiver.NOTIFICATION_ID_REMINDER))

        // With today already read, a second reminder posts nothing at all.
        receive(NotificationReceiver.ACTION_DAILY_REMINDER)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun streakWarningOnlyWhenTodayIsUnreadAndTheStreakIsAboveZero() {
        val prefs = enabledPlan()
        // A fresh plan has no streak, so no warning is posted.
        receive(NotificationReceiver.ACTION_STREAK_WARNING)
        assertTrue(notifications.allNotifications.isEmpty())

        // A streak of 3 ending yesterday with today unread triggers the warning, which quotes the
        // count.
        setStreak(LocalDate.now().minusDays(1), 3)
        receive(NotificationReceiver.ACTION_STREAK_WARNING)
        assertTrue(notifications.getNotification(NotificationReceiver.NOTIFICATION_ID_STREAK).text().contains("3 días"))

        // Notifications are cleared and today marked read, so an empty list after the next warning
        // shows none was posted.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        prefs.setReadStatus(todayIndex, true)
        receive(NotificationReceiver.ACTION_STREAK_WARNING)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun bootBroadcastReachesTheReceiverAndReArmsTheAlarms() {
        enabledPlan()
        // Sent as a real broadcast rather than through receive(), so delivery to the receiver is
        // checked as well.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            setOf(NotificationReceiver.ACTION_DAILY_REMINDER, NotificationReceiver.ACTION_STREAK_WARNING),
            scheduled().keys
        )
    }

    @Test
    fun resumingOnTheNextDayRaisesTheStreakAndAfterAGapRestartsIt() {
        val prefs = enabledPlan()
        // Last interaction yesterday with streak 4: launching (which resumes the activity) raises
        // it to 5.
        setStreak(LocalDate.now().minusDays(1), 4)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        assertEquals(5, prefs.getStreak(repo))

        // Dropping to CREATED and back to RESUMED re-runs the resume path; with a three-day gap
        // the streak restarts at 1.
        scenario.moveToState(Lifecycle.State.CREATED)
        setStreak(LocalDate.now().minusDays(3), 4)
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(1, prefs.getStreak(repo))
    }
}
