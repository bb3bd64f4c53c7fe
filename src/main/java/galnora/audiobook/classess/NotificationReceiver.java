/*
 * Handles playback actions sent as broadcasts, working directly on the static MediaPlayer and play
 * button held by AudioActivity. onReceive switches on the incoming action string. Play toggles
 * between pause and resume. Next and previous move the playback position by AudioActivity's
 * forward and backward step values.
 */
package galnora.audiobook.classess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import galnora.audiobook.R;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.other.AudioActivity;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * The switch in onReceive compares each incoming intent action against these exact strings, so
     * senders must use the same values.
     */
    public static final String NOTIFY_PLAY = "galnora.audiobook.play";
    public static final String NOTIFY_DEL = "galnora.audiobook.delete";
    public static final String NOTIFY_NEXT = "galnora.audiobook.next";
    public static final String NOTIFY_PRE = "galnora.audiobook.preview";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        switch (action){
            case NOTIFY_PLAY:

                // Toggling happens only when the player exists and a song name other than a single
                // space is set; otherwise a toast asks the user to choose a file first. The play
                // button icon is swapped to show the action now available.
                if (!MainActivity.songName.equalsIgnoreCase(" ") && AudioActivity.mediaPlayer != null) {
                    if (AudioActivity.mediaPlayer.isPlaying()) {
                        AudioActivity.mediaPlayer.pause();
                        AudioActivity.playButton.setImageResource(R.drawable.ic_play);
                    } else {
                        AudioActivity.mediaPlayer.start();
                        AudioActivity.playButton.setImageResource(R.drawable.ic_pause);
                    }
                } else {
                    Toast.makeText(context, "ابتدا یک فایل را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            case NOTIFY_DEL:

                break;
            case NOTIFY_NEXT:

                // Adds stepValueForward milliseconds to the current position. For example, at
                // 60000 ms with a step of 10000, the player seeks to 70000.
                int value_forward = AudioActivity.mediaPlayer.getCurrentPosition() + AudioActivity.stepValueForward;
                if (value_forward > AudioActivity.mediaPlayer.getDuration()) {
                    value_forward = AudioActivity.mediaPlayer.getDuration();
                } else {
                    AudioActivity.mediaPlayer.seekTo(value_forward);
                }
                break;

            case NOTIFY_PRE:
                // Subtracts stepValueBackward milliseconds from the current position. For example,
                // at 60000 ms with a step of 10000, the player seeks to 50000.
                int value_back = AudioActivity.mediaPlayer.getCurrentPosition() - AudioActivity.stepValueBackward;
                if (value_back > AudioActivity.mediaPlayer.getDuration()) {
                    value_back = AudioActivity.mediaPlayer.getDuration();
                } else {
                    AudioActivity.mediaPlayer.seekTo(value_back);
                }
                break;
        }

    }
}
