/*
 * Home screen of the app: it loads purchased ids, products and favourites from the shared SQLite
 * database kept in SplashScreen into static lists, shows the products in a recycler, and opens the
 * other screens from a navigation drawer. On the very first launch, or on the first creation of
 * this activity in a process, a background task fetches the product list as JSON from the shop's
 * REST endpoint, replaces the products table with it, and then reloads the list on the main
 * thread. In onCreate, SetupView must run before the queries, because it creates the recycler,
 * progress bar and adapter they use. SelectSqlBuying must run before SelectSQLProduct, because
 * each product's isBuying flag is looked up in buyingItem. Many fields are public static so other
 * screens (timer, player, profile, wallet) can read or update them directly.
 */
package galnora.audiobook.main;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galnora.audiobook.R;
import galnora.audiobook.adapter.RecyclerMainAdapter;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.other.ApplicationIntro;
import galnora.audiobook.other.AudioActivity;
import galnora.audiobook.other.PrivacyPolicy;
import galnora.audiobook.other.WalletActivity;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Read from resources in SetupView, so they are only valid after this activity has been
     * created once.
     */
    public static int colorPrimary;
    public static int colorAccent;
    public static ImageView profileImage;
    public static Typeface customFont;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private Context mContext = this;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView counterPrice, textHeader;
    /**
     * Shared product list: it is cleared and refilled from the products table by SelectSQLProduct
     * and handed to each new adapter.
     */
    public static List<RecyclerMainAdapter.MainItem> items = new ArrayList<>();
    private RecyclerMainAdapter adapter;
    public static ArrayList<String> songNameList;
    public static List<FileInputStream> fileInputStreams;
    public static String songName = " ";
    public static String bookName = " ";
    public static int nowPlaying;
    /**
     * Index window into the downloaded JSON array. DownloadProduct stores elements current up to
     * count-1, and count is lowered to the array length when the array is shorter, which then
     * lasts for later downloads in the same process.
     */
    public static int current = 0, count = 10;
    /**
     * Sleep timer started elsewhere; the back press cancels it and clears counterTimer.
     */
    public static CountDownTimer countDownTimer = null;
    public static List<Integer> libraryItems = new ArrayList<>();
    public static List<Integer> buyingItem = new ArrayList<>();
    public static TextView counterTimer;
    public static boolean isFinishTimer = false;
    /**
     * True until SetupView runs, so the product download in onCreate runs at most once per
     * process, unless the firstTime preference is set.
     */
    public static boolean isFirst = true;
    /**
     * Becomes true when a saved playback position exists; it controls whether the floating button
     * that reopens the player is shown.
     */
    public static boolean showFloating = false;
    public static FloatingActionButton floatingActionButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigation_dawer);

        // Applies the slide-in animation when this screen appears.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // checking firstTime
        if (SplashScreen.SaveSharedPreference.getBoolean(mContext, "firstTime")) {
            // start downloader
            DownloadProduct downloadProduct = new DownloadProduct();
            downloadProduct.execute();
            // Clearing the flag makes later launches depend only on isFirst.
            SplashScreen.SaveSharedPreference.set(mContext, "firstTime", false);
        } else {
            // isFirst is static, so a recreated activity (for example after rotation) does not
            // download again.
            if (isFirst) {
                // start downloader
                DownloadProduct downloadProduct = new DownloadProduct();
                downloadProduct.execute();
            }
        }

        SetupView();

        SelectSqlBuying();

        SelectSQLProduct();

        SetupRecycler();

        SelectSqlFavorite();

    }

    private void SetupView() {

        // Cleared only after onCreate has already checked it for the download.
        isFirst = false;

        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The main content is inflated with no parent and inserted at index 0 of the drawer layout
        // further down, so it lies under the drawer panel.
        View contentView = inflate.inflate(R.layout.activity_main, null, false);

        toolbar = contentView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        recyclerView = contentView.findViewById(R.id.recycler_favorite);

        // WidgetSetup
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        // The toggle needs the toolbar from the inflated content, so the toolbar must be set up
        // first.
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
        // Menu items 0 and 5 carry an action view with a counter text: the first shows the wallet
        // amount in Persian digits, and the second is kept static so the timer screen can write
        // its countdown there.
        counterPrice = menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        counterTimer = menu.getItem(5).getActionView().findViewById(R.id.text_counter);

        // onDestroy stores the player position under "mediaSeek"; any non-empty stored value turns
        // on the floating player button.
        if (!SplashScreen.SaveSharedPreference.get(mContext, "mediaSeek").equals("")) {
            MainActivity.showFloating = true;
        }

        floatingActionButton = contentView.findViewById(R.id.float_button);
        if (MainActivity.showFloating) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }

        customFont = ResourcesCompat.getFont(mContext, R.font.iransans);

        colorPrimary = getResources().getColor(R.color.colorPrimary);
        colorAccent = getResources().getColor(R.color.colorAccent);

        progressBar = contentView.findViewById(R.id.progress_bar);

        // Provisional adapter; SetupRecycler replaces it each time it runs.
        adapter = new RecyclerMainAdapter(mContext, items);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Values can change while other screens are in front, so the button visibility, wallet
        // amount and display name are read again every time the screen resumes.
        if (MainActivity.showFloating) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }

        counterPrice.setText(PersianDigitConverter.PerisanNumber(
                SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));

        // The back press closes the shared database; it is opened again when this screen returns.
        if (!SplashScreen.database.isOpen())
            SplashScreen.database = openOrCreateDatabase("KetabDB", MODE_PRIVATE, null);

        // Also cleared here so a resume never triggers another download on recreation.
        isFirst = false;

    }

    private void SelectSqlBuying() {
        try {
            // Collects the ids of purchased products. On an empty table moveToFirst fails and
            // isAfterLast is already true, so the loop is skipped and the list stays empty.
            Cursor cursor = SplashScreen.database.rawQuery("SELECT * FROM buying", null);
            cursor.moveToFirst();
            // Cleared before filling so repeated calls do not add duplicates.
            buyingItem.clear();

            while (!cursor.isAfterLast()) {

                buyingItem.add(cursor.getInt(cursor.getColumnIndex("id")));
                cursor.moveToNext();

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SetupRecycler();
        adapter.notifyDataSetChanged();
    }

    private void SelectSQLProduct() {
        try {
            // Highest ids come first in the list.
            Cursor cursor = SplashScreen.database.rawQuery("SELECT * FROM products ORDER BY id DESC", null);
            cursor.moveToFirst();
            // The shared list is rebuilt from scratch, so it always mirrors the current table
            // contents.
            items.clear();

            while (!cursor.isAfterLast()) {

                RecyclerMainAdapter.MainItem mainItem = new RecyclerMainAdapter.MainItem();

                mainItem.name = cursor.getString(cursor.getColumnIndex("name"));
                mainItem.shortDescription = cursor.getString(cursor.getColumnIndex("shortdescription"));
                mainItem.description = cursor.getString(cursor.getColumnIndex("description"));
                Log.d("MainActivity", mainItem.description);

                mainItem.link = cursor.getString(cursor.getColumnIndex("link"));
                mainItem.date = cursor.getString(cursor.getColumnIndex("date"));
                mainItem.price = cursor.getString(cursor.getColumnIndex("price"));
                mainItem.sale = cursor.getString(cursor.getColumnIndex("sale"));
                mainItem.file = cursor.getString(cursor.getColumnIndex("file"));
                mainItem.fileName = cursor.getString(cursor.getColumnIndex("filename"));
                mainItem.fileId = cursor.getString(cursor.getColumnIndex("fileid"));
                mainItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                mainItem.category = cursor.getInt(cursor.getColumnIndex("category"));
                mainItem.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
                mainItem.rateCount = cursor.getInt(cursor.getColumnIndex("ratecount"));
                // The image blob is read twice, once for the bytes and once for the length. A null
                // blob (no image, or its download failed) leaves the item without an image.
                if (!cursor.isNull(cursor.getColumnIndex("img")))
                    mainItem.image = BitmapFactory.decodeByteArray(cursor.getBlob(cursor.getColumnIndex("img")), 0, cursor.getBlob(cursor.getColumnIndex("img")).length);

                // Linear search of purchased ids: with buyingItem [17, 42], product 42 matches at
                // i = 1 and is marked bought. This is why buyingItem must be loaded first.
                for (int i = 0; i < buyingItem.size(); i++) {
                    if (mainItem.id == buyingItem.get(i)) {
                        mainItem.isBuying = true;
                        break;
                    }
                }

                items.add(mainItem);
                cursor.moveToNext();

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh adapter is attached after every reload, so the list reflects items even when the
        // reload failed partway.
        SetupRecycler();
        adapter.notifyDataSetChanged();
    }

    private void SelectSqlFavorite() {
        try {
            // Fills SplashScreen.favoriteList with the ids of favourite products; unlike the other
            // queries it does not rebuild the recycler.
            Cursor cursor = SplashScreen.database.rawQuery("SELECT * FROM favorite", null);
            cursor.moveToFirst();
            SplashScreen.favoriteList.clear();

            while (!cursor.isAfterLast()) {

                SplashScreen.favoriteList.add(cursor.getInt(cursor.getColumnIndex("id")));

                cursor.moveToNext();

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets another screen refresh the drawer header after SplashScreen.profileBitmap changes.
     * profileImage is only set once SetupView has run.
     */
    public static void ChangeProfileImage() {
        profileImage.setImageBitmap(SplashScreen.profileBitmap);
    }

    private void SetupRecycler() {
        // A new layout manager and adapter are created on every call, so this method can be called
        // again after each reload.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerMainAdapter(mContext, items);
        recyclerView.setAdapter(adapter);

        // The progress bar stays visible while the list is empty; onPostExecute hides it once the
        // download finishes.
        if (!items.isEmpty()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The shared database is closed before the app moves to the background (onResume
            // opens it again). A running sleep timer is cancelled, and its menu counter is cleared.
            SplashScreen.database.close();
            if (MainActivity.countDownTimer != null) {
                MainActivity.countDownTimer.cancel();
                MainActivity.countDownTimer = null;
                ActivityTimer.CancelTimer();
                counterTimer.setText("");
            }

            // Sends the user to the launcher instead of finishing, so this activity and its static
            // state stay alive behind it.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player position is saved as text under "mediaSeek"; on the next SetupView a
        // non-empty value brings back the floating button.
        if (AudioActivity.mediaPlayer != null) {
            SplashScreen.SaveSharedPreference.set(mContext, "mediaSeek", String.valueOf(AudioActivity.mediaPlayer.getCurrentPosition()));
            Log.d("MainActivity", SplashScreen.SaveSharedPreference.get(mContext, "mediaSeek"));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.option_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer entry opens its own screen; "home" only closes the drawer because this is the
     * home screen.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.library:
                startActivity(new Intent(mContext, LibraryActivity.class));
                break;
            case R.id.site:
                // Opens the shop website in an external browser.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook-shop.example/"));
                startActivity(i);
                break;
            case R.id.home:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.category:
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;
            case R.id.timer:
                startActivity(new Intent(mContext, ActivityTimer.class));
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
            case R.id.app:
                startActivity(new Intent(mContext, ApplicationIntro.class));
                break;
            case R.id.share:
                // Builds a share sheet with a Persian title, subject and body text that includes
                // the shop address.
                new ShareClass(mContext, "به اشتراک گذاری توسط", "کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران",
                        "http://audiobook-shop.example/ \n کتاب ۹۸ بهترین مرجع کتابهای صوتی در ایران");
                break;

        }
        // Returning false means the tapped item is not shown as selected in the drawer.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Handles the header image and the floating player button; both are registered as click
        // targets.
        switch (view.getId()) {
            case R.id.image_header:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.float_button:
                Intent intent = new Intent(mContext, AudioActivity.class);
                // Passes 0 under the "where" key to the player screen.
                intent.putExtra("where", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches products on a background thread and writes them to the database; onPostExecute then
     * reloads the list on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadProduct extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // WooCommerce product list endpoint of the shop.
                URL url = new URL("https://audiobook-shop.example/wp-json/wc/v2/products");
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(url.openConnection().getInputStream(), "UTF-8"));
                // Only the first line of the response is read, so the whole JSON array is expected
                // on that line.
                String json = reader.readLine();

                JSONArray jsonArray = new JSONArray(json);

                // Example: with count 10 and an array of 6 products, count becomes 6, and with
                // current 0 the loop visits indices 0 to 5.
                if (count >= jsonArray.length()) {
                    count = jsonArray.length();
                }

                // Every stored product is removed just before the new ones are inserted, so the
                // table holds only this download. A network or parse failure earlier leaves the
                // old rows in place.
                SplashScreen.database.delete("products", null, null);

                for (int i = current; i < count; i++) {

                    JSONObject productItem = jsonArray.getJSONObject(i);

                    // Products with any status other than "publish" are not stored.
                    if (productItem.getString("status").equalsIgnoreCase("publish")) {

                        JSONArray categories = productItem.getJSONArray("categories");
                        String cate = DownloadCategory(categories);
                        JSONArray images = productItem.getJSONArray("images");
                        // Only the first image is stored. A product with no images is stored
                        // without one.
                        byte[] image = images.length() > 0 ? DownloadImage(images.getJSONObject(0).getString("src")) : null;
                        String file, name, id;

                        JSONArray downloads = productItem.getJSONArray("downloads");

                        // The three helpers walk the same downloads array, each collecting one
                        // field.
                        file = DownloadFile(downloads);

                        name = DownloadName(downloads);

                        id = DownloadID(downloads);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("id", productItem.getInt("id"));
                        contentValues.put("name", productItem.getString("name"));
                        contentValues.put("shortDescription", productItem.getString("short_description"));
                        contentValues.put("description", productItem.getString("description"));
                        contentValues.put("link", productItem.getString("permalink"));
                        contentValues.put("date", productItem.getString("date_created"));
                        contentValues.put("price", productItem.getString("regular_price"));
                        contentValues.put("file", file);
                        contentValues.put("filename", name);
                        contentValues.put("fileid", id);
                        contentValues.put("rate", productItem.getString("average_rating"));
                        contentValues.put("ratecount", productItem.getString("rating_count"));
                        contentValues.put("category", cate);
                        contentValues.put("img", image);

                        // The sale column is only set when the sale price is non-empty; otherwise
                        // it is left out of the insert.
                        if (productItem.getString("sale_price") != null && productItem.getString("sale_price").length() > 0) {
                            contentValues.put("sale", productItem.getString("sale_price"));
                        }

                        // A row with the same id is replaced rather than duplicated.
                        SplashScreen.database.insertWithOnConflict("products", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);


                    }

                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Joins every download's id with a trailing comma: ids "a" and "b" give "a,b,", and an
         * empty array gives "". An entry that fails to parse is skipped.
         */
        private String DownloadID(JSONArray downloads) {

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < downloads.length(); i++) {

                try {
                    stringBuilder.append(downloads.getJSONObject(i).getString("id") + ",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return stringBuilder.toString();

        }

        /**
         * Same joining scheme as DownloadID, applied to the download URLs.
         */
        private String DownloadFile(JSONArray downloads) {

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < downloads.length(); i++) {

                try {
                    stringBuilder.append(downloads.getJSONObject(i).getString("file") + ",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return stringBuilder.toString();

        }

        /**
         * Same joining scheme as DownloadID, applied to the download names.
         */
        private String DownloadName(JSONArray downloads) {

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < downloads.length(); i++) {

                try {
                    stringBuilder.append(downloads.getJSONObject(i).getString("name") + ",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return stringBuilder.toString();

        }

        /**
         * Joins the numeric category ids: categories 15 and 22 give "15,22,". This string is what
         * goes into the category column.
         */
        private String DownloadCategory(JSONArray category) {

            StringBuilder s = new StringBuilder();

            for (int j = 0; j < category.length(); j++) {

                try {
                    JSONObject jsonObject = category.getJSONObject(j);
                    s.append(jsonObject.getInt("id") + ",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return s.toString();
        }

        /**
         * Downloads the image at the given URL fully into memory and returns its bytes. Any
         * failure returns null, which is stored as a null img and skipped when the list is read.
         */
        private byte[] DownloadImage(String url) {
            try {

                URL imageUrl = new URL(url);
                URLConnection ucon = imageUrl.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                // Starts at 500 bytes and grows as needed.
                ByteArrayOutputStream baf = new ByteArrayOutputStream(500);
                // Local byte holder; it is not the outer static current.
                int current = 0;
                // Reads one byte at a time through the buffered stream until end of stream (-1).
                while ((current = bis.read()) != -1) {
                    baf.write(current);
                }

                return baf.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Reloads the list from the database the task just wrote, then hides the progress bar
            // even if no product was stored.
            SelectSQLProduct();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);

        }
    }
}
