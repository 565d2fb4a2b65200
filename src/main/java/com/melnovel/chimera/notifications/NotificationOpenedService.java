/*
 * Handles a tap on a posted notification on the IntentService worker thread. It copies the id,
 * channel, title and body from the extras into the preferences file that
 * GetLastInteractedNotification reads, then starts the app's launch activity.
 */
package com.melnovel.chimera.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

public class NotificationOpenedService extends IntentService {
    public static String TAG = "Chimera";
    public static String EXTRA_NOTIFICATION = "Notification";

    public NotificationOpenedService() {
        super("NotificationOpenedService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "Notification Opened");

        // The app is launched even when the intent or its extras are missing; only the saving step
        // is skipped.
        if (intent != null) {
            Bundle notificationBundle = intent.getExtras();
            if (notificationBundle != null) {
                Log.i(TAG, "User opened notification with ID " + notificationBundle.getInt(NotificationJobService.EXTRA_ID));
                Log.i(TAG, "User opened notification with Title " + notificationBundle.getString(NotificationJobService.EXTRA_TITLE));

                // Overwrites the previously saved values; the blocking commit runs on this worker
                // thread, not the main one.
                SharedPreferences.Editor preferencesEditor = getSharedPreferences(NotificationBridge.SHARED_DATA_SET, Context.MODE_PRIVATE).edit();

                preferencesEditor.putInt(NotificationJobService.EXTRA_ID, notificationBundle.getInt(NotificationJobService.EXTRA_ID));
                preferencesEditor.putString(NotificationJobService.EXTRA_CHANNEL, notificationBundle.getString(NotificationJobService.EXTRA_CHANNEL));
                preferencesEditor.putString(NotificationJobService.EXTRA_TITLE, notificationBundle.getString(NotificationJobService.EXTRA_TITLE));
                preferencesEditor.putString(NotificationJobService.EXTRA_BODY_TEXT, notificationBundle.getString(NotificationJobService.EXTRA_BODY_TEXT));

                preferencesEditor.commit();
            }
            else {
                // Something went wrong, log the error.
                Log.e(TAG, "Unable to find notification associated with intent");
            }
        }

        Log.i(TAG, "Opening appication");

        // Looks up the app's own launch intent from its package name.
        Intent startAppIntent = this.getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        startActivity(startAppIntent);
    }
}
