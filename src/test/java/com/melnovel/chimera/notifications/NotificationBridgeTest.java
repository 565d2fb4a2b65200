/*
 * Drives NotificationBridge under Robolectric, playing Android's part at each step.
 * PrepareNotification and the Add/Set calls build a bundle. FinalizeNotification schedules a job
 * under the same id. The test then hands that job's extras to NotificationJobService, which posts
 * the notification. A tap is played by passing the notification's content intent to
 * NotificationOpenedService, which stores the last interacted notification and starts
 * GameActivity. setUp gives the bridge the application context before each test.
 */
package com.melnovel.chimera.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.PersistableBundle;

import com.melnovel.chimera.GameActivity;

import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, so that an unreadable large image decodes to null as it does on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationBridgeTest {
    /**
     * The path is relative to the working directory, so the tests must run from the module root;
     * the PNG there decodes into a large icon.
     */
    private static final String IMAGE = "src/main/res/drawable/ic_stat_onesignal_default.png";

    /**
     * A fresh folder per test, deleted afterwards, used to make an empty image file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private NotificationManager notificationManager;
    private JobScheduler jobScheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before each test so every bridge call in the test uses this test's application.
        NotificationBridge.setContext(app);
        notificationManager = app.getSystemService(NotificationManager.class);
        jobScheduler = app.getSystemService(JobScheduler.class);
    }

    /** Fires the pending job as Android would and returns the notification it posted. */
    private Notification fire(int id) {
        // JobParameters cannot be built directly, so a mock answers getExtras with the pending
        // job's bundle.
        JobParameters params = mock(JobParameters.class);
        // getPendingJob returns null when no job with this id is pending, which makes this line
        // throw NullPointerException.
        when(params.getExtras()).thenReturn(jobScheduler.getPendingJob(id).getExtras());
        // A false return tells the scheduler the work finished synchronously, so the notification
        // must already be posted when the call returns.
        assertFalse(Robolectric.setupService(NotificationJobService.class).onStartJob(params));
        // The notification is looked up by the job's id, so the bridge uses one id for both.
        return shadowOf(notificationManager).getNotification(id);
    }

    private void post(int id) {
        // Schedules with no delay and fires at once; each body reads "Body " plus the id, for
        // example "Body 2".
        NotificationBridge.FinalizeNotification(NotificationBridge.PrepareNotification(id, "Body " + id), 0);
        fire(id);
    }

    private static String text(Notification notification, String key) {
        // getCharSequence returns null for a missing key, so an absent extra fails the test with
        // NullPointerException rather than with an assertion.
        return notification.extras.getCharSequence(key).toString();
    }

    private static void assertLast(int id, String channel, String title, String body) {
        // The values 0, null, null, null are what the bridge reports when nothing is stored.
        NotificationInfo last = NotificationBridge.GetLastInteractedNotification();
        assertEquals(id, last.id);
        assertEquals(channel, last.channel);
        assertEquals(title, last.title);
        assertEquals(body, last.bodyText);
    }

    @Test
    public void createChannelSetsItsFieldsAndLeavesAnExistingOneAsItWas() {
        NotificationBridge.CreateNotificationChannel("news", "Daily news",
                NotificationManager.IMPORTANCE_LOW, Color.GREEN, false);
        // The second call uses the same id with different values and must not change the first
        // channel.
        NotificationBridge.CreateNotificationChannel("news", "Other",
                NotificationManager.IMPORTANCE_HIGH, Color.RED, true);

        NotificationChannel channel = notificationManager.getNotificationChannel("news");
        // The id doubles as the channel name, and the second argument becomes the description.
        assertEquals("news", channel.getName().toString());
        assertEquals("Daily news", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals(Color.GREEN, channel.getLightColor());
        // The last argument turns badges on or off; false here.
        assertFalse(channel.canShowBadge());
    }

    @Test
    public void scheduledNotificationIsPostedWithEveryPartWhenItsJobFires() {
        PersistableBundle info = NotificationBridge.PrepareNotification(7, "Body");
        NotificationBridge.AddTitleTextToNotification(info, "Hello");
        NotificationBridge.AddLargeTextToNotification(info, "Long body");
        NotificationBridge.AddColorToNotification(info, Color.RED);
        NotificationBridge.AddLargeIconToNotification(info, IMAGE);
        NotificationBridge.SetChannelForNotification(info, "news");
        // 60000 ms is the delay before the job may run.
        NotificationBridge.FinalizeNotification(info, 60000);

        JobInfo job = jobScheduler.getPendingJob(7);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        // A persisted job survives a device reboot.
        assertTrue(job.isPersisted());
        assertEquals(60000, job.getMinLatencyMillis());
        // The deadline is the delay plus a two-minute window: 60000 + 120000 = 180000 ms.
        assertEquals(60000 + 2 * 60 * 1000, job.getMaxExecutionDelayMillis());
        // "news" was never created in this test, so finalizing creates the channel the bundle
        // names.
        assertNotNull(notificationManager.getNotificationChannel("news"));

        Notification notification = fire(7);
        assertEquals("Hello", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Body", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Long body", text(notification, Notification.EXTRA_BIG_TEXT));
        assertEquals("news", notification.getChannelId());
        assertEquals(Color.RED, notification.color);
        // No small icon was set, so the default drawable is used.
        assertEquals(R.drawable.ic_stat_onesignal_default, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The auto-cancel bit makes a tap dismiss the notification.
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);

        // getSavedIntent unwraps the PendingIntent to the intent a tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationOpenedService.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the package to launch, which defaults to the app's own package.
        assertEquals(app.getPackageName(), tap.getStringExtra(NotificationJobService.EXTRA_LAUNCH_PACKAGE_ID));
    }

    @Test
    public void missingPartsFallBackToDefaultsAndAnUnreadableImageIsLeftOut() throws IOException {
        PersistableBundle info = NotificationBridge.PrepareNotification(8, "Body");
        // newFile creates a zero-byte file, which decodes to null under native graphics.
        NotificationBridge.AddLargeIconToNotification(info, folder.newFile("empty.png").getPath());
        NotificationBridge.FinalizeNotification(info, 0);

        // The channel falls back to "default" and is written into the job's extras when the
        // notification is finalized.
        assertEquals("default", jobScheduler.getPendingJob(8).getExtras().getString(NotificationJobService.EXTRA_CHANNEL));
        assertNotNull(notificationManager.getNotificationChannel("default"));

        Notification notification = fire(8);
        // With no title set, the fallback title is "Title".
        assertEquals("Title", text(notification, Notification.EXTRA_TITLE));
        assertEquals("default", notification.getChannelId());
        assertEquals(R.drawable.ic_stat_onesignal_default, notification.getSmallIcon().getResId());
        // The unreadable image leaves the large icon out instead of failing the post.
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void smallIconIsLookedUpByNameInTheLaunchingPackage() {
        PersistableBundle info = NotificationBridge.PrepareNotification(9, "Body");
        // Pointing the launch package at "android" makes the icon name resolve among the
        // framework's drawables.
        info.putString(NotificationJobService.EXTRA_LAUNCH_PACKAGE_ID, "android");
        NotificationBridge.AddSmallIconToNotification(info, "ic_dialog_alert");
        NotificationBridge.FinalizeNotification(info, 0);

        // The name "ic_dialog_alert" resolves to android.R.drawable.ic_dialog_alert in that
        // package.
        assertEquals(android.R.drawable.ic_dialog_alert, fire(9).getSmallIcon().getResId());
    }

    @Test
    public void cancelRemovesPendingNotificationJobsAndKeepsOtherJobs() {
        NotificationBridge.FinalizeNotification(NotificationBridge.PrepareNotification(1, "One"), 60000);
        NotificationBridge.FinalizeNotification(NotificationBridge.PrepareNotification(2, "Two"), 60000);
        // Job 3 targets an unrelated service and stands for another component's work.
        jobScheduler.schedule(new JobInfo.Builder(3, new ComponentName(app, "com.example.OtherService"))
                .setMinimumLatency(60000).build());

        NotificationBridge.CancelNotification(1);
        assertNull(jobScheduler.getPendingJob(1));
        assertNotNull(jobScheduler.getPendingJob(2));

        // Only jobs for NotificationJobService are removed, so job 2 goes and job 3 stays: one job
        // remains pending.
        NotificationBridge.CancelAllNotifications();
        assertEquals(1, jobScheduler.getAllPendingJobs().size());
        assertNotNull(jobScheduler.getPendingJob(3));
    }

    @Test
    public void clearRemovesShownNotifications() {
        post(1);
        post(2);
        post(3);

        // Clearing removes notification 1 from the shade, leaving 2 and 3.
        NotificationBridge.ClearNotification(1);
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertEquals(2, shadowOf(notificationManager).size());

        NotificationBridge.ClearAllNotifications();
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void tapStoresTheLastInteractedNotificationAndOpensTheApp() {
        // Before any tap, nothing is stored.
        assertLast(0, null, null, null);

        PersistableBundle info = NotificationBridge.PrepareNotification(5, "Body");
        NotificationBridge.AddTitleTextToNotification(info, "Hello");
        NotificationBridge.FinalizeNotification(info, 0);
        Intent tap = shadowOf(fire(5).contentIntent).getSavedIntent();
        // Robolectric does not deliver PendingIntents, so the saved intent is passed to the
        // service directly.
        Robolectric.setupService(NotificationOpenedService.class).onHandleIntent(tap);

        // No channel was set, so the stored channel is "default".
        assertLast(5, "default", "Hello", "Body");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());

        // Clearing resets the stored values to the empty state.
        NotificationBridge.ClearLastInteractedNotification();
        assertLast(0, null, null, null);
    }

    @Test
    public void openedWithoutExtrasStoresNothingAndStillOpensTheApp() {
        // An intent with no extras still starts the app but stores nothing.
        Robolectric.setupService(NotificationOpenedService.class).onHandleIntent(new Intent());

        assertLast(0, null, null, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
    }
}
