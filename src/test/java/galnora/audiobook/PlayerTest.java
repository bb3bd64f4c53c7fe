/*
 * Drives the audiobook player end to end and supplies the setup that other listening tests import
 * statically. newProcess resets the MainActivity, ActivityTimer and player statics that a real
 * restart would clear, and makes ShadowMediaPlayer report every source as `length` ms long. shop
 * signs in through Shop and runs SplashScreen, then MainActivity, with Host.settle after each.
 * review opens BookReview for BOOK. play taps track rows to download them and opens AudioActivity
 * through player, which binds KillNotificationsService by hand. Tests then read the static views
 * and mediaPlayer imported from AudioActivity and advance simulated time with idle.
 */
package galnora.audiobook;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

import galnora.audiobook.classess.KillNotificationsService;
import galnora.audiobook.main.*;
import galnora.audiobook.other.*;

import static galnora.audiobook.other.AudioActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 (the player) and 5 (back to it by a drawer screen's float_button); the setup of the listening tests. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The book id that review opens and that shop marks as bought.
     */
    static final int BOOK = 101;
    /**
     * The KillNotificationsService instance player last created; NotificationTest calls
     * onTaskRemoved on it.
     */
    static KillNotificationsService service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process's statics; the device's media info: each track lasts `length` ms. */
    static void newProcess(int length) {
        // A fresh static player, so a track or position from an earlier test cannot leak in.
        mediaPlayer = new MediaPlayer();
        MainActivity.songName = MainActivity.bookName = " ";
        MainActivity.fileInputStreams = null;
        MainActivity.showFloating = MainActivity.isFinishTimer = false;
        MainActivity.countDownTimer = null;
        MainActivity.isFirst = true;
        ActivityTimer.countdownText = "";
        // Every data source reports this duration and no preparation delay; with 90000 ms the
        // player shows "1:30".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 0));
    }

    static BookReview openBook(boolean bought, int length) throws Exception {
        shop(bought, length);
        return review();
    }

    /** A new user signed in (bought: the book in "buying", as a sign-in stores its orders) and the shop read. */
    static void shop(boolean bought, int length) throws Exception {
        newProcess(length);
        Shop.signIn(app());
        Robolectric.buildActivity(SplashScreen.class).setup();
        Host.settle();
        // INSERT OR REPLACE still succeeds if the sign-in already stored this row.
        if (bought) SplashScreen.database.execSQL("INSERT OR REPLACE INTO buying (id) VALUES (?)", new Object[]{BOOK});
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
    }

    static BookReview review() {
        BookReview review = Robolectric.buildActivity(BookReview.class, new Intent(app(), BookReview.class).putExtra("id", BOOK)).setup().get();
        Host.settle();
        // Drains the queued started intents, so later getNextStartedActivity calls see only what
        // comes after the review.
        started();
        return review;
    }

    static RecyclerView tracks(BookReview review) {
        review.findViewById(R.id.rl_song).performClick();
        // Gives the track list 100 ms of looper time to appear after rl_song is tapped.
        idle(100);
        return review.findViewById(R.id.recycler_list_song);
    }

    /** Downloads the tracks at these rows, taps the first again and opens the player it starts. */
    static ActivityController<AudioActivity> play(BookReview review, int... rows) {
        RecyclerView list = tracks(review);
        for (int row : rows) {
            list.getChildAt(row).performClick();
            // A first tap on a row downloads its track; settle waits for that background work
            // before the next row.
            Host.settle();
        }
        // The second tap on the first given row plays it. With rows 1, 0, track two is tapped
        // again, so "قصه دوم" plays.
        list.getChildAt(rows[0]).performClick();
        return player(started());
    }

    /** The system's part: it binds KillNotificationsService for the player. */
    static ActivityController<AudioActivity> player(Intent intent) {
        service = Robolectric.buildService(KillNotificationsService.class).create().get();
        // The shadow app returns this binder when the player binds the service; it is set before
        // the activity is built so the player's bind gets it.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), KillNotificationsService.class), service.onBind(intent));
        ActivityController<AudioActivity> player = Robolectric.buildActivity(AudioActivity.class, intent).setup();
        idle(0);
        return player;
    }

    static Intent started() {
        Intent last = null;
        // Keeps draining the queue and keeps the last intent; it returns null when nothing was
        // started.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    static void idle(long ms) {
        // idleFor advances the main looper's clock, running delayed posts such as position updates
        // and track ends; ShadowMediaPlayer's position follows that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static int icon(ImageView view) {
        // The resource id the drawable was made from, used to tell the play icon from the pause
        // icon.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String playing() {
        // The position is shown in whole seconds, so 35900 ms reads as 35.
        return selectedFile.getText() + (mediaPlayer.isPlaying() ? " playing at " : " paused at ") + mediaPlayer.getCurrentPosition() / 1000;
    }

    static void floatButton(Class<? extends Activity> drawerScreen) {
        Activity screen = Robolectric.buildActivity(drawerScreen).setup().get();
        Host.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.float_button).getVisibility());
        click(screen, R.id.float_button);
    }

    @Test
    public void tapOnReadyTrackPlaysIt() throws Exception {
        AudioActivity player = play(openBook(true, 90000), 1, 0).get();
        assertEquals("قصه دوم playing at 0", playing());
        assertEquals("قصه‌های کوتاه", toolbarText.getText().toString());
        assertNotNull(((ImageView) player.findViewById(R.id.image_book)).getDrawable());
        // The 90000 ms duration from newProcess, shown as minutes:seconds.
        assertEquals("1:30", songTime.getText().toString());
        RecyclerView list = player.findViewById(R.id.recycler_list_song);
        assertEquals("قصه اول", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void controlsAndTrackEnds() throws Exception {
        AudioActivity player = play(openBook(true, 90000), 0, 1).get();
        assertEquals(Arrays.asList("قصه اول", "قصه دوم"), player.getIntent().getStringArrayListExtra("names"));
        click(player, R.id.button_play);
        assertEquals("قصه اول paused at 0", playing());
        assertEquals(R.drawable.ic_play, icon(playButton));
        click(player, R.id.button_play);
        assertEquals(R.drawable.ic_pause, icon(playButton));
        click(player, R.id.button_next);
        click(player, R.id.button_next);
        click(player, R.id.button_prev);
        // 0 + 30 + 30 − 10 = 50 s.
        assertEquals(50, mediaPlayer.getCurrentPosition() / 1000);
        click(player, R.id.button_next);
        click(player, R.id.button_next);
        // 80 + 30 would pass 90 s, so that next is not taken.
        assertEquals("next stays within the track", 80, mediaPlayer.getCurrentPosition() / 1000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(20);
        // The seek is taken from the listener's start and stop calls; progress 20 gives 20 s, so
        // the bar counts seconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(20, mediaPlayer.getCurrentPosition() / 1000);
        // From 20 s, another 70 s reaches the 90 s end of track one.
        idle(70000);
        assertEquals("at the end the next track plays", "قصه دوم playing at 0", playing());
        // The second track is the last, so at its end playback stops and rewinds to 0.
        idle(90000);
        assertEquals("after the last it stops at the start", "قصه دوم paused at 0", playing());
        assertEquals(R.drawable.ic_play, icon(playButton));
        ((RecyclerView) player.findViewById(R.id.recycler_list_song)).getChildAt(0).performClick();
        assertEquals("قصه اول playing at 0", playing());
        // Tapping a row stores that track's entry from the "array" extra under "currentSong".
        assertEquals(player.getIntent().getStringArrayListExtra("array").get(0), SplashScreen.SaveSharedPreference.get(player, "currentSong"));
    }

    @Test
    public void duckingEndsAndClosedPlayerLeavesNothingBehind() throws Exception {
        ActivityController<AudioActivity> controller = play(openBook(true, 90000), 0, 1);
        AudioActivity player = controller.get();
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // After a transient duck, regaining focus must restore volume 1.0.
        assertEquals("full volume again", 1f, shadowOf(mediaPlayer).getLeftVolume(), 0);
        ((RecyclerView) player.findViewById(R.id.recycler_list_song)).getChildAt(1).performClick();
        idle(0);
        // Full teardown; the three checks that follow confirm no service binding, pending position
        // update or phone-state listener is left.
        controller.pause().stop().destroy();
        assertEquals("service bindings", 0, shadowOf(app()).getBoundServiceConnections().size());
        assertFalse("position updates", player.handler.hasMessagesOrCallbacks());
        assertEquals("call listener", 0, shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
    }

    @Test
    public void bookWithoutImagePlays() throws Exception {
        shop(true, 90000);
        // Every home item loses its image before the review opens, so the player must cope with a
        // null image.
        for (galnora.audiobook.adapter.RecyclerMainAdapter.MainItem item : MainActivity.items) item.image = null;
        play(review(), 0);
        assertEquals("قصه اول playing at 0", playing());
    }

    @Test
    public void floatButtonReopensPlayingPlayer() throws Exception {
        // The player is destroyed while track one is still playing.
        play(openBook(true, 90000), 0, 1).pause().stop().destroy();
        floatButton(ActivityTimer.class);
        player(started());
        assertEquals("قصه اول playing at 0", playing());
        assertEquals(R.drawable.ic_pause, icon(playButton));
        // The reopened player still moves on to the next track at the end.
        idle(90000);
        assertEquals("قصه دوم playing at 0", playing());
    }

    @Test
    public void afterPauseDrawerScreensFloatButtonReopensPausedPlayer() throws Exception {
        AudioActivity player = play(openBook(true, 90000), 1, 0).get();
        // 40 s into track two, then paused.
        idle(40000);
        click(player, R.id.button_play);
        ((NavigationView) player.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.home, 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        Host.settle();
        click(home, R.id.float_button);
        AudioActivity again = player(started()).get();
        // The float button reopens the same track, paused at the same 40 s.
        assertEquals("قصه دوم paused at 40", playing());
        assertEquals(R.drawable.ic_play, icon(playButton));
        RecyclerView list = again.findViewById(R.id.recycler_list_song);
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals("قصه اول playing at 0", playing());
    }

    @Test
    public void afterAppClosedFloatButtonRestoresSavedTrack() throws Exception {
        ActivityController<AudioActivity> player = play(openBook(true, 90000), 1, 0);
        idle(40000);
        click(player.get(), R.id.button_play);
        player.pause().stop().destroy();
        // newProcess resets the statics and the player, as an app restart would, so only saved
        // state remains.
        newProcess(90000);
        floatButton(MainActivity.class);
        AudioActivity again = player(started()).get();
        // Expected 35 s, 5 s before the 40 s at which it was paused.
        assertEquals("قصه دوم paused at 35", playing());
        assertEquals("قصه‌های کوتاه", toolbarText.getText().toString());
        click(again, R.id.button_play);
        idle(1000);
        // One second of playing takes it from 35 s to 36 s.
        assertEquals("قصه دوم playing at 36", playing());
    }
}
