/*
 * Shows a library screen in the same drawer shell, listing entries whose ids are stored in the
 * local "buying" table. onCreate runs SetupView and then SelectSql, which copies every id from
 * that table into MainActivity.libraryItems. SetupRecycler then matches those ids against
 * MainActivity.items and shows one row per match in a vertical list. onResume rebuilds the list
 * from libraryItems as it stands, without requerying, and refreshes the floating button, the
 * amount counter and the header name. The library drawer item only closes the drawer.
 */
package galnora.audiobook.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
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
import galnora.audiobook.adapter.RecyclerLibraryAdapter;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.other.ApplicationIntro;
import galnora.audiobook.other.AudioActivity;
import galnora.audiobook.other.PrivacyPolicy;
import galnora.audiobook.other.WalletActivity;

public class LibraryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener ,View.OnClickListener {
    private Context mContext=this;
    private RecyclerLibraryAdapter adapter;

    private TextView counterPrice;


    private TextView textHeader;




    private RecyclerView recyclerView;

    /**
     * Public and static; SetupRecycler replaces it with a new list on each call, so it holds the
     * latest build.
     */
    public static List<RecyclerLibraryAdapter.LibraryItem> items;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;

    /**
     * Separate from CategoryActivity's field of the same name; it points at the timer counter of
     * the most recent LibraryActivity until onDestroy clears it.
     */
    public static TextView counterTimer;
    ImageView profileImage;
    FloatingActionButton floatingActionButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigation_dawer);

        // SetupView must run first because it assigns recyclerView. SelectSql ends by calling
        // SetupRecycler, onCreate calls it again, and onResume calls it a third time, so a fresh
        // start builds the same list three times.
        SetupView();
        SelectSql();
        SetupRecycler();


    }

    private void SetupView(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_library , null, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout.addView(view, 0);

        View header = navigationView.getHeaderView(0);
        profileImage = (ImageView) header.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);

        textHeader = (TextView) header.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext ,"display"));


        Menu menu = navigationView.getMenu();
        MenuItem item = menu.getItem(0);
        View actionView = item.getActionView();
        counterPrice = (TextView) actionView.findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext , "amount")));

        item = menu.getItem(5);
        actionView = item.getActionView();
        counterTimer = (TextView) actionView.findViewById(R.id.text_counter);


        floatingActionButton=(FloatingActionButton)view.findViewById(R.id.float_button);
        if (MainActivity.showFloating){
            floatingActionButton.setVisibility(View.VISIBLE);
        }else {
            floatingActionButton.setVisibility(View.GONE);
        }

        // Unlike the toolbar, this view is looked up through the activity, which works because the
        // inflated layout was already added to the drawer above.
        recyclerView=(RecyclerView)findViewById(R.id.recycler_library);


    }

    @Override
    protected void onResume() {
        super.onResume();
        SetupRecycler();
        if (MainActivity.showFloating){
            floatingActionButton.setVisibility(View.VISIBLE);
        }else {
            floatingActionButton.setVisibility(View.GONE);
        }
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext , "amount")));
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext ,"display"));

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
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    private void SelectSql(){
        try {
            // Reads all rows of the "buying" table from the shared SplashScreen.database; only its
            // "id" column is used.
            Cursor c = SplashScreen.database.rawQuery("SELECT * FROM " + "buying", null);
            // On an empty table moveToFirst fails and isAfterLast is true, so the loop adds
            // nothing and libraryItems ends up empty.
            c.moveToFirst();

            // The list is cleared only after the query returns, so if rawQuery throws, the earlier
            // ids stay in place.
            MainActivity.libraryItems.clear();

            while (!c.isAfterLast()) {
                // getColumnIndex returns -1 when there is no "id" column, and getInt then throws;
                // the catch below ends the loop and keeps the ids read so far.
                MainActivity.libraryItems.add(c.getInt(c.getColumnIndex("id")));
                c.moveToNext();
            }
            c.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
        SetupRecycler();
    }

    private void SetupRecycler(){
        // A new list on each call, so repeated calls replace the rows rather than adding to them.
        items=new ArrayList<>();
        // Every entry of MainActivity.items is scanned for each stored id in order. An id with no
        // match adds nothing, and a repeated id adds its entry twice. For example, ids [7, 3]
        // against item ids [3, 5, 7] give rows for 7 and then 3.
        for(int i=0;i<MainActivity.libraryItems.size();i++){
            for(int w=0;w<MainActivity.items.size();w++) {
                // libraryItems holds Integer and a book id is an int, so == unboxes the element and
                // compares values.
                if (MainActivity.libraryItems.get(i) == MainActivity.items.get(w).id) {
                    // Each row copies image, short description, id, name and rate from the
                    // matching entry.
                    RecyclerLibraryAdapter.LibraryItem item = new RecyclerLibraryAdapter.LibraryItem();
                    item.image = MainActivity.items.get(w).image;
                    item.desc = MainActivity.items.get(w).shortDescription;
                    item.postId = MainActivity.items.get(w).id;
                    item.name = MainActivity.items.get(w).name;
                    item.rate = MainActivity.items.get(w).rate;
                    items.add(item);
                }
            }
        }

            // A new animator with one-second add and remove animations is attached on every call.
            DefaultItemAnimator animator=new DefaultItemAnimator();
            animator.setAddDuration(1000);
            animator.setRemoveDuration(1000);
            recyclerView.setItemAnimator(animator);

            // Vertical and not reversed, so rows appear from the top in libraryItems order.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext ,LinearLayoutManager.VERTICAL ,false));
            recyclerView.setHasFixedSize(true);
            // A new adapter replaces the previous one, so the view shows only the list just built.
            adapter = new RecyclerLibraryAdapter(mContext, items);
            recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.home:
                startActivity(new Intent(mContext, MainActivity.class));
                break;

            case R.id.money:
                startActivity(new Intent(mContext, WalletActivity.class));
                break;



            case R.id.profile:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;

            case R.id.category:
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;

            case R.id.library:

                // This screen is already the library, so the item closes the drawer instead of
                // starting another instance.
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.app:
                startActivity(new Intent(mContext, ApplicationIntro.class));
                break;

            case R.id.share:
                // ShareClass gets the context and three fixed strings; no activity is started here
                // directly.
                new ShareClass(mContext,
                        "\u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u062a\u0648\u0633\u0637",
                        "\u06a9\u062a\u0627\u0628 \u06f9\u06f8 \u0628\u0647\u062a\u0631\u06cc\u0646 \u0645\u0631\u062c\u0639 \u06a9\u062a\u0627\u0628\u0647\u0627\u06cc \u0635\u0648\u062a\u06cc \u062f\u0631 \u0627\u06cc\u0631\u0627\u0646",
                        "http://audiobooks.example/ \n \u06a9\u062a\u0627\u0628 \u06f9\u06f8 \u0628\u0647\u062a\u0631\u06cc\u0646 \u0645\u0631\u062c\u0639 \u06a9\u062a\u0627\u0628\u0647\u0627\u06cc \u0635\u0648\u062a\u06cc \u062f\u0631 \u0627\u06cc\u0631\u0627\u0646");
                break;

            case R.id.policy:
                startActivity(new Intent(mContext, PrivacyPolicy.class));
                break;


            case R.id.timer:
                startActivity(new Intent(mContext, ActivityTimer.class));
                break;

            case R.id.site:
                // An ACTION_VIEW intent with an http URI goes to whatever app can open web links,
                // and startActivity throws ActivityNotFoundException if none can.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobooks.example/"));
                startActivity(i);
                break;

            default:
                break;
        }


        // Returning false leaves the tapped item unmarked as the selected item in the
        // NavigationView.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.float_button:
                // AudioActivity receives the extra "where" set to 0, the same value the category
                // screen sends.
                startActivity(new Intent(mContext , AudioActivity.class).putExtra("where",0));
                break;
            case R.id.image_header:
                startActivity(new Intent(mContext , ProfileActivity.class));
                break;
        }
    }
}
