/*
 * Starts the player on tracks of PlayerTest's book, then drives ActivityTimer through a picked
 * countdown, a cancel, and a stop after the book. Five static counter TextViews across
 * ActivityTimer, AudioActivity, BookReview and MainActivity must all show the same text. The
 * timer's end pauses playback and sends the user to the home screen, which shows up as a started
 * intent with the HOME category.
 */
package galnora.audiobook;

import android.content.Intent;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galnora.audiobook.main.ActivityTimer;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.other.AudioActivity;
import galnora.audiobook.other.BookReview;

import static galnora.audiobook.PlayerTest.*;
import static galnora.audiobook.other.AudioActivity.mediaPlayer;
import static org.junit.Assert.*;

/** Job 6: the sleep timer (ActivityTimer) and the drawer's timer counters. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    /**
     * One minute in milliseconds.
     */
    static final int MINUTE = 60000;
    /**
     * Static, so a test can check after the timer fires that the player is finishing.
     */
    static AudioActivity player;

    /** The player plays the first of the tracks at these rows (each 30 minutes long); the timer screen opens. */
    static ActivityController<ActivityTimer> open(int... rows) throws Exception {
        // Tracks are 30 minutes each, so idling 30*MINUTE plays one track to its end.
        player = play(openBook(true, 30 * MINUTE), rows).get();
        return Robolectric.buildActivity(ActivityTimer.class).setup();
    }

    static void counters(String text) {
        for (TextView counter : new TextView[]{ActivityTimer.timerText, ActivityTimer.counterTimer, AudioActivity.counterTimer, BookReview.counterTimer, MainActivity.counterTimer})
            assertEquals(text, counter.getText().toString());
    }

    static boolean home() {
        Intent intent = started();
        // False when nothing was started.
        return intent != null && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void pickedTimeCountsDownThenPausesPlayerAndGoesHome() throws Exception {
        ActivityController<ActivityTimer> timer = open(0);
        ((NumberPicker) timer.get().findViewById(R.id.number_picker)).setValue(2);
        click(timer.get(), R.id.button_accept);
        idle(1000);
        counters("۵۹ : ۱۹");
        idle(20 * MINUTE);
        assertFalse(mediaPlayer.isPlaying());
        assertTrue(home());
        counters("");
        // Pausing and resuming the timer screen must not bring back a finished countdown.
        timer.pause().resume();
        counters("");
    }

    @Test
    public void cancelClearsCounters() throws Exception {
        ActivityController<ActivityTimer> timer = open(0);
        // Starts with the picker's default value, only to cancel it.
        click(timer.get(), R.id.button_accept);
        idle(1000);
        click(timer.get(), R.id.button_cancel);
        counters("");
        timer.pause().resume();
        counters("");
        click(timer.get(), R.id.button_book);
        idle(1000);
        // Backing out of a fresh MainActivity clears the counters and goes home.
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
        counters("");
        assertTrue(home());
        // A whole 30-minute track then passes with no new home intent, and the first track is
        // reported paused at 0.
        idle(30 * MINUTE);
        assertEquals("قصه اول paused at 0", playing());
        assertFalse(home());
    }

    @Test
    public void afterTheBookEndsSessionWhenLastTrackEnds() throws Exception {
        // Two tracks are queued, then stop after the book is chosen.
        click(open(0, 1).get(), R.id.button_book);
        idle(1000);
        counters("بعد از اتمام کتاب");
        idle(30 * MINUTE);
        // The first track's end does not fire the timer; the second track starts.
        assertTrue(playing().startsWith("قصه دوم playing"));
        assertFalse(home());
        idle(30 * MINUTE);
        // Only the last track's end sends the user home and finishes the player.
        assertTrue(home());
        assertTrue(player.isFinishing());
        assertFalse(mediaPlayer.isPlaying());
        counters("");
    }
}
