/*
 * Plays the first track of a bought 90-second book through PlayerTest's helpers, then checks the
 * player's notification posted under id 22. It checks that KillNotificationsService was started,
 * that the notification sits on a channel that exists, and that its view shows the track name. tap
 * inflates the notification's RemoteViews, clicks one button, runs the looper and checks that the
 * latest broadcast names a package or component. The same play, next and prev sequence as in the
 * player test then moves the position. onTaskRemoved on the bound service must remove the
 * notification.
 */
package galnora.audiobook;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import galnora.audiobook.classess.KillNotificationsService;

import static galnora.audiobook.PlayerTest.*;
import static galnora.audiobook.other.AudioActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the player's notification, posted through KillNotificationsService; its buttons reach NotificationReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** The device shows the notification's view; a tap on a button sends the broadcast that it holds. */
    static View shown(Notification notification) {
        // Inflating with the application context gives real views whose click handlers carry the
        // notification's pending intents.
        return notification.contentView.apply(app(), null);
    }

    static void tap(Notification notification, int id) {
        shown(notification).findViewById(id).performClick();
        // Runs the main looper once so the broadcast and the receiver's work happen before the
        // checks.
        idle(0);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Only the most recent broadcast is checked, which is the one this tap sent.
        Intent last = sent.get(sent.size() - 1);
        assertTrue("Android 8+ gives manifest receivers explicit broadcasts only", last.getPackage() != null || last.getComponent() != null);
    }

    @Test
    public void playerPostsNotificationWhoseButtonsActOnIt() throws Exception {
        play(openBook(true, 90000), 0);
        assertEquals(KillNotificationsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 22 is the id under which the player posts its notification; the same id is checked gone
        // at the end.
        Notification notification = shadowOf(manager).getNotification(22);
        String channel = notification.getChannelId();
        assertTrue("API 26+ shows it on a channel that exists", channel != null && manager.getNotificationChannel(channel) != null);
        assertEquals("قصه اول", ((TextView) shown(notification).findViewById(R.id.text_name)).getText().toString());
        tap(notification, R.id.button_play);
        assertEquals("قصه اول paused at 0", playing());
        assertEquals(R.drawable.ic_play, icon(playButton));
        tap(notification, R.id.button_next);
        tap(notification, R.id.button_next);
        tap(notification, R.id.button_prev);
        // From 0 s: next, next, prev gives 50 s, which fits steps of 30 s forward and 10 s back
        // (0, 30, 60, 50).
        assertEquals(50, mediaPlayer.getCurrentPosition() / 1000);
        tap(notification, R.id.button_next);
        tap(notification, R.id.button_next);
        // 50 + 30 = 80; a further +30 would pass the 90 s track, so that step is not taken and the
        // position stays 80.
        assertEquals("within the track", 80, mediaPlayer.getCurrentPosition() / 1000);
        tap(notification, R.id.button_play);
        assertEquals("قصه اول playing at 80", playing());
        assertEquals(R.drawable.ic_pause, icon(playButton));
        // service is the instance PlayerTest.player created and bound; removing the task must also
        // clear notification 22.
        service.onTaskRemoved(new Intent());
        assertNull("gone with the app's task", shadowOf(manager).getNotification(22));
    }
}
