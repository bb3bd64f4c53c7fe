/*
 * Shows the wallet balance and transaction history inside the shared navigation drawer. onCreate
 * registers a connectivity receiver, builds the views, fills the list from the local "trans" table
 * and, when SplashScreen.connectivity is true, starts DownloadWallet. That task fetches the user's
 * transactions as JSON in the background, upserts them into "trans", then reloads the list on the
 * UI thread. Balance texts come from the "amount" preference with Persian digits. Drawer items
 * open other screens, and the add-credit action starts IncreaseCredit for result 2, after which
 * this screen restarts itself to reload.
 */
package galnora.audiobook.other;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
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

import ir.mirrajabi.persiancalendar.core.models.CivilDate;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;
import ir.mirrajabi.persiancalendar.helpers.DateConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galnora.audiobook.R;
import galnora.audiobook.adapter.RecyclerWalletAdapter;
import galnora.audiobook.classess.NetworkStateReceiver;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.main.ActivityTimer;
import galnora.audiobook.main.CategoryActivity;
import galnora.audiobook.main.LibraryActivity;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.ProfileActivity;
import galnora.audiobook.main.SplashScreen;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener
        ,NavigationView.OnNavigationItemSelectedListener, NetworkStateReceiver.NetworkStateReceiverListener {

    private Context mContext = this;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private RecyclerView recyclerView;
    private TextView textHeader;
    private RecyclerWalletAdapter adapter;
    /**
     * Public and static so other classes can reach the button; each onCreate overwrites it with
     * the newest instance's view.
     */
    public static FloatingActionButton floatingActionButton;
    private TextView emptyText;
    private TextView counterPrice;
    /**
     * Shared with the adapter; SelectSql clears and refills this same list rather than replacing
     * it.
     */
    private List<RecyclerWalletAdapter.WalletItem> items = new ArrayList<>();
    public static TextView textPrice;
    ImageView profileImage;
    public static TextView counterTimer;

    private NetworkStateReceiver networkStateReceiver ;
    /**
     * Set only by the receiver callbacks below; the download decision in onCreate reads
     * SplashScreen.connectivity instead.
     */
    boolean connectivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_dawer);

        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        networkStateReceiver =new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // SetupView must run first, because SelectSql ends by calling SetupRecycler, which needs
        // recyclerView and emptyText; this line therefore builds the adapter a second time.
        SetupView();
        SelectSql();
        SetupRecycler();

        // Without connectivity, only the rows already cached in the database are shown.
        if (SplashScreen.connectivity){
            DownloadWallet downloadWallet = new DownloadWallet();
            downloadWallet.execute();
        }

    }

    /**
     * navigation_dawer is the activity layout; activity_wallet is inflated apart from it and added
     * at index 0 of the DrawerLayout, so it becomes the main content beneath the drawer.
     */
    private void SetupView() {

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_wallet, null, false);

        toolbar = (Toolbar)contentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        navigationView = (NavigationView)findViewById(R.id.navigation_view);

        toggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar
                ,R.string.open_drawer,R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout.addView(contentView, 0);

        View view =  navigationView.getHeaderView(0);
        profileImage = (ImageView) view.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);
        textHeader = (TextView)view.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext,"display"));

        Menu menu = navigationView.getMenu();
        // Relies on menu positions 0 and 5 having action views that contain text_counter;
        // reordering the menu would bind the counters to the wrong items, and counterTimer's text
        // is not set here.
        counterPrice = (TextView) menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext,"amount")));
        counterTimer = (TextView) menu.getItem(5).getActionView().findViewById(R.id.text_counter);

        floatingActionButton = (FloatingActionButton) contentView.findViewById(R.id.float_button);
        // Visibility follows MainActivity.showFloating and is recomputed in onResume.
        if (MainActivity.showFloating)
            floatingActionButton.setVisibility(View.VISIBLE);
        else
            floatingActionButton.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_history);
        textPrice = (TextView) contentView.findViewById(R.id.text_price);
        textPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext,"amount")));

        emptyText = (TextView) contentView.findViewById(R.id.text_empty);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputes the button and the drawer texts on every return, so preference changes made
        // on other screens show up here.
        if (MainActivity.showFloating)
            floatingActionButton.setVisibility(View.VISIBLE);
        else
            floatingActionButton.setVisibility(View.GONE);

        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext,"amount")));
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext,"display"));

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; it leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached before the receiver is unregistered, so no callback can reach a
        // destroyed activity.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkAvailable() {
        connectivity = true;
    }

    @Override
    public void networkUnavailable() {
        connectivity = false;
    }

    /**
     * Rows come newest first by id; a "debit" type, matched case-insensitively, gets one label and
     * any other type gets the other, followed by the amount. An exception, such as a null type or
     * a bad date, stops the loop but keeps the items read so far, and the recycler is rebuilt
     * either way.
     */
    private void SelectSql() {

        try {

            Cursor cursor = SplashScreen.database.rawQuery("SELECT * FROM trans ORDER BY id DESC",null);
            // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and the empty text is shown.
            cursor.moveToFirst();

            items.clear();
            while (!cursor.isAfterLast()){

                RecyclerWalletAdapter.WalletItem walletItem = new RecyclerWalletAdapter.WalletItem();
                if (cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("debit"))
                    walletItem.price = "کاهش "+cursor.getString(cursor.getColumnIndex("amount"));
                else
                    walletItem.price = "افزایش "+cursor.getString(cursor.getColumnIndex("amount"));

                // The date column is split on a space into date and time parts; MiladyToShamsi
                // needs both.
                walletItem.date = MiladyToShamsi(cursor.getString(cursor.getColumnIndex("date")).split(" "));

                items.add(walletItem);

                cursor.moveToNext();

            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        SetupRecycler();

    }

    /**
     * Builds a new adapter over the items list on each call, so after SelectSql the adapter field
     * points at the fresh adapter; the empty text shows only when the list has no items.
     */
    public void SetupRecycler(){

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add and remove animations each last 1000 ms.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);

        adapter = new RecyclerWalletAdapter(mContext,items);
        recyclerView.setAdapter(adapter);

        if(items.size() == 0 )
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);

    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadWallet extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("لطفا کمی منتظر بمانید");
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {

            try{

                // The path ends in the user's "id" preference, and the request carries
                // SplashScreen.basicAuth as its Authorization header.
                URL url = new URL("https://audiobook.example/wp-json/wp/v2/wallet/" +
                        SplashScreen.SaveSharedPreference.get(mContext,"id"));
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.addRequestProperty("Authorization", SplashScreen.basicAuth);
                BufferedReader bufferedReader = new
                        BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(),"UTF-8"));
                // Only the first line is read, so the whole JSON array must arrive on a single
                // line.
                String json = bufferedReader.readLine();
                JSONArray jsonArray = new JSONArray(json);

                for (int i=0; i<jsonArray.length(); i++){

                    JSONObject transaction = jsonArray.getJSONObject(i);
                    ContentValues contentValues = new ContentValues();
                    // transaction_id is stored as id; CONFLICT_REPLACE deletes any row that
                    // violates a uniqueness constraint before inserting, so a repeated download
                    // replaces existing rows instead of failing.
                    contentValues.put("id",transaction.getString("transaction_id"));
                    contentValues.put("userid",transaction.getString("user_id"));
                    contentValues.put("amount",transaction.getString("amount"));
                    contentValues.put("balance",transaction.getString("balance"));
                    contentValues.put("date",transaction.getString("date"));
                    contentValues.put("type",transaction.getString("type"));
                    SplashScreen.database.insertWithOnConflict("trans",null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);

                }

            } catch (MalformedURLException e) {
                // Errors are printed only; onPostExecute still runs and shows whatever rows are
                // cached.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen closed or rotated meanwhile has lost its dialog's window and its views.
            if (isDestroyed())
                return;
            // SelectSql rebuilds the list from the table, now including the downloaded rows.
            progressDialog.dismiss();
            SelectSql();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * s[0] must be "year-month-day" and s[1] the time. The result is the time, two spaces, then
     * the Persian year/month/day with unpadded numbers, all in Persian digits. Fewer parts or
     * non-numeric fields throw, which SelectSql catches.
     */
    public String MiladyToShamsi(String[] s) {

        String[] sp = s[0].split("-");

        int y = Integer.valueOf(sp[0]);
        int m = Integer.valueOf(sp[1]);
        int d = Integer.valueOf(sp[2]);

        PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(y, m, d));
        return PersianDigitConverter.
                PerisanNumber(s[1]+"  "+persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDayOfMonth());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes from the add-credit action; on either result the screen starts its own
        // intent and finishes, so the balance and list are rebuilt from scratch.
        if (requestCode == 2){
            if (resultCode == RESULT_OK) {
                startActivity(getIntent());
                finish();
            }
            else{
                startActivity(getIntent());
                finish();
            }
        }
    }

    /**
     * Each item opens its screen; "money" only closes the drawer because it is this screen, and
     * "share" builds a ShareClass with three strings. Returning false leaves the tapped item
     * unselected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.home:
                startActivity(new Intent(mContext,MainActivity.class));
                break;

            case R.id.profile:
                startActivity(new Intent(mContext,ProfileActivity.class));
                break;

            case R.id.library:
                startActivity(new Intent(mContext,LibraryActivity.class));
                break;

            case R.id.category:
                startActivity(new Intent(mContext,CategoryActivity.class));
                break;

            case R.id.money:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.timer:
                startActivity(new Intent(mContext,ActivityTimer.class));
                break;

            case R.id.app:
                startActivity(new Intent(mContext,ApplicationIntro.class));
                break;

            case R.id.site:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook.example/"));
                startActivity(i);
                break;

            case R.id.policy:
                startActivity(new Intent(mContext,PrivacyPolicy.class));
                break;

            case R.id.share:
                new ShareClass(mContext,
                        "به اشتراک گذاری توسط","کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران","http://audiobook.example/ \n کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;

        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.float_button:
                // Opens AudioActivity with the "where" extra set to 0.
                startActivity(new Intent(mContext,AudioActivity.class).putExtra("where",0));
                break;

            case R.id.text_add_price:

                Intent intent = new Intent(mContext, IncreaseCredit.class);
                // Passes 0 as "remain" and request code 2, which onActivityResult matches.
                intent.putExtra("remain",0);
                startActivityForResult(intent,2);

                break;
            case R.id.image_header:

                // Tapping the header picture opens the profile screen.
                startActivity(new Intent(mContext,ProfileActivity.class));

                break;

        }
    }


}
