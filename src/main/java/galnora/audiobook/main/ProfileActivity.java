/*
 * Shows the signed-in user's picture and name inside the shared navigation-drawer layout and
 * routes the drawer's items and the screen's buttons to other screens. onCreate calls SetupView
 * once, which inflates the profile content, slots it under the drawer, and fills the header, the
 * drawer counters, the picture and the name from SplashScreen's stored values and bitmap. onResume
 * later re-reads only the floating-button flag, the amount counter and the header name. Editing
 * the profile is started for a result, and a RESULT_OK answer recreates the activity so SetupView
 * runs again. Logging out, once confirmed, calls SaveSharedPreference.Logout, deletes the picture
 * files and the database, and returns to SplashScreen.
 */
package galnora.audiobook.main;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import galnora.audiobook.R;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.other.ApplicationIntro;
import galnora.audiobook.other.AudioActivity;
import galnora.audiobook.other.BookmarkActivity;
import galnora.audiobook.other.PrivacyPolicy;
import galnora.audiobook.other.ProfileEdit;
import galnora.audiobook.other.WalletActivity;

public class ProfileActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    /**
     * Holds a view of this activity and is replaced each time the screen is set up.
     */
    FloatingActionButton floatingActionButton;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private Context mContext = this;
    private Toolbar toolbar;
    private TextView counterPrice;
    CircleImageView profilePicture;
    ImageView profileImage;
    /**
     * Public and static so other classes can reach the name label; it holds the label of the
     * latest profile screen set up, and onDestroy clears it.
     */
    public static TextView textName;
    private TextView textHeader;
    public static TextView counterTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_dawer);

        SetupView();
    }

    // Methods
    private void SetupView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be inserted into the DrawerLayout below; its views
        // are looked up on contentView, the drawer's on the activity.
        View contentView = inflater.inflate(R.layout.activity_profile, null, false);

        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // Given the toolbar, the toggle draws the drawer icon there; as a drawer listener it
        // follows the drawer's slide, and syncState sets its starting look.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 makes this the DrawerLayout's first child, which it treats as main content, so
        // the navigation view stays the sliding drawer.
        drawerLayout.addView(contentView, 0);


        View view = navigationView.getHeaderView(0);
        profileImage = (ImageView) view.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);
        textHeader = (TextView) view.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));


        Menu menu = navigationView.getMenu();
        // Drawer counters are found by menu position: item 0's action view holds the amount and
        // item 5's the timer, so reordering the menu changes what is found, and an item without an
        // action view holding text_counter makes this throw.
        counterPrice = (TextView) menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));

        counterTimer = (TextView) menu.getItem(5).getActionView().findViewById(R.id.text_counter);


        floatingActionButton = (FloatingActionButton) contentView.findViewById(R.id.float_button);
        // The static MainActivity.showFloating flag decides visibility here and again in onResume.
        if (MainActivity.showFloating) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
        profilePicture = (CircleImageView) contentView.findViewById(R.id.image_profile);
        profilePicture.setImageBitmap(SplashScreen.profileBitmap);

        textName = (TextView) contentView.findViewById(R.id.text_name);
        // Unlike the header, the name is read straight from the preferences with an empty default,
        // so a missing name shows blank.
        textName.setText(SplashScreen.SaveSharedPreference.getSharedPreferences(mContext).getString("display", "")
        );
    }


    @Override
    protected void onResume() {
        // Only the button, the amount and the header name are re-read on return; both pictures and
        // textName change only when recreate() runs SetupView again.
        super.onResume();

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
        // The static views are dropped while they are still this screen's, so they no longer keep
        // the destroyed screen; a newer copy's views stay.
        if (counterTimer != null && counterTimer.getContext() == this) counterTimer = null;
        if (textName != null && textName.getContext() == this) textName = null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a closed drawer lets back leave the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request ending in RESULT_OK rebuilds the screen, though only the profile editor
        // (request code 1) is started for a result here; recreate() runs onCreate and SetupView
        // again, so every view is filled from the stored values.
        if (resultCode == RESULT_OK) {
            recreate();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Items that start another screen leave this one below it without closing the drawer;
        // returning false keeps the tapped item from being shown as selected.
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
                // This screen is the profile, so the item only closes the drawer.
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.money:
                startActivity(new Intent(mContext, WalletActivity.class));
                break;
            case R.id.policy:
                startActivity(new Intent(mContext, PrivacyPolicy.class));
                break;
            case R.id.share:
                // The constructor starts the share by itself.
                new ShareClass(mContext, "به اشتراک گذاری توسط", "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران", "http://audiobook.example/ \n کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;
            case R.id.site:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook.example/"));
                startActivity(i);
                break;
            case R.id.app:
                startActivity(new Intent(mContext, ApplicationIntro.class));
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
            case R.id.rl_library:
                startActivity(new Intent(mContext, LibraryActivity.class));
                break;
            case R.id.rl_wallet:
                startActivity(new Intent(mContext, WalletActivity.class));
                break;
            case R.id.rl_edit_profile:
                Intent intent = new Intent(this, ProfileEdit.class);
                // Started for a result so a successful edit rebuilds this screen in
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_share:
                new ShareClass(mContext, "به اشتراک گذاری توسط", "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران", "http://audiobook.example/ \n کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;
            case R.id.rl_loguot:
                // Log-out is confirmed first; the negative button only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("آیا مطمئن هستید؟");
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SplashScreen.SaveSharedPreference.Logout(mContext);

                        //Delete Profile Picture
                        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                        // The picture is removed from the private imageDir directory and from the
                        // files directory, so it goes whichever one holds it; each delete returns
                        // false without throwing when the file is absent, and getDir creates
                        // imageDir if it is missing.
                        File directory = contextWrapper.getDir("imageDir", Context.MODE_PRIVATE);
                        File pictureAddress = new File(directory, "profile.jpg");
                        pictureAddress.delete();
                        mContext.deleteFile("profile.jpg");

                        //Delete All Database Data
                        SplashScreen.database.close();
                        mContext.deleteDatabase("KetabDB");
                        startActivity(new Intent(mContext, SplashScreen.class));
                        finish();
                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                break;
            case R.id.ll_favorite:
                startActivity(new Intent(mContext, BookmarkActivity.class));
                break;
            case R.id.float_button:
                // Opens the player with the where extra set to 0.
                startActivity(new Intent(mContext, AudioActivity.class).putExtra("where", 0));
                break;
            case R.id.image_header:
                // Already on the profile screen, so the header picture only closes the drawer.
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
        }
    }
}
