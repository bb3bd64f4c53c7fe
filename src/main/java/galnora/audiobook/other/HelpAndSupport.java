/*
 * Shows the help and support content inside the shared navigation drawer layout. It wires the
 * toolbar toggle, fills the drawer header and counters from SplashScreen statics and saved
 * preferences, and sends drawer and click choices to other screens. onResume reapplies the
 * floating button visibility and rereads the balance and display name. Both the floating button
 * and the timer counter are static fields, so they point to the views of whichever instance last
 * ran SetupView.
 */
package galnora.audiobook.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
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

public class HelpAndSupport extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private Toolbar toolbar;
    ImageView profileImage;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    /**
     * Static, so it holds the button of the most recently created instance.
     */
    public static FloatingActionButton floatingActionButton;
    private Context mContext = HelpAndSupport.this;
    private TextView textHeader, counterPrice;
    /**
     * Taken from the action view of menu item 5 in SetupView.
     */
    public static TextView counterTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer layout provides drawer_layout and navigation_view; this screen's own content
        // is inflated and added in SetupView.
        setContentView(R.layout.navigation_dawer);
        SetupView();
    }

    private void SetupView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; addView at index 0 makes it the drawer's main content, under
        // the navigation panel.
        View contentView = inflater.inflate(R.layout.activity_help_and_support, null, false);
        toolbar = contentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        // The toggle links the toolbar's navigation button to the drawer, and syncState sets the
        // icon to the drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.addView(contentView, 0);

        View view = navigationView.getHeaderView(0);
        profileImage = view.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);

        textHeader = view.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));

        Menu menu = navigationView.getMenu();
        // Assumes menu items 0 and 5 each have an action view with a text_counter view inside.
        counterPrice = menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        counterTimer = menu.getItem(5).getActionView().findViewById(R.id.text_counter);

        floatingActionButton = contentView.findViewById(R.id.float_button);
        // Follows the shared MainActivity.showFloating flag; onResume applies it again.
        if (MainActivity.showFloating) floatingActionButton.setVisibility(View.VISIBLE);
        else floatingActionButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.showFloating) floatingActionButton.setVisibility(View.VISIBLE);
        else floatingActionButton.setVisibility(View.GONE);
        // Reread on resume because the saved amount and name can change while another screen is in
        // front.
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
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
            case R.id.timer:
                startActivity(new Intent(mContext, ActivityTimer.class));
                break;
            case R.id.app:
                startActivity(new Intent(mContext, ApplicationIntro.class));
                break;
            case R.id.money:
                startActivity(new Intent(mContext, WalletActivity.class));
                break;
            case R.id.policy:
                startActivity(new Intent(mContext, PrivacyPolicy.class));
                break;
            case R.id.category:
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;
            case R.id.share:
                // ShareClass receives the fixed chooser title, subject and message text.
                new ShareClass(mContext, "به اشتراک گذاری توسط", "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران", "http://audiobook.example/ \n کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;
            case R.id.site:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook.example/"));
                startActivity(intent);
                break;
        }
        // Returning false leaves the tapped entry unmarked as selected, and the drawer stays as it
        // is.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_header:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.float_button:
                // Opens the audio screen with the extra "where" set to 0.
                startActivity(new Intent(mContext, AudioActivity.class).putExtra("where", 0));
                break;
        }
    }
}
