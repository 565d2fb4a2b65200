/*
 * Schedules local notifications for later display and reports which one the user last tapped. A
 * caller first stores a Context with setContext, builds a bundle with PrepareNotification, adds
 * optional fields with the Add and Set methods, then passes it to FinalizeNotification.
 * FinalizeNotification ensures the channel exists and hands the bundle to JobScheduler as extras
 * for NotificationJobService. The last-interacted methods read and wipe the preferences that
 * NotificationOpenedService writes on a tap.
 */
package com.melnovel.chimera.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.List;

public class NotificationBridge {
    /**
     * Shared by every method, and each one dereferences it, so setContext must run before any
     * other call.
     */
    private static Context context;

    public static String TAG = "Chimera";
    public static String SHARED_DATA_SET = "NotificationSharedData";

    /**
     * Defaults FinalizeNotification uses when it creates a channel; a null description and a light
     * colour of 0 both leave that setting out.
     */
    public static String DEFAULT_CHANNEL_NAME = "default";
    public static String DEFAULT_CHANNEL_DESCRIPTION = null;
    public static int DEFAULT_CHANNEL_LIGHT_ARGB = 0;
    public static boolean DEFAULT_CHANNEL_SHOW_BADGE = true;

    public static void setContext(Context context) {
        NotificationBridge.context = context;
    }

    /**
     * Does nothing below Android O. The same string is used as both the channel id and the visible
     * name. If a channel with that id is already registered, it returns early, so a changed
     * description, light colour or badge setting is not applied.
     */
    public static void CreateNotificationChannel(String name, String description, int importance,
                                                 int lightARGB, boolean showBadge)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            NotificationChannel existingNotificationChannel = notificationManager.getNotificationChannel(name);
            if (existingNotificationChannel != null) {
                Log.d(TAG, "The notification channel \"" + name + "\" already exists");
                return;
            }

            Log.d(TAG, "Creating the notification channel \"" + name + "\"");

            NotificationChannel notificationChannel = new NotificationChannel(name, name, importance);
            notificationChannel.setShowBadge(showBadge);
            if (description != null) {
                notificationChannel.setDescription(description);
            }
            // 0 counts as no light colour, so a fully transparent black cannot be requested.
            if (lightARGB != 0) {
                notificationChannel.setLightColor(lightARGB);
            }

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Cancels only the pending job with this id, so a notification not yet shown is never posted;
     * one already on screen stays.
     */
    public static void CancelNotification(int id) {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(id);

        Log.i(TAG, "Cancelled notification " + id);
    }

    public static void CancelAllNotifications() {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        List<JobInfo> scheduledJobs = jobScheduler.getAllPendingJobs();
        // Only jobs whose service class name matches NotificationJobService, ignoring case, are
        // cancelled; any other job the app schedules is left alone.
        for (int i = 0; i < scheduledJobs.size(); i++) {
            JobInfo job = scheduledJobs.get(i);

            if (job.getService().getClassName().equalsIgnoreCase(NotificationJobService.class.getName())) {
                Log.i(TAG, "Cancelling notification " + job.getId());
                jobScheduler.cancel(job.getId());
            } else {
                Log.d(TAG, "Skipping cancelling job: " + job.getService().getClassName());
            }
        }
    }

    public static void ClearNotification(int id) {
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(id);

        Log.i(TAG, "Cleared notification " + id);
    }

    public static void ClearAllNotifications() {
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

        Log.i(TAG, "Cleared all notifications");
    }

    /**
     * Each Add or Set method writes one key into a bundle from PrepareNotification and must run
     * before FinalizeNotification; calling one twice overwrites the earlier value.
     */
    public static void AddColorToNotification(PersistableBundle notificationInfo, int colorARGB) {
        notificationInfo.putInt(NotificationJobService.EXTRA_COLOR, colorARGB);
    }

    public static void AddSmallIconToNotification(PersistableBundle notificationInfo, String smallIconFileName) {
        notificationInfo.putString(NotificationJobService.EXTRA_SMALL_ICON, smallIconFileName);
    }

    public static void AddLargeIconToNotification(PersistableBundle notificationInfo, String largeIconFilePath) {
        notificationInfo.putString(NotificationJobService.EXTRA_LARGE_IMAGE_PATH, largeIconFilePath);
    }

    public static void AddTitleTextToNotification(PersistableBundle notificationInfo, String titleText) {
        notificationInfo.putString(NotificationJobService.EXTRA_TITLE, titleText);
    }

    public static void AddLargeTextToNotification(PersistableBundle notificationInfo, String largeText) {
        notificationInfo.putString(NotificationJobService.EXTRA_BODY_TEXT_LARGE, largeText);
    }

    public static void SetChannelForNotification(PersistableBundle notificationInfo, String channel) {
        notificationInfo.putString(NotificationJobService.EXTRA_CHANNEL, channel);
    }

    /**
     * Stores the package name so the job service can resolve the small icon by name and attach a
     * tap action. The id later serves as the job id, the notification id and the PendingIntent
     * request code.
     */
    public static PersistableBundle PrepareNotification(int id, String bodyText) {
        PersistableBundle notificationInfo = new PersistableBundle();

        notificationInfo.putString(NotificationJobService.EXTRA_BODY_TEXT, bodyText);
        notificationInfo.putString(NotificationJobService.EXTRA_LAUNCH_PACKAGE_ID, context.getPackageName());
        notificationInfo.putInt(NotificationJobService.EXTRA_ID, id);

        return notificationInfo;
    }

    public static void FinalizeNotification(PersistableBundle notificationInfo, long delayInMilliseconds) {
        int notificationID = notificationInfo.getInt(NotificationJobService.EXTRA_ID);

        // A missing channel is replaced by DEFAULT_CHANNEL_NAME and written back, so the job
        // service posts to the same channel that is created here.
        String channelName = notificationInfo.getString(NotificationJobService.EXTRA_CHANNEL);
        if (channelName == null) {
            channelName = DEFAULT_CHANNEL_NAME;
            SetChannelForNotification(notificationInfo, channelName);
        }

        // Create the channel if necessary
        CreateNotificationChannel(channelName, DEFAULT_CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_HIGH,
                DEFAULT_CHANNEL_LIGHT_ARGB, DEFAULT_CHANNEL_SHOW_BADGE);

        ComponentName componentName = new ComponentName(context, NotificationJobService.class);
        // The job runs no earlier than the delay and by two minutes after it: a delay of 60000 ms
        // gives a window of 60000 to 180000 ms. Scheduling an id that is already pending replaces
        // that job.
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(notificationID, componentName)
                .setMinimumLatency(delayInMilliseconds)
                .setOverrideDeadline(delayInMilliseconds + (1000 * 60 * 2))
                .setExtras(notificationInfo)
                .setPersisted(true);

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfoBuilder.build());
    }

    /**
     * With nothing saved yet, the id comes back as 0 and the strings as null.
     */
    public static NotificationInfo GetLastInteractedNotification() {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_DATA_SET, Context.MODE_PRIVATE);

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.id = preferences.getInt(NotificationJobService.EXTRA_ID, 0);
        notificationInfo.channel = preferences.getString(NotificationJobService.EXTRA_CHANNEL, null);
        notificationInfo.title = preferences.getString(NotificationJobService.EXTRA_TITLE, null);
        notificationInfo.bodyText = preferences.getString(NotificationJobService.EXTRA_BODY_TEXT, null);

        return notificationInfo;
    }

    public static void ClearLastInteractedNotification() {
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(SHARED_DATA_SET, Context.MODE_PRIVATE).edit();
        // Removes every key in the file, not just the four saved ones; commit writes synchronously
        // before returning.
        preferencesEditor.clear().commit();

        Log.i(TAG, "Cleared last interacted notification");
    }
}
