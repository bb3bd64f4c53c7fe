/*
 * Shows a screen whose support, bug and email rows open web pages, inside the same
 * navigation-drawer layout the profile screen uses. SetupView inflates this screen's own layout,
 * inserts it as the drawer's main content, and fills the header and drawer counters from
 * SplashScreen's stored values; onResume refreshes the floating button, the amount and the header
 * name. The drawer's app item points at this screen, so it only closes the drawer, while the
 * header picture opens the profile.
 */
package galnora.audiobook.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galnora.audiobook.R;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.main.ActivityTimer;
import galnora.audiobook.main.CategoryActivity;
import galnora.audiobook.main.LibraryActivity;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.ProfileActivity;
import galnora.audiobook.main.SplashScreen;

public class ApplicationIntro extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private Context mContext = this;
    private Toolbar toolbar;
    private FloatingActionButton floatingActionButton;
    private TextView counterPrice;
    ImageView profileImage;
    private TextView textHeader;
    /**
     * Public and static so other classes can reach this screen's timer counter; it is a separate
     * field from ProfileActivity.counterTimer.
     */
    public static TextView counterTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_dawer);
        SetupView();
    }

    // Methods
    public void SetupView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added at index 0 below, the position DrawerLayout treats
        // as main content, so the navigation view stays the sliding drawer.
        View contentView = inflater.inflate(R.layout.activity_application_intro, null, false);


        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        // setDrawerListener replaces any earlier listener rather than adding one; the toggle then
        // moves the toolbar's drawer icon with the drawer, and syncState sets its starting look.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.addView(contentView, 0);

        View view = navigationView.getHeaderView(0);
        profileImage = (ImageView) view.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);
        textHeader = (TextView) view.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));

        Menu menu = navigationView.getMenu();
        // Menu items are found by position, so item 0 must stay the one whose action view holds
        // the amount counter and item 5 the timer counter, or these lookups find other views or
        // throw.
        counterPrice = (TextView) menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));

        // Static field that is overwritten here, so only the most recently set-up drawer screen's
        // timer counter is reachable through it; onDestroy drops it.
        counterTimer = (TextView) menu.getItem(5).getActionView().findViewById(R.id.text_counter);


        floatingActionButton = (FloatingActionButton) contentView.findViewById(R.id.float_button);
        // Visibility follows the static MainActivity.showFloating flag, here and again in
        // onResume.
        if (MainActivity.showFloating) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the button, the amount and the header name are re-read when the screen returns; the
        // header picture keeps the bitmap set in SetupView.
        if (MainActivity.showFloating) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static counter is dropped while it is still this screen's view, so it no longer
        // keeps the destroyed screen; a newer copy's counter stays.
        if (counterTimer != null && counterTimer.getContext() == this) {
            counterTimer = null;
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the tapped item unselected in the drawer; the drawer is not
        // closed when another screen starts.
        switch (item.getItemId()) {
            case R.id.home:
                startActivity(new Intent(mContext, MainActivity.class));
                break;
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
            case R.id.policy:
                startActivity(new Intent(mContext, PrivacyPolicy.class));
                break;
            case R.id.share:
                new ShareClass(mContext, "به اشتراک گذاری توسط", "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران", "http://audiobook.example/ \n کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;
            case R.id.site:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook.example/"));
                startActivity(i);
                break;
            case R.id.app:
                // This screen is the app item's target, so the item only closes the drawer.
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.timer:
                startActivity(new Intent(mContext, ActivityTimer.class));
                break;
        }

        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The support and bug rows open the same page and the email row a different one; each
            // goes to whatever app handles a web link.
            case R.id.rl_support:
                String url = "https://support.example/contact.php";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

                break;
            case R.id.rl_bug:
                String url2 = "https://support.example/contact.php";
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(url2));
                startActivity(intent2);
                break;
            case R.id.rl_email:
                String url3 = "https://support.example/submitticket.php";
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setData(Uri.parse(url3));
                startActivity(intent3);
                break;
            case R.id.image_header:
                // Unlike on the profile screen, the header picture here opens ProfileActivity.
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.float_button:
                // Same player launch, with where set to 0, as on the profile screen.
                startActivity(new Intent(mContext, AudioActivity.class).putExtra("where", 0));
                break;
        }
    }
}
