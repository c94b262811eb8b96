/*
 * Drives the reading reminders with two one-shot alarms that broadcast back to this receiver: a
 * daily reminder at the stored hour and minute, and a streak warning at 20:00. Each time either
 * fires, onReceive posts the matching notification when notifications are enabled, then calls
 * scheduleAlarms again, which makes the alarms repeat daily; boot and package-replaced broadcasts
 * call it too. The reminder's mark-read action comes back here with the reading date and records
 * that reading as read. Reading state lives in PreferencesManager and BiblePlanRepository, built
 * fresh by each handler.
 */
package com.raldavio.data

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.raldavio.MainActivity
import com.raldavio.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

class NotificationReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Channel shared by both notifications; createNotificationChannel registers it under this
         * id before each post.
         */
        const val CHANNEL_ID = "reading_reminder_channel"
        /**
         * The reminder and the streak warning use separate ids, so both can be shown at once. A
         * new reminder replaces the previous one, and ACTION_MARK_READ clears it by this id.
         */
        const val NOTIFICATION_ID_REMINDER = 101
        const val NOTIFICATION_ID_STREAK = 102

        const val ACTION_DAILY_REMINDER = "com.raldavio.ACTION_DAILY_REMINDER"
        const val ACTION_STREAK_WARNING = "com.raldavio.ACTION_STREAK_WARNING"
        const val ACTION_MARK_READ = "com.raldavio.ACTION_MARK_READ"
        /**
         * Carries the date in ISO form from LocalDate.toString, which LocalDate.parse reads back
         * in onReceive.
         */
        const val EXTRA_READING_DATE = "com.raldavio.EXTRA_READING_DATE"

        /**
         * Must be called again after every alarm fires, since setAndAllowWhileIdle sets a single
         * alarm, not a repeating one. Request codes 1001 and 1002 with these actions make the
         * PendingIntents match the ones cancelAlarms looks up. FLAG_UPDATE_CURRENT reuses them, so
         * setting again replaces the earlier alarm rather than adding a second.
         */
        fun scheduleAlarms(context: Context) {
            val prefs = PreferencesManager(context)
            if (!prefs.notificationsEnabled) {
                cancelAlarms(context)
                return
            }

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            
            // 1. Schedule Daily Reminder
            val reminderIntent = Intent(context, NotificationReceiver::class.java).apply {
                action = ACTION_DAILY_REMINDER
            }
            val reminderPendingIntent = PendingIntent.getBroadcast(
                context,
                1001,
                reminderIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val hour = prefs.getNotificationHour()
            val minute = prefs.getNotificationMinute()
            
            var triggerDateTime = LocalDateTime.of(LocalDate.now(), LocalTime.of(hour, minute))
            val nowDateTime = LocalDateTime.now()
            // A time already passed today moves to tomorrow: with 07:00 stored and the call made
            // at 21:30, the alarm is set for 07:00 the next day. When called from the reminder's
            // own broadcast, the set time has just passed, so this yields the next day's alarm.
            if (triggerDateTime.isBefore(nowDateTime)) {
                triggerDateTime = triggerDateTime.plusDays(1)
            }
            val triggerMillis = triggerDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

            // A failure here is only logged, so the streak alarm below is still attempted.
            try {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, reminderPendingIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 2. Schedule Streak Warning (Runs at 20:00 / 8:00 PM daily)
            val streakIntent = Intent(context, NotificationReceiver::class.java).apply {
                action = ACTION_STREAK_WARNING
            }
            val streakPendingIntent = PendingIntent.getBroadcast(
                context,
                1002,
                streakIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Fixed at 20:00 local time rather than the stored time; it moves to tomorrow the same
            // way once 20:00 has passed.
            var streakTriggerDateTime = LocalDateTime.of(LocalDate.now(), LocalTime.of(20, 0))
            if (streakTriggerDateTime.isBefore(nowDateTime)) {
                streakTriggerDateTime = streakTriggerDateTime.plusDays(1)
            }
            val streakTriggerMillis = streakTriggerDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

            try {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, streakTriggerMillis, streakPendingIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Looks up each alarm's PendingIntent with the same action and request code used in
         * scheduleAlarms. FLAG_NO_CREATE returns null when none exists, and then there is nothing
         * to cancel. Otherwise both the alarm and the PendingIntent itself are cancelled.
         */
        fun cancelAlarms(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            
            // Cancel daily reminder
            val reminderIntent = Intent(context, NotificationReceiver::class.java).apply {
                action = ACTION_DAILY_REMINDER
            }
            val reminderPendingIntent = PendingIntent.getBroadcast(
                context,
                1001,
                reminderIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
            )
            if (reminderPendingIntent != null) {
                alarmManager.cancel(reminderPendingIntent)
                reminderPendingIntent.cancel()
            }

            // Cancel streak warning
            val streakIntent = Intent(context, NotificationReceiver::class.java).apply {
                action = ACTION_STREAK_WARNING
            }
            val streakPendingIntent = PendingIntent.getBroadcast(
                context,
                1002,
                streakIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
            )
            if (streakPendingIntent != null) {
                alarmManager.cancel(streakPendingIntent)
                streakPendingIntent.cancel()
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val prefs = PreferencesManager(context)
        val repository = BiblePlanRepository(context)
        val appLanguage = prefs.language
        // Created before any branch so the channel exists before a notification is posted;
        // creating it again with the same id does not add a second channel.
        createNotificationChannel(context)

        when (intent.action) {
            // Alarms set through AlarmManager do not survive a reboot, so these broadcasts rebuild
            // them from the stored preferences.
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // Re-schedule alarms after device reboot or app update
                scheduleAlarms(context)
            }
            // Rescheduling runs even when notifications are off. scheduleAlarms then cancels both
            // alarms instead, which ends the chain.
            ACTION_DAILY_REMINDER -> {
                if (prefs.notificationsEnabled) {
                    showReminderNotification(context, prefs, repository, appLanguage)
                }
                // Schedule for the next day
                scheduleAlarms(context)
            }
            ACTION_STREAK_WARNING -> {
                if (prefs.notificationsEnabled) {
                    showStreakWarningIfNeeded(context, prefs, repository, appLanguage)
                }
                // Schedule next day
                scheduleAlarms(context)
            }
            ACTION_MARK_READ -> {
                // Mark the reading of the day the reminder was posted for, even when tapped after midnight
                val today = intent.getStringExtra(EXTRA_READING_DATE)?.let { LocalDate.parse(it) } ?: LocalDate.now()
                // Without a start date there is no plan to index into, so nothing is marked, but
                // the notification is still cleared below.
                val startDate = prefs.getStartDate()
                if (startDate != null) {
                    val useSundays = prefs.useSundaysFree
                    val index = repository.getReadingIndexForDate(today, startDate, useSundays)
                    // -1 means no reading is assigned to that day, and then nothing is marked.
                    if (index != -1) {
                        prefs.setReadStatus(index, true)
                        val toastMsg = Localization.get("notification_marked_read_toast", appLanguage)
                        Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
                    }
                }
                // Clear the reminder notification
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(NOTIFICATION_ID_REMINDER)
            }
        }
    }

    private fun createNotificationChannel(context: Context) {
        val name = "Plan de Lectura Reminders"
        val descriptionText = "Channel for daily Bible reading reminders and warnings"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
            description = descriptionText
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Posts nothing when there is no start date or the day's reading is already read. An index of
     * -1 does not suppress the reminder. The text falls back to the no-passage string whenever
     * getReadingForDate returns null.
     */
    private fun showReminderNotification(
        context: Context,
        prefs: PreferencesManager,
        repository: BiblePlanRepository,
        appLanguage: String
    ) {
        val userName = prefs.userName
        val today = LocalDate.now()
        val startDate = prefs.getStartDate() ?: return
        val useSundays = prefs.useSundaysFree
        // Sunday counts as a rest day only when useSundaysFree is on. Then the text is the
        // rest-day description and the mark-read action is left off, so nothing can be marked read
        // from that notification.
        val isSunday = useSundays && today.dayOfWeek == DayOfWeek.SUNDAY
        val index = repository.getReadingIndexForDate(today, startDate, useSundays)
        
        if (index != -1 && prefs.isRead(index)) {
            // The user already read today's passage. No need to remind!
            return
        }

        val title = Localization.get("notification_reminder_title", appLanguage)
        val text = if (isSunday) {
            Localization.get("rest_day_desc", appLanguage)
        } else {
            val reading = repository.getReadingForDate(today, startDate, useSundays)
            if (reading != null) {
                Localization.get("notification_reminder_text", appLanguage, userName, reading)
            } else {
                Localization.get("notification_reminder_text_no_passage", appLanguage, userName)
            }
        }

        // Display Notification
        postReminderNotification(context, title, text, showMarkReadAction = !isSunday)
    }

    /**
     * Warns only when a reading is assigned to today, it is not yet read, today is not a free
     * Sunday, and prefs.getStreak gives more than zero. With no streak there is nothing to lose,
     * and no notification is posted.
     */
    private fun showStreakWarningIfNeeded(
        context: Context,
        prefs: PreferencesManager,
        repository: BiblePlanRepository,
        appLanguage: String
    ) {
        val today = LocalDate.now()
        val startDate = prefs.getStartDate() ?: return
        val useSundays = prefs.useSundaysFree
        if (useSundays && today.dayOfWeek == DayOfWeek.SUNDAY) return

        val index = repository.getReadingIndexForDate(today, startDate, useSundays)
        if (index == -1 || prefs.isRead(index)) {
            // No reading pending today
            return
        }

        // Compute current streak
        val streak = prefs.getStreak(repository)
        if (streak > 0) {
            val title = Localization.get("notification_streak_title", appLanguage)
            val text = Localization.get("notification_streak_text", appLanguage, streak)
            postStreakWarningNotification(context, title, text)
        }
    }

    /**
     * Opening the notification and the read action share one activity PendingIntent, which starts
     * MainActivity in a new task after clearing any existing one.
     */
    fun postReminderNotification(context: Context, title: String, text: String, showMarkReadAction: Boolean) {
        createNotificationChannel(context)
        
        // Intent to open app
        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val openAppPendingIntent = PendingIntent.getActivity(
            context,
            3001,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.logo))
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setColor(0x006680)
            .setContentIntent(openAppPendingIntent)
            .setAutoCancel(true)

        // Add mark-as-read action
        if (showMarkReadAction) {
            // Request code 2001 with FLAG_UPDATE_CURRENT means every reminder shares one
            // PendingIntent, and each newly posted reminder overwrites its date extra.
            val markReadIntent = Intent(context, NotificationReceiver::class.java).apply {
                action = ACTION_MARK_READ
                putExtra(EXTRA_READING_DATE, LocalDate.now().toString())
            }
            val markReadPendingIntent = PendingIntent.getBroadcast(
                context,
                2001,
                markReadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Labels are localized with the stored language, read from a new PreferencesManager
            // rather than passed in by the caller.
            val markReadAction = Localization.get("notification_action_mark_read", PreferencesManager(context).language)
            builder.addAction(R.drawable.logo, markReadAction, markReadPendingIntent)
        }

        // Add read action that opens the app
        val readWebText = Localization.get("notification_action_read", PreferencesManager(context).language)
        builder.addAction(R.drawable.logo, readWebText, openAppPendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID_REMINDER, builder.build())
    }

    /**
     * Mirrors postReminderNotification with high priority, its own request code 3002 and id
     * NOTIFICATION_ID_STREAK, and only the open-app action, so it never marks a reading as read.
     */
    fun postStreakWarningNotification(context: Context, title: String, text: String) {
        createNotificationChannel(context)

        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val openAppPendingIntent = PendingIntent.getActivity(
            context,
            3002,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.logo))
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setColor(0xDCBB11)
            .setContentIntent(openAppPendingIntent)
            .setAutoCancel(true)

        val actionText = Localization.get("notification_action_read", PreferencesManager(context).language)
        builder.addAction(R.drawable.logo, actionText, openAppPendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID_STREAK, builder.build())
    }
}
