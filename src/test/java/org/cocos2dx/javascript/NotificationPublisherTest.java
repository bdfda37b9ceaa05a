/*
 * Robolectric tests that broadcast intents to NotificationPublisher and check what the
 * NotificationManager ends up holding. Each test uses send to build an intent with type, id, title
 * and subtitle extras. It then runs the main looper's pending tasks so the receiver executes, and
 * reads the manager's notification count. An activity controller drives AppActivity's foreground
 * flag to show when posting is skipped.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // FileProvider keeps its roots in a static map; Robolectric gives each test new directories.
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static field, so cached roots from an earlier test are
        // not reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Returns the manager's notification count after the broadcast. The subtitle is derived from
     * the id, e.g. id 2 gives "Subtitle 2", which the first test checks.
     */
    private int send(String type, int id, String title) {
        context.sendBroadcast(new Intent(context, NotificationPublisher.class)
                .putExtra("notification_type", type)
                .putExtra("notification_id", id)
                .putExtra("title", title)
                .putExtra("subtitle", "Subtitle " + id));
        // Broadcast delivery is queued on the main looper; without idling, the receiver would not
        // have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).size();
    }

    @Test
    public void bigPictureBroadcastLeavesOnlyTheNewestNotification() {
        send("bigpicture", 1, "Old");
        // Two sends with different ids still leave a count of 1, so posting id 2 removes id 1.
        assertEquals(1, send("bigpicture", 2, "New"));

        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("New", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Subtitle 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("big_picture_channel_0", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("big_picture_channel_0").getImportance());

        // Tapping the notification reopens AppActivity with the broadcast's id and title extras.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("notification_id", 0));
        assertEquals("New", opened.getStringExtra("title"));
    }

    @Test
    public void nothingIsPostedWhileTheGameIsShown() {
        // setup() runs the activity through onResume, which sets isActivityForegrounded to true.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(0, send("bigpicture", 1, "Shown"));
        // pause() clears the flag, so resending id 1 now posts.
        game.pause();
        assertEquals(1, send("bigpicture", 1, "Hidden"));
        game.stop().destroy();
    }

    @Test
    public void unsupportedTypePostsNothing() {
        // A type other than "bigpicture" produces no notification.
        assertEquals(0, send("text", 1, "Plain"));
    }
}
