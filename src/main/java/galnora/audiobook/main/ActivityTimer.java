/*
 * Hosts the sleep timer screen inside the shared navigation drawer layout and runs one app-wide
 * CountDownTimer stored in MainActivity.countDownTimer. The user picks a minute count from the
 * NumberPicker or the end-of-book option, and StartCount replaces any running timer. Each tick
 * formats the remaining time, stores it in countdownText and pushes it through ChangeActionView to
 * every screen's counter view that is currently set. When the countdown ends, playback is paused,
 * the text is cleared and the home screen is shown. onResume re-applies the stored text so a timer
 * started earlier is displayed at once.
 */
package galnora.audiobook.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import galnora.audiobook.R;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.other.ApplicationIntro;
import galnora.audiobook.other.AudioActivity;
import galnora.audiobook.other.BookReview;
import galnora.audiobook.other.BookmarkActivity;
import galnora.audiobook.other.HelpAndSupport;
import galnora.audiobook.other.PrivacyPolicy;
import galnora.audiobook.other.WalletActivity;

public class ActivityTimer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    //Floating Action Button
    public static FloatingActionButton floatingActionButton;

    //Navigation Drawer
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Text inside the first drawer menu item's action view, showing the wallet amount read from
     * preferences.
     */
    private TextView counterPrice;
    /**
     * The activity itself, used for intents and preferences, and by the timer callbacks to launch
     * the home screen.
     */
    private Context mContext = this;

    //Header
    ImageView profileImage;
    private TextView textHeader;

    //Timer
    public static TextView counterTimer;
    /**
     * Static so that the static ChangeActionView can write the countdown to this screen's label.
     * It is assigned in SetupView.
     */
    public static TextView timerText;
    /**
     * The last countdown text. It is re-applied in onResume and cleared when the timer ends or is
     * cancelled and in onDestroy.
     */
    public static String countdownText = "";
    /**
     * Countdown length in minutes, converted to milliseconds in StartCount. The book or accept
     * button sets it before each start.
     */
    private long time = 10;

    //NumberPicker
    NumberPicker numberPicker;
    /**
     * Picker labels in Persian digits. The chosen label is also parsed directly as the minute
     * count, which works because Long.parseLong accepts any Unicode decimal digits.
     */
    private String[] data = new String[]{"۱۰", "۲۰", "۳۰", "۶۰", "۹۰", "۱۲۰"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_dawer);

        SetupView();

    }

    private void SetupView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content layout is inflated separately and inserted into the drawer as its first
        // child further down, so it sits behind the navigation drawer.
        View contentView = inflater.inflate(R.layout.activity_timer, null, false);

        toolbar = contentView.findViewById(R.id.toolbar);
        // getSupportActionBar on the next line depends on this toolbar already being installed as
        // the action bar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        toggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.open_drawer,
                R.string.close_drawer);

        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout.addView(contentView, 0);

        View headerView = navigationView.getHeaderView(0);
        profileImage = headerView.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);
        textHeader = headerView.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));

        Menu menu = navigationView.getMenu();
        // Menu item 0 holds the wallet counter and item 5 the timer counter. Both action views use
        // the same view id, so only the menu index tells them apart.
        counterPrice = menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));

        counterTimer = menu.getItem(5).getActionView().findViewById(R.id.text_counter);

        floatingActionButton = (FloatingActionButton) contentView.findViewById(R.id.float_button);
        // The floating button back to the player is shown only while MainActivity.showFloating is
        // set. onResume checks this again.
        if (MainActivity.showFloating) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }

        //-----------------------------Timer-----------------------------
        timerText = findViewById(R.id.text_timer);

        // The picker uses positions 1 to data.length, each displayed with the matching label, and
        // starts on the first label.
        numberPicker = findViewById(R.id.number_picker);
        numberPicker.setTypeface(MainActivity.customFont);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(data.length);
        numberPicker.setDisplayedValues(data);
        numberPicker.setValue(1);

        // Shows any countdown already running, so a reopened screen is not blank until the next
        // tick.
        ChangeActionView(countdownText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.showFloating) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
        // The wallet amount and display name are reloaded from preferences on every resume, so
        // values changed on other screens show up here.
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));

        ChangeActionView(countdownText);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownText = "";
    }

    private void StartCount(final boolean isTime) {

        // Only one timer exists at a time. The previous one is cancelled and dropped before the
        // new one replaces it, so two timers never drive the same views.
        if (MainActivity.countDownTimer != null) {
            MainActivity.countDownTimer.cancel();
            MainActivity.countDownTimer = null;
            timerText.setText("");
        }

        // Converts minutes to milliseconds with a one-second tick. For example, time 30 gives
        // 1,800,000 ms and time 320 gives 19,200,000 ms. Because time is a long, the product is
        // computed in long arithmetic.
        MainActivity.countDownTimer = new CountDownTimer(time * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into parts. For 3,725,000 ms this gives
                // seconds 5, minutes 2 and hours 1. The text is built seconds first, as 5 : 2 : 1
                // in Persian digits, and the hour part is left out when it is zero.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

                if (isTime) {
                    if (hours == 0) {
                        countdownText = PersianDigitConverter.PerisanNumber(String.valueOf(seconds) + " : " + String.valueOf(minutes));
                    } else {
                        countdownText = PersianDigitConverter.PerisanNumber(String.valueOf(seconds) + " : " + String.valueOf(minutes) + " : " + String.valueOf(hours));
                    }
                } else {
                    // In end-of-book mode a fixed label replaces the remaining time, while the
                    // countdown still runs underneath.
                    countdownText = "بعد از اتمام کتاب";
                }

                ChangeActionView(countdownText);
            }

            @Override
            public void onFinish() {
                // The null check covers the case where no audio has been opened yet.
                if (AudioActivity.mediaPlayer != null)
                    AudioActivity.mediaPlayer.pause();

                countdownText = "";
                ChangeActionView("");

                // ACTION_MAIN with CATEGORY_HOME brings up the launcher. FLAG_ACTIVITY_NEW_TASK
                // starts it in its own task.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(startMain);
            }
        };

        MainActivity.countDownTimer.start();
    }

    /**
     * Writes the same text to this screen's timer label and to every other screen's static counter
     * that is currently non-null. timerText itself is not checked, so SetupView must have run
     * before the first call.
     */
    public static void ChangeActionView(String text) {
        timerText.setText(text);

        if (MainActivity.counterTimer != null) {
            MainActivity.counterTimer.setText(text);
        }
        if (CategoryActivity.counterTimer != null) {
            CategoryActivity.counterTimer.setText(text);
        }
        if (ProfileActivity.counterTimer != null) {
            ProfileActivity.counterTimer.setText(text);
        }
        if (LibraryActivity.counterTimer != null) {
            LibraryActivity.counterTimer.setText(text);
        }
        if (BookmarkActivity.counterTimer != null) {
            BookmarkActivity.counterTimer.setText(text);
        }
        if (BookReview.counterTimer != null) {
            BookReview.counterTimer.setText(text);
        }
        if (HelpAndSupport.counterTimer != null) {
            HelpAndSupport.counterTimer.setText(text);
        }
        if (WalletActivity.counterTimer != null) {
            WalletActivity.counterTimer.setText(text);
        }
        if (AudioActivity.counterTimer != null) {
            AudioActivity.counterTimer.setText(text);
        }
        if (counterTimer != null) {
            counterTimer.setText(text);
        }

    }

    /**
     * Resets the end-of-book flag, then stops and discards the shared timer if there is one. It
     * always clears the stored and displayed text on every screen, so with no timer running it
     * only clears the text.
     */
    public static void CancelTimer() {
        MainActivity.isFinishTimer = false;
        if (MainActivity.countDownTimer != null) {
            MainActivity.countDownTimer.cancel();
            MainActivity.countDownTimer = null;
        }

        countdownText = "";
        ChangeActionView("");
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.category:
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;
            case R.id.library:
                startActivity(new Intent(mContext, LibraryActivity.class));
                break;
            case R.id.profile:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.money:
                startActivity(new Intent(mContext, WalletActivity.class));
                break;
            case R.id.home:
                startActivity(new Intent(mContext, MainActivity.class));
                break;
            case R.id.app:
                startActivity(new Intent(mContext, ApplicationIntro.class));
                break;
            case R.id.policy:
                startActivity(new Intent(mContext, PrivacyPolicy.class));
                break;
            case R.id.share:
                new ShareClass(mContext, "به اشتراک گذاری توسط", "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران", "http://audiobook-store.example/ \n کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;
            case R.id.site:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook-store.example/"));
                startActivity(intent);
                break;
            case R.id.timer:
                drawerLayout.closeDrawer(Gravity.START);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_header:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.button_book:
                // The end-of-book option sets MainActivity.isFinishTimer and runs a 320-minute
                // countdown that shows the fixed label instead of the time.
                MainActivity.isFinishTimer = true;
                time = 320;
                StartCount(false);
                break;
            case R.id.button_accept:
                // Picker values start at 1, so value 3 selects data[2] and starts a 30-minute
                // countdown that shows the remaining time.
                time = Long.parseLong(data[numberPicker.getValue() - 1]);
                MainActivity.isFinishTimer = false;
                StartCount(true);
                break;
            case R.id.button_cancel:
                MainActivity.isFinishTimer = false;
                CancelTimer();
                break;
            case R.id.float_button:
                // Opens the player screen with the extra where set to 0.
                startActivity(new Intent(mContext, AudioActivity.class).putExtra("where", 0));
                break;
        }
    }
}
