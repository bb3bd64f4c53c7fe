/*
 * Plays a book's audio tracks from files in app-private storage, inside a navigation drawer with a
 * two-column grid of track names, a seek bar, elapsed and total time, and a volume bar. onCreate
 * picks one of three start paths: a fresh start from intent extras (SetupPlayer), reattaching
 * views to a static player that still holds a track (BackActivity), or rebuilding the player from
 * shared preferences (SetupRestore). Track state is shared through static fields imported from
 * MainActivity (nowPlaying, songName, songNameList, fileInputStreams) and saved to preferences
 * whenever the track changes, so a later restore can resume it. setMediaPlayer replaces the player
 * and refreshes a custom notification through a bound service. A self-reposting handler task keeps
 * the seek bar and time in step, and audio focus, becoming-noisy broadcasts and phone call state
 * pause or resume playback.
 */
package galnora.audiobook.other;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import galnora.audiobook.R;
import galnora.audiobook.classess.KillNotificationsService;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.main.ActivityTimer;
import galnora.audiobook.main.CategoryActivity;
import galnora.audiobook.main.LibraryActivity;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.ProfileActivity;
import galnora.audiobook.main.SplashScreen;

import static galnora.audiobook.main.MainActivity.bookName;
import static galnora.audiobook.main.MainActivity.countDownTimer;
import static galnora.audiobook.main.MainActivity.fileInputStreams;
import static galnora.audiobook.main.MainActivity.isFinishTimer;
import static galnora.audiobook.main.MainActivity.nowPlaying;
import static galnora.audiobook.main.MainActivity.showFloating;
import static galnora.audiobook.main.MainActivity.songName;
import static galnora.audiobook.main.MainActivity.songNameList;

/**
 * The activity registers itself as the navigation-item listener and the audio focus listener, and
 * as the click listener for the drawer header image; onClick also switches on the player button
 * IDs.
 */
public class AudioActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * The three action strings are put on broadcast intents by setListener, one for each button of
     * the custom notification.
     */
    public static final String NOTIFY_NEXT = "galnora.audiobook.next";
    public static final String NOTIFY_PRE = "galnora.audiobook.preview";
    public static final String NOTIFY_PLAY = "galnora.audiobook.play";
    /**
     * Milliseconds the next button adds to the position in onClick; for example, 65000 becomes
     * 95000.
     */
    public static final int stepValueForward = 30000;
    /**
     * Milliseconds the previous button subtracts from the position in onClick; for example, 65000
     * becomes 55000.
     */
    public static final int stepValueBackward = 10000;
    /**
     * Period in milliseconds of the UI refresh task posted in onCreate.
     */
    public static final int updateFreq = 1000;
    /**
     * These views are static and reassigned on every SetupView, so they always point at the views
     * of the most recently created instance.
     */
    public static ImageView nextButton;
    public static ImageView prevButton;
    public static ImageView playButton;
    public static TextView selectedFile;
    public static SeekBar seekBar;
    public static TextView songTime;
    public static TextView currentTime;
    public static TextView counterTimer;
    public static TextView toolbarText;
    /**
     * The player is static so playback keeps going when this activity is closed and reopened;
     * onCreate reattaches to it while this process holds its tracks, and restores it otherwise.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Shows the "amount" preference in Persian digits; it is set in SetupView and refreshed in
     * onResume.
     */
    private TextView counterPrice;
    /**
     * toolbar
     */
    private Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Rebuilt by each SetupRecycler call over the static songNameList.
     */
    private RecyclerAudioAdapter adapter;
    private TextView textHeader;
    private AudioManager audioManager;
    /**
     * File names in app storage, in the same order as songNameList and fileInputStreams, so index
     * i of each list refers to the same track.
     */
    private ArrayList<String> songList;
    /**
     * Book cover shown in bookImage; it comes from BookReview.bookBitmap on a fresh start and is
     * decoded from the "bookImage" preference on restore.
     */
    private Bitmap imageBook;
    /**
     * Read from the "where" extra; 1 selects a fresh start from intent extras.
     */
    private int where;
    /**
     * The manager and listener are kept in fields so onDestroy can stop listening with the same
     * listener object.
     */
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private Context mContext = this;
    public RecyclerView recyclerView;
    /**
     * Descriptor of the loaded track; stopPlay reloads the player from it after the last track
     * ends.
     */
    public FileDescriptor fileDescriptor;
    public FileInputStream inputStream;
    ImageView profileImage;
    ImageView bookImage;

    /**
     * SetupView must run first because every start path writes into the views it finds;
     * initControls runs after that on all three paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_dawer);
        SetupView();
        where = getIntent().getExtras().getInt("where", 0);
        if (where == 1) {
            SetupPlayer();
        } else if (fileInputStreams != null) {
            BackActivity();
        } else {
            SetupRestore();
        }
        initControls();
        // This runs once right away, then reposts itself on the handler every updateFreq ms, so
        // the seek bar and time text follow playback until onDestroy removes it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePosition();
                handler.postDelayed(this, updateFreq);
            }
        });
    }

    /**
     * Set the basic view
     */
    private void SetupView() {
        //background
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.activity_audio, null, false);
        //find the toolbar and set it
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //find the navigation drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 makes the inflated screen the drawer's first child, the position DrawerLayout
        // uses for its main content, so the drawer panel stays above it.
        drawerLayout.addView(contentView, 0);
        //find the image and text on the header
        View view = navigationView.getHeaderView(0);
        profileImage = (ImageView) view.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);
        textHeader = (TextView) view.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));
        Menu menu = navigationView.getMenu();
        // Menu items 0 and 5 carry action views that each hold a text_counter view; only item 0's
        // text is set here, and counterTimer stays static for other code to fill.
        counterPrice = (TextView) menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        counterTimer = (TextView) menu.getItem(5).getActionView().findViewById(R.id.text_counter);
        //find the view and init them
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_list_song);
        selectedFile = (TextView) contentView.findViewById(R.id.text_song_name);
        seekBar = (SeekBar) contentView.findViewById(R.id.seek_song);
        playButton = (ImageView) contentView.findViewById(R.id.button_play);
        prevButton = (ImageView) contentView.findViewById(R.id.button_prev);
        nextButton = (ImageView) contentView.findViewById(R.id.button_next);
        songTime = (TextView) contentView.findViewById(R.id.text_song_time);
        currentTime = (TextView) contentView.findViewById(R.id.text_song_current);
        seekBar.setOnSeekBarChangeListener(seekBarChanged);
        isMovingSeekbar = false;
        currentFile = "";
        content = null;
        toolbarText = (TextView) contentView.findViewById(R.id.toolbar_text);
        toolbarText.setText(bookName);
        bookImage = (ImageView) contentView.findViewById(R.id.image_book);
        // When BookReview has no bitmap, imageBook keeps its current value, which is null on a new
        // instance until a restore path decodes the saved cover.
        if (BookReview.bookBitmap != null)
            imageBook = BookReview.bookBitmap;
        bookImage.setImageBitmap(imageBook);
        //set up other stuff
        registerBecomingNoisyReceiver();
        callStateListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));
        selectedFile.setText(songName);
    }

    /**
     * Set up the player activity
     */
    private void SetupPlayer() {
        // Focus is requested before playback starts, so this activity receives onAudioFocusChange
        // callbacks for it.
        requestAudioFocus();
        try {
            //get data
            songList = getIntent().getStringArrayListExtra("array");
            songNameList = getIntent().getStringArrayListExtra("names");
            fileInputStreams = new ArrayList<>();
            nowPlaying = getIntent().getExtras().getInt("nowPlaying");
            // If any file is missing, FileNotFoundException jumps to the catch below and the rest
            // of the setup, player included, is skipped.
            for (int i = 0; i < songList.size(); i++)
                fileInputStreams.add(openFileInput(songList.get(i)));
            inputStream = openFileInput(getIntent().getExtras().getString("inputStream"));
            fileDescriptor = inputStream.getFD();
            showFloating = true;
            //save the data
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < songList.size(); i++) {
                stringBuilder.append(songList.get(i));
                stringBuilder.append(",");
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < songNameList.size(); i++) {
                builder.append(songNameList.get(i));
                builder.append(",");
            }
            //get image and name (a book may have no image)
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (BookReview.bookBitmap != null)
                BookReview.bookBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            String encoded = Base64.encodeToString(b, Base64.DEFAULT);
            SplashScreen.SaveSharedPreference.set(mContext, "currentSong", getIntent().getExtras().getString("inputStream"));
            SplashScreen.SaveSharedPreference.set(mContext, "listSong", stringBuilder.toString());
            SplashScreen.SaveSharedPreference.set(mContext, "listName", builder.toString());
            SplashScreen.SaveSharedPreference.set(mContext, "nowPlaying", String.valueOf(nowPlaying));
            // songName is not assigned in this method; the value saved is whatever the static
            // field already holds.
            SplashScreen.SaveSharedPreference.set(mContext, "songName", String.valueOf(songName));
            SplashScreen.SaveSharedPreference.set(mContext, "bookName", String.valueOf(bookName));
            SplashScreen.SaveSharedPreference.set(mContext, "bookImage", encoded);
            //set media player
            SetupRecycler();
            // Passing true makes the selected track start playing at once.
            setMediaPlayer(fileDescriptor, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Restore from on destroy
     */
    private void SetupRestore() {
        try {
            //get data
            songList = new ArrayList<>();
            songList.addAll(Arrays.asList(SplashScreen.SaveSharedPreference.get(mContext, "listSong").split(",")));
            songNameList = new ArrayList<>();
            songNameList.addAll(Arrays.asList(SplashScreen.SaveSharedPreference.get(mContext, "listName").split(",")));
            fileInputStreams = new ArrayList<>();
            nowPlaying = Integer.parseInt(SplashScreen.SaveSharedPreference.get(mContext, "nowPlaying"));
            for (int i = 0; i < songList.size(); i++)
                fileInputStreams.add(openFileInput(songList.get(i)));
            inputStream = openFileInput(SplashScreen.SaveSharedPreference.get(mContext, "currentSong"));
            // songName must be set before setMediaPlayer, because startPlay shows it as the title
            // and the notification shows it too.
            songName = SplashScreen.SaveSharedPreference.get(mContext, "songName");
            fileDescriptor = inputStream.getFD();
            showFloating = true;
            //set media player
            SetupRecycler();
            // Passing false prepares the track without starting it, so the user comes back to a
            // paused player at the restored position.
            setMediaPlayer(fileDescriptor, false);
            // "mediaSeek" is written by onDestroy 5000 ms before the position at that moment; for
            // example, leaving at 125000 ms restores to 120000 ms.
            mediaPlayer.seekTo(Integer.parseInt(SplashScreen.SaveSharedPreference.get(mContext, "mediaSeek")));
            toolbarText.setText(SplashScreen.SaveSharedPreference.get(mContext, "bookName"));
            songName = SplashScreen.SaveSharedPreference.get(mContext, "songName");
            byte[] imageAsBytes = Base64.decode(SplashScreen.SaveSharedPreference.get(mContext, "bookImage").getBytes(), Base64.DEFAULT);
            imageBook = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            bookImage.setImageBitmap(imageBook);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the RecyclerView's adapter
     */
    private void SetupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.setHasFixedSize(true);
        //Initiate adapter
        adapter = new RecyclerAudioAdapter(mContext, songNameList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * method to initiate the play of a new stream
     */
    public void setMediaPlayer(FileDescriptor fileDescriptor, boolean play) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(fileDescriptor);
                startPlay(fileDescriptor, play);
                //prepare the song info
                songTime.setText(mediaPlayer.getDuration() / (1000 * 60) + ":" + String.valueOf(Math.abs((mediaPlayer.getDuration() % (1000 * 60) / 1000))));
                // The seek bar works in whole seconds; 185000 ms gives a maximum of 185.
                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                //set listeners and custom notification
                mediaPlayer.setOnCompletionListener(onCompletion);
                mediaPlayer.setOnErrorListener(onError);
                // A partial wake lock keeps the CPU running during playback while the screen is
                // off.
                mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
                // Posts the notification again so it shows the new songName.
                CustomNotification(mContext);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restore the views while the player already holds a track, playing or paused
     */
    private void BackActivity() {
        if (!songName.equalsIgnoreCase(" ") && mediaPlayer != null) {
            SetupRecycler();
            // songList is an instance field and is gone with the previous activity, so it is read
            // back from preferences; songNameList and fileInputStreams are static and still set.
            songList = new ArrayList<>(Arrays.asList(SplashScreen.SaveSharedPreference.get(mContext, "listSong").split(",")));
            toolbarText.setText(SplashScreen.SaveSharedPreference.get(mContext, "bookName"));
            byte[] imageAsBytes = Base64.decode(SplashScreen.SaveSharedPreference.get(mContext, "bookImage").getBytes(), Base64.DEFAULT);
            imageBook = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            bookImage.setImageBitmap(imageBook);
            //prepare  songInfo
            songTime.setText(mediaPlayer.getDuration() / (1000 * 60) + ":" + String.valueOf(Math.abs((mediaPlayer.getDuration() % (1000 * 60) / 1000))));
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            //set media player Listener
            mediaPlayer.setOnCompletionListener(onCompletion);
            mediaPlayer.setOnErrorListener(onError);
            mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
            // The play button icon is matched to whether the reused player is running or paused.
            if (mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause);
            } else {
                playButton.setImageResource(R.drawable.ic_play);
            }
            selectedFile.setText(songName);
        }
    }

    private SeekBar volumeSeekbar = null;

    /**
     * Binds the volume bar to STREAM_MUSIC: its range and start value come from AudioManager, and
     * each change sets the stream volume directly. Flag 0 shows no system volume UI. Any
     * exception, for example a missing seek_volume view, is only printed.
     */
    private void initControls() {
        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.seek_volume);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * variables to check the seek bar update
     */
    private boolean isMovingSeekbar = false;
    public String currentFile = "";
    public String content = null;

    /**
     * An inner, non-static class, so a row click can set the activity's fileDescriptor and call
     * setMediaPlayer directly.
     */
    public class RecyclerAudioAdapter extends RecyclerView.Adapter<RecyclerAudioAdapter.AudioHolder> {
        private Context mContext;
        private ArrayList<String> items;

        public RecyclerAudioAdapter(Context mContext, ArrayList<String> items) {
            this.mContext = mContext;
            this.items = items;
        }

        @NonNull
        @Override
        public AudioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AudioHolder(LayoutInflater.from(mContext).inflate(R.layout.w_row_player, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AudioHolder holder, final int position) {
            holder.name.setText(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //get all needed file variables
                    try {
                        fileDescriptor = fileInputStreams.get(position).getFD();
                        songName = songNameList.get(position);
                        setMediaPlayer(fileDescriptor, true);
                        nowPlaying = position;

                        SplashScreen.SaveSharedPreference.set(mContext, "currentSong", songList.get(position));
                        SplashScreen.SaveSharedPreference.set(mContext, "nowPlaying", String.valueOf(nowPlaying));
                        SplashScreen.SaveSharedPreference.set(mContext, "songName", String.valueOf(songName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the list given to the constructor, which SetupRecycler passes
            // as songNameList.
            return items.size();
        }

        public class AudioHolder extends RecyclerView.ViewHolder {
            TextView name;

            public AudioHolder(View itemView) {
                super(itemView);

                name = (TextView) itemView.findViewById(R.id.text_name);
            }
        }
    }

    /**
     * Starts the play function of the player
     *
     * @param file your fileDescriptor
     */
    private void startPlay(FileDescriptor file, boolean play) {
        if (mediaPlayer != null) {
            selectedFile.setText(songName);
            if (play)
                seekBar.setProgress(0);
            mediaPlayer.stop();
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(file);
                mediaPlayer.prepare();
                if (play)
                    mediaPlayer.start();
                if (play)
                    playButton.setImageResource(R.drawable.ic_pause);
                // Refreshes the seek bar and time at once instead of waiting up to updateFreq ms
                // for the next scheduled refresh.
                updatePosition();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stop the playback
     */
    private void stopPlay() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(fileDescriptor);
                mediaPlayer.prepare();
                playButton.setImageResource(R.drawable.ic_play);
                seekBar.setProgress(0);
                mediaPlayer.setOnCompletionListener(onCompletion);
                mediaPlayer.setOnErrorListener(onError);
                mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
                CustomNotification(mContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listener for when mediaPlayer completed it's playback
     */
    private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            nowPlaying = nowPlaying + 1;
            if (nowPlaying < fileInputStreams.size()) {
                try {
                    fileDescriptor = fileInputStreams.get(nowPlaying).getFD();
                    songName = songNameList.get(nowPlaying);
                    setMediaPlayer(fileDescriptor, true);
                    SplashScreen.SaveSharedPreference.set(mContext, "currentSong", songList.get(nowPlaying));
                    SplashScreen.SaveSharedPreference.set(mContext, "nowPlaying", String.valueOf(nowPlaying));
                    SplashScreen.SaveSharedPreference.set(mContext, "songName", String.valueOf(songName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // When the static isFinishTimer flag is set, reaching the end of the list cancels
                // the countdown, clears the timer's displayed text, closes this screen and opens
                // the launcher home screen.
                if (isFinishTimer) {
                    // finish timer happen
                    seekBar.setProgress(0);
                    mediaPlayer.seekTo(0);
                    isFinishTimer = false;
                    countDownTimer.cancel();
                    ActivityTimer.ChangeActionView("");
                    if (ActivityTimer.countdownText != null)
                        ActivityTimer.countdownText = "";
                    finish();
                    // ACTION_MAIN with CATEGORY_HOME opens the device home screen;
                    // FLAG_ACTIVITY_NEW_TASK lets it start in its own task.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else
                    stopPlay();
            }
        }
    };

    /**
     * Non Fatal Error Event
     */
    private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    /**
     * update user's interface position
     */
    private void updatePosition() {
        if (!songName.equalsIgnoreCase(" ") && mediaPlayer != null) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
            currentTime.setText(String.valueOf(mediaPlayer.getCurrentPosition() / (1000 * 60)) + ":" + String.valueOf(Math.abs((mediaPlayer.getCurrentPosition() % (1000 * 60) / 1000))));
        }
    }

    /**
     * Handler to update UI timer, progress bar etc,.
     */
    public Handler handler = new Handler();

    /**
     * OnChange Listener For the seekbar
     */
    private SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isMovingSeekbar) {
                mediaPlayer.seekTo(progress * 1000);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isMovingSeekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isMovingSeekbar = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SplashScreen.SaveSharedPreference.set(mContext, "mediaSeek", String.valueOf(mediaPlayer.getCurrentPosition() - 5000));
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(MusicNoisyReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                int seekto = mediaPlayer.getCurrentPosition() + stepValueForward;
                if (seekto <= mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(seekto);
                }
                break;
            case R.id.button_prev:
                int seekto1 = mediaPlayer.getCurrentPosition() - stepValueBackward;
                if (seekto1 <= mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(seekto1);
                }
                break;
            case R.id.button_play:
                if (!songName.equalsIgnoreCase(" ") && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.ic_play);
                    } else {
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.ic_pause);
                        updatePosition();
                    }
                } else {
                    Toast.makeText(mContext, "ابتدا یک فایل را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_header:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
        }
    }

    /**
     * Carried across recreation in the saved-instance bundle under "ServiceState".
     */
    boolean serviceBound = false;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("ServiceState");
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                mediaPlayer.pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                mediaPlayer.pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    /**
     * Requests long-term focus (AUDIOFOCUS_GAIN) on STREAM_MUSIC with this activity as the
     * listener, and returns true only when it is granted.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    /**
     * On Android O and later, it creates the notification channel before posting, since a
     * notification needs its channel there. Creating a channel with an existing ID does not add a
     * second one. The channel ID must equal the one given to NotificationCompat.Builder below. The
     * notification itself is built only after the service connects.
     */
    private void CustomNotification(final Context mContext) {
        // The manager is held in a one-element final array, which the anonymous ServiceConnection
        // below reads.
        final NotificationManager[] notificationManager = {(NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE)};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "ketab98_1";
            CharSequence name = "ketab98";
            String Description = "This is ketab98 channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            notificationManager[0].createNotificationChannel(mChannel);
        }
        // The notification is posted only once the service is bound, after it has also been
        // started; the binding is then released, the started service stays. It always uses ID 22,
        // so each call replaces the previous one instead of stacking.
        ServiceConnection connection = new ServiceConnection() {
            @Override

            public void onServiceConnected(ComponentName name, IBinder service) {
                // Bound to the service: cast the IBinder and get the service instance
                KillNotificationsService.KillBinder binder = (KillNotificationsService.KillBinder) service;
                KillNotificationsService mForegroundService = binder.service;

                mForegroundService.startService(new Intent(mContext, KillNotificationsService.class));
                RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.x_music_notification);
                // The title is the static songName at the moment the service connects.
                remoteViews.setTextViewText(R.id.text_name, songName);
                Notification notification = new NotificationCompat.Builder(mContext, "ketab98_1")
                        .setSmallIcon(R.drawable.logo_ketab98_violet)
                        .setCustomContentView(remoteViews)
                        .setOngoing(false)
                        .setCustomBigContentView(remoteViews)
                        .setContentTitle("ketab98")
                        .build();
                // The button click intents are added to the same RemoteViews before notify sends
                // the notification.
                setListener(remoteViews, mContext);
                notificationManager[0].notify(KillNotificationsService.NOTIFICATION_ID, notification);
                mContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(AudioActivity.this, KillNotificationsService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, and
        // onServiceConnected then posts the notification.
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    /**
     * Builds broadcast intents for previous, play and next, limited to this app's package by
     * setPackage. All three use request code 0 but have different actions, so the system keeps
     * them as separate PendingIntents. FLAG_UPDATE_CURRENT refreshes an existing match instead of
     * creating a new one.
     */
    private static void setListener(RemoteViews remoteViews, Context mContext) {
        Intent pre = new Intent(NOTIFY_PRE).setPackage(mContext.getPackageName());
        Intent play = new Intent(NOTIFY_PLAY).setPackage(mContext.getPackageName());
        Intent next = new Intent(NOTIFY_NEXT).setPackage(mContext.getPackageName());
        PendingIntent prevIntent = PendingIntent.getBroadcast(mContext, 0, pre, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.button_prev, prevIntent);
        PendingIntent playIntent = PendingIntent.getBroadcast(mContext, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.button_play, playIntent);
        PendingIntent nextIntent = PendingIntent.getBroadcast(mContext, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.button_next, nextIntent);

    }

    /**
     * Registered in SetupView on every create and unregistered in onDestroy. The receiver pauses
     * playback when the audio output changes, such as headphones being unplugged.
     */
    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(MusicNoisyReceiver, intentFilter);
    }

    private BroadcastReceiver MusicNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though the filter holds only this one action.
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                //pause audio on ACTION_AUDIO_BECOMING_NOISY
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_play);
            }

        }
    };

    //Handle incoming phone calls
    private boolean ongoingCall = false;

    /**
     * Ringing pauses the player, and the next idle state starts it again. Other call states change
     * nothing. The listener is registered here from SetupView and removed in onDestroy.
     */
    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Start listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    //if the phone is ringing pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            ongoingCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing.
                        if (mediaPlayer != null) {
                            if (ongoingCall) {
                                ongoingCall = false;
                                mediaPlayer.start();
                            }
                        }
                        break;
                }
            }
        };
        // Register the listener with the telephony manager
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
                startActivity(new Intent(mContext, MainActivity.class));
                break;
            case R.id.profile:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.library:
                startActivity(new Intent(mContext, LibraryActivity.class));
                break;
            case R.id.category:
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;
            case R.id.money:
                startActivity(new Intent(mContext, WalletActivity.class));
                break;
            case R.id.timer:
                startActivity(new Intent(mContext, ActivityTimer.class));
                break;
            case R.id.policy:
                startActivity(new Intent(mContext, PrivacyPolicy.class));
                break;
            case R.id.site:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook-store.example/"));
                startActivity(i);
                break;
            case R.id.app:
                startActivity(new Intent(mContext, ApplicationIntro.class));
                break;
            case R.id.share:
                new ShareClass(mContext, "به اشتراک گذاری توسط", "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران", "http://audiobook-store.example/" + " \n " + "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;
        }
        return false;
    }
}
