/*
 * Builds the bookmarks screen: it places the activity_bookmark content inside the shared
 * navigation drawer layout and fills the drawer header and counters from SplashScreen statics and
 * saved preferences. It then builds the list rows by matching the ids in SplashScreen.favoriteList
 * against MainActivity.items. onCreate runs SetupView before SetupRecycler, because the list needs
 * the RecyclerView found there. onResume rebuilds the list and refreshes the header, so changes
 * made on other screens show when the user comes back. Drawer entries, the header image and the
 * floating button each start another screen.
 */
package galnora.audiobook.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import galnora.audiobook.R;
import galnora.audiobook.adapter.RecyclerBookmarkAdapter;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.main.ActivityTimer;
import galnora.audiobook.main.CategoryActivity;
import galnora.audiobook.main.LibraryActivity;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.ProfileActivity;
import galnora.audiobook.main.SplashScreen;

/**
 * Screen listing the books whose ids appear in SplashScreen.favoriteList, built inside the shared
 * navigation drawer layout. The timer counter is static so other classes can reach the live
 * instance's; it is dropped when that instance is destroyed.
 */
public class BookmarkActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    ImageView profileImage;
    RecyclerView recyclerView;
    RecyclerBookmarkAdapter adapter;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    FloatingActionButton floatingActionButton;
    /**
     * Holds the activity itself, so the inflater, preference reads and intents below all use this
     * screen as their Context.
     */
    private Context mContext = BookmarkActivity.this;
    /**
     * Replaced by a fresh list on every SetupRecycler call rather than edited in place.
     */
    private List<RecyclerBookmarkAdapter.BookmarkItem> items;
    private TextView textHeader, counterPrice;
    public static TextView counterTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies only drawer_layout and navigation_view; the screen's own content is
        // inflated in SetupView and inserted into it.
        setContentView(R.layout.navigation_dawer);
        SetupView();
        SetupRecycler();
    }

    private void SetupView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and attached later with addView at index 0, so it becomes the
        // drawer's first child: the main content, drawn beneath the navigation panel.
        View contentView = inflater.inflate(R.layout.activity_bookmark, null, false);
        toolbar = contentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Ties the toolbar's navigation button to the drawer; syncState then sets the icon to
        // match whether the drawer is open.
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
        // The user's display name, read from saved preferences under the key "display".
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));

        Menu menu = navigationView.getMenu();
        // Assumes menu items 0 and 5 both have an action view containing text_counter; reordering
        // the drawer menu would bind these counters to other items.
        counterPrice = menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        // The stored "amount" string is shown with Persian digits.
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        counterTimer = menu.getItem(5).getActionView().findViewById(R.id.text_counter);

        floatingActionButton = contentView.findViewById(R.id.float_button);
        // Visibility follows the shared MainActivity.showFloating flag and is checked again in
        // onResume, since another screen may change it.
        if (MainActivity.showFloating) floatingActionButton.setVisibility(View.VISIBLE);
        else floatingActionButton.setVisibility(View.GONE);

        recyclerView = contentView.findViewById(R.id.recycler_bookmark);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The adapter already exists here because onCreate runs before onResume; SetupRecycler
        // then replaces it with one built from the current favorites.
        this.adapter.notifyDataSetChanged();
        SetupRecycler();

        if (MainActivity.showFloating) floatingActionButton.setVisibility(View.VISIBLE);
        else floatingActionButton.setVisibility(View.GONE);
        // Balance and name are read again because other screens may have changed the saved
        // preferences.
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only while the static counter is still this screen's, so a newer copy's counter stays.
        if (counterTimer != null && counterTimer.getContext() == this) counterTimer = null;
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }

    private void SetupRecycler() {
        items = new ArrayList<>();
        // Rows follow the order of favoriteList; for each favorite id it scans every item. For
        // example, favorites [7, 3] and item ids [3, 5, 7] give rows for 7 and then 3. A favorite
        // with no matching item adds no row, and an id repeated in either list adds a row for each
        // match.
        for (int i = 0; i < SplashScreen.favoriteList.size(); i++)
            for (int w = 0; w < MainActivity.items.size(); w++)
                if (SplashScreen.favoriteList.get(i) == MainActivity.items.get(w).id) {
                    RecyclerBookmarkAdapter.BookmarkItem bookmarkItem = new RecyclerBookmarkAdapter.BookmarkItem();
                    bookmarkItem.postId = MainActivity.items.get(w).id;
                    bookmarkItem.image = MainActivity.items.get(w).image;
                    bookmarkItem.title = MainActivity.items.get(w).name;
                    bookmarkItem.exert = MainActivity.items.get(w).shortDescription;
                    bookmarkItem.rate = MainActivity.items.get(w).rate;
                    items.add(bookmarkItem);
                }

        // A new layout manager and adapter are set on every call, so each rebuild starts from a
        // fresh adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Tells the RecyclerView that its own size does not change when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerBookmarkAdapter(mContext, items);
        recyclerView.setAdapter(adapter);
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
                // Hands ShareClass the fixed chooser title, subject and message, which includes
                // the site address.
                new ShareClass(mContext, "به اشتراک گذاری توسط", "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران", "http://audiobook.example/ \n کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;
            case R.id.site:
                // Opens the site through an ACTION_VIEW intent, so the system picks an app to show
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook.example/"));
                startActivity(intent);
                break;
        }
        // Returning false means NavigationView does not mark the tapped entry as selected; the
        // drawer is not closed here either.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_header:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.float_button:
                // The extra "where" is sent as 0 to the audio screen.
                startActivity(new Intent(mContext, AudioActivity.class).putExtra("where", 0));
                break;
        }
    }
}
