/*
 * Shows a category screen inside a navigation drawer. The drawer shell comes from
 * navigation_dawer, and activity_category is inflated separately and inserted as the drawer's
 * first child. SetupView wires the toolbar toggle and fills the drawer header and two menu
 * counters from SplashScreen's stored values. SetupRecycler then fills a two-column grid with
 * twelve placeholder entries. onResume rereads the shared values that other screens can change,
 * and drawer selections or header and button clicks start other activities.
 */
package galnora.audiobook.main;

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
import android.support.v7.widget.GridLayoutManager;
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
import galnora.audiobook.adapter.RecyclerCategoryAdapter;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.other.ApplicationIntro;
import galnora.audiobook.other.AudioActivity;
import galnora.audiobook.other.PrivacyPolicy;
import galnora.audiobook.other.WalletActivity;

public class CategoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener ,View.OnClickListener {
    private Context mContext=this;
    RecyclerCategoryAdapter adapter;

    private TextView counterPrice;

    private TextView textHeader;
    private RecyclerView recyclerView;
    /**
     * Public and static, so it outlives this activity and holds the list built by the most
     * recently created instance; SetupRecycler replaces it rather than appending to it.
     */
    public static List<RecyclerCategoryAdapter.CategoryItem> items;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;

    /**
     * Static handle to the timer counter in the drawer menu, so other code can update it without a
     * reference to this activity; it points at the view of the most recently created instance
     * until that instance is destroyed.
     */
    public static TextView counterTimer;
    ImageView profileImage;
    FloatingActionButton floatingActionButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shell layout must be set first, because SetupView finds drawer_layout and
        // navigation_view through the activity.
        setContentView(R.layout.navigation_dawer);

        // SetupView assigns recyclerView, which SetupRecycler uses, so swapping these two calls
        // would make SetupRecycler fail on a null view.
        SetupView();
        SetupRecycler();


    }

    private void SetupView(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's own layout attributes are not applied and
        // the view is not yet in the window; lookups inside it must go through view.findViewById
        // until it is added to the drawer.
        View view = inflater.inflate(R.layout.activity_category , null, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Index 0 makes the inflated content the drawer's first child, which DrawerLayout treats
        // as the main content, so the navigation view stays in front of it.
        drawerLayout.addView(view, 0);

        View header = navigationView.getHeaderView(0);
        profileImage = (ImageView) header.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);

        textHeader = (TextView) header.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext ,"display"));

        Menu menu = navigationView.getMenu();
        // The counters are found by position, item 0 for the amount and item 5 for the timer, so
        // reordering the drawer menu changes which views get wired, and an item without an action
        // view makes findViewById fail.
        MenuItem item = menu.getItem(0);
        View actionView = item.getActionView();
        counterPrice = (TextView) actionView.findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext , "amount")));

        item = menu.getItem(5);
        actionView = item.getActionView();
        // Only the reference is stored here; nothing in this class sets its text.
        counterTimer = (TextView) actionView.findViewById(R.id.text_counter);

        floatingActionButton=(FloatingActionButton)view.findViewById(R.id.float_button);
        // Visibility follows the static MainActivity.showFloating flag, which onResume checks
        // again because it can change while this screen is in the background.
        if (MainActivity.showFloating){
            floatingActionButton.setVisibility(View.VISIBLE);
        }else {
            floatingActionButton.setVisibility(View.GONE);
        }
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_category);

    }

    @Override
    protected void onResume() {
        // Rereads the flag and the stored "amount" and "display" values, so changes made on other
        // screens show on return; the profile image is not refreshed here.
        super.onResume();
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



    private void SetupRecycler(){
        // Twelve entries with the same fixed title; no other field of CategoryItem is set.
        items=new ArrayList<>();
        for (int i=0; i<12; i++) {
            RecyclerCategoryAdapter.CategoryItem item = new RecyclerCategoryAdapter.CategoryItem() ;
            item.title = "\u0639\u0644\u0645\u06cc" ;
            items.add(item) ;
        }
        // Two columns, so the twelve entries fill six rows.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.setHasFixedSize(true);
        adapter=new RecyclerCategoryAdapter(mContext, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only otherwise leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Every handled case starts an activity without closing the drawer, including the category
        // case, which puts another instance of this screen on top.
        switch (menuItem.getItemId()) {
            case R.id.home:
                startActivity(new Intent(mContext, MainActivity.class));
                break;

            case R.id.money:
                startActivity(new Intent(mContext, WalletActivity.class));
                break;

            case R.id.share:
                // ShareClass gets the context and three fixed strings; no activity is started here
                // directly.
                new ShareClass(mContext,
                        "\u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u062a\u0648\u0633\u0637",
                        "\u06a9\u062a\u0627\u0628 \u06f9\u06f8 \u0628\u0647\u062a\u0631\u06cc\u0646 \u0645\u0631\u062c\u0639 \u06a9\u062a\u0627\u0628\u0647\u0627\u06cc \u0635\u0648\u062a\u06cc \u062f\u0631 \u0627\u06cc\u0631\u0627\u0646",
                        "http://audiobooks.example/ \n \u06a9\u062a\u0627\u0628 \u06f9\u06f8 \u0628\u0647\u062a\u0631\u06cc\u0646 \u0645\u0631\u062c\u0639 \u06a9\u062a\u0627\u0628\u0647\u0627\u06cc \u0635\u0648\u062a\u06cc \u062f\u0631 \u0627\u06cc\u0631\u0627\u0646");
                break;

            case R.id.profile:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;

            case R.id.category:
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;

            case R.id.library:

                startActivity(new Intent(mContext, LibraryActivity.class));
                break;


            case R.id.app:
                startActivity(new Intent(mContext, ApplicationIntro.class));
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
                // AudioActivity receives the extra "where" set to 0.
                startActivity(new Intent(mContext , AudioActivity.class).putExtra("where",0));
                break;
            case R.id.image_header:
                startActivity(new Intent(mContext , ProfileActivity.class));
                break;
        }
    }
}
