/*
 * Walks the whole notification flow once and prints each stage. It creates a channel and schedules
 * a reward notification one minute ahead. It also schedules a second notification a day ahead and
 * cancels it, so only job 1 stays pending. It then runs that job as the scheduler would, taps the
 * posted notification and reads back what the tap stored.
 */
package com.melnovel.chimera.notifications;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Color;
import android.os.PersistableBundle;

import com.melnovel.chimera.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the game's part under Robolectric, then fires the job and taps the notification
 * as Android would, since Robolectric does neither. Run it with `mvn -B test -Dtest=NotificationExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {
    @Test
    public void run() {
        // setup takes GameActivity through create, start and resume, giving the bridge a live
        // activity as its context.
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        NotificationBridge.setContext(activity);

        NotificationBridge.CreateNotificationChannel("rewards", "Daily rewards",
                NotificationManager.IMPORTANCE_DEFAULT, Color.BLUE, true);

        PersistableBundle reward = NotificationBridge.PrepareNotification(1, "Your daily reward is waiting");
        NotificationBridge.AddTitleTextToNotification(reward, "Daily reward");
        NotificationBridge.AddColorToNotification(reward, Color.MAGENTA);
        NotificationBridge.AddLargeTextToNotification(reward, "Log in today to claim 100 gems and a new outfit.");
        NotificationBridge.SetChannelForNotification(reward, "rewards");
        // 60 * 1000 = 60000 ms, one minute.
        NotificationBridge.FinalizeNotification(reward, 60 * 1000);

        // 24 * 60 * 60 * 1000 = 86400000 ms, one day, which still fits in an int.
        NotificationBridge.FinalizeNotification(NotificationBridge.PrepareNotification(2, "We miss you"), 24 * 60 * 60 * 1000);
        // The cancel happens before the loop, so the loop prints only job 1.
        NotificationBridge.CancelNotification(2);

        JobScheduler jobScheduler = activity.getSystemService(JobScheduler.class);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            System.out.println("Pending job " + job.getId() + " in " + job.getMinLatencyMillis() + " ms: "
                    + job.getExtras().getString(NotificationJobService.EXTRA_BODY_TEXT));
        }

        // The delay is over: Android runs the job.
        JobParameters params = mock(JobParameters.class);
        // Job 1 was never cancelled, so getPendingJob(1) is not null here.
        when(params.getExtras()).thenReturn(jobScheduler.getPendingJob(1).getExtras());
        // onStartJob posts the notification before returning, so it can be read on the next line.
        Robolectric.setupService(NotificationJobService.class).onStartJob(params);

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        System.out.println("Posted notification 1: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " on channel " + notification.getChannelId());

        // The user taps it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Handing the saved tap intent to the service stores notification 1 as the last one
        // interacted with.
        Robolectric.setupService(NotificationOpenedService.class).onHandleIntent(tap);

        // Expected: id 1, channel "rewards", title "Daily reward" and the body "Your daily reward
        // is waiting".
        NotificationInfo last = NotificationBridge.GetLastInteractedNotification();
        System.out.println("Last interacted notification: " + last.id + ", " + last.channel + ", "
                + last.title + ", " + last.bodyText);
    }
}
