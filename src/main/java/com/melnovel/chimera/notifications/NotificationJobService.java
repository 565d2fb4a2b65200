/*
 * Builds and posts a notification when a job scheduled by NotificationBridge runs, reading each
 * field from the job's extras by the EXTRA keys. Optional fields are applied only when present.
 * When a launch package is set, tapping the notification starts NotificationOpenedService with a
 * copy of the same extras.
 */
package com.melnovel.chimera.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationJobService extends JobService {
    public static String TAG = "Chimera";

    /**
     * Keys shared by NotificationBridge for writing, this service for reading, and
     * NotificationOpenedService for saving a tapped notification.
     */
    public static String EXTRA_ID = "ID";
    public static String EXTRA_TITLE = "Title";
    public static String EXTRA_BODY_TEXT = "BodyText";
    public static String EXTRA_CHANNEL = "Channel";
    public static String EXTRA_LAUNCH_PACKAGE_ID = "LaunchPackageID";

    public static String EXTRA_SMALL_ICON = "SmallIcon";
    public static String EXTRA_BODY_TEXT_LARGE = "BodyTextLarge";
    public static String EXTRA_LARGE_IMAGE_PATH = "LargeImagePath";
    public static String EXTRA_COLOR = "Color";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "Notification job service started");

        Context context = getApplicationContext();
        PersistableBundle notificationInfo = params.getExtras();

        String body_text_large = notificationInfo.getString(EXTRA_BODY_TEXT_LARGE);
        String large_image_path = notificationInfo.getString(EXTRA_LARGE_IMAGE_PATH);
        String launch_package_id = notificationInfo.getString(EXTRA_LAUNCH_PACKAGE_ID);
        String small_icon = notificationInfo.getString(EXTRA_SMALL_ICON);
        int colorARGB = notificationInfo.getInt(EXTRA_COLOR);

        // A missing title falls back to "Title" and a missing body to an empty string. A named
        // small icon is looked up as a drawable in the launch package; getIdentifier gives 0 for
        // an unknown name. Without a name, the bundled default drawable is used.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(notificationInfo.getString(EXTRA_TITLE, "Title"))
                .setContentText(notificationInfo.getString(EXTRA_BODY_TEXT, ""))
                .setSmallIcon(small_icon != null ? getResources().getIdentifier(small_icon, "drawable", launch_package_id) : R.drawable.ic_stat_onesignal_default)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = notificationBuilder.setChannelId(notificationInfo.getString(EXTRA_CHANNEL, "default"));
        }

        // getInt returns 0 for an absent key, so 0 means no colour was set.
        if (colorARGB != 0) {
            notificationBuilder = notificationBuilder.setColor(colorARGB);
        }

        if (body_text_large != null) {
            notificationBuilder = notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body_text_large));
        }

        if (large_image_path != null) {
            // decodeFile returns null for a missing or unreadable file, and the large icon is then
            // skipped.
            Bitmap largeIconBitmap = BitmapFactory.decodeFile(large_image_path);
            if (largeIconBitmap != null) {
                notificationBuilder = notificationBuilder.setLargeIcon(largeIconBitmap);
            }
        }

        if (launch_package_id != null) {
            Intent intent = new Intent(getApplicationContext(), NotificationOpenedService.class);
            intent = intent.putExtras(new Bundle(notificationInfo));

            // Using the notification id as the request code gives each notification its own
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                    notificationInfo.getInt(EXTRA_ID), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = notificationBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting an id that is already shown replaces that notification.
        notificationManager.notify(notificationInfo.getInt(EXTRA_ID, 0), notificationBuilder.build());

        // false tells JobScheduler the work is already finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "Notification job service stopped");

        return false;
    }
}
