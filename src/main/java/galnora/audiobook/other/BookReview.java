/*
 * Shows the detail screen for one book: the "id" extra is matched against MainActivity.items to
 * find the book, whose fields fill the header, the description, the rating, the purchased track
 * list and the sample list. Comments are first read from the local comments table. DownloadComment
 * then stores reviews fetched from the web in that table and reads it again. Each audio file lives
 * in app-private storage under the book id, the trimmed book name, a file id and ".mp3".
 * CheckFileExist either plays that file through OpenMediaPlayer or starts DownloadAudio, which
 * writes a ".part" file and renames it once the download is whole. Purchase and comment outcomes
 * come back through onActivityResult, and favorites are toggled in both the favorite table and
 * SplashScreen.favoriteList.
 */
package galnora.audiobook.other;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galnora.audiobook.R;
import galnora.audiobook.adapter.RecyclerCommentAdapter;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.classess.ShareClass;
import galnora.audiobook.main.ActivityTimer;
import galnora.audiobook.main.CategoryActivity;
import galnora.audiobook.main.LibraryActivity;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.ProfileActivity;
import galnora.audiobook.main.SplashScreen;

public class BookReview extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Matches any character in the Arabic, Arabic Supplement, Hebrew or Arabic Presentation
     * Forms-B Unicode blocks. SplitContext keeps a non-link description line only when this
     * pattern finds at least one such character in it.
     */
    public static final Pattern RTL_CHARACTERS =
            Pattern.compile("[\u0600-\u06FF\u0750-\u077F\u0590-\u05FF\uFE70-\uFEFF]");
    /**
     * Static and public, so the timer counter view from the navigation menu can be reached without
     * holding this activity. SetupView assigns it each time the screen is built.
     */
    public static TextView counterTimer;
    /**
     * Set to the current book's image every time a track or sample row is tapped, before any
     * download or playback starts.
     */
    public static Bitmap bookBitmap;
    private Context mContext = this;
    /**
     * postId is the book's id from the intent extra, and id is that book's index in
     * MainActivity.items. If no item matches, id keeps its default of 0. Example: item ids [12,
     * 40, 7] with extra 40 give id 1.
     */
    int id, postId;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private RecyclerView recyclerComment;
    private RecyclerCommentAdapter commentAdapter;
    /**
     * Shared with every RecyclerCommentAdapter this class creates. SelectSQLComment clears and
     * refills this same list object, so those adapters see the new rows.
     */
    private List<RecyclerCommentAdapter.CommentItem> commentItems = new ArrayList<>();

    private RecyclerView recyclerListSong, recyclerSample;
    private RecyclerListSongAdapter songAdapter;
    private RecyclerSampleAdapter sampleAdapter;
    private FloatingActionButton floatingActionButton;
    RelativeLayout introLayout, downloadLayout;
    /**
     * listSongItems holds the book's tracks, built by ListSongRecycler. listSample holds the
     * sample links that SplitContext takes from the description.
     */
    private List<ListSongItem> listSongItems = new ArrayList<>(), listSample = new ArrayList<>();

    ImageView profileImage, favoriteImage;
    TextView textIntro, textSong;
    TextView emptyCommentText, openText, textContent;
    private TextView textHeader, counterPrice;
    /**
     * isBuying is copied from the book item in SetupView and gates track playback and downloads.
     * isTextViewClicked records whether the description is expanded.
     */
    private boolean isBuying = false, isTextViewClicked = false;

    /**
     * Only the most recently started download task is kept here. DownloadAllFiles overwrites it
     * once for each track it starts.
     */
    private DownloadAudio downloadAudio;

    /**
     * These three lists are indexed by track position and filled by
     * RecyclerListSongAdapter.onBindViewHolder. DownloadAllFiles reads them at the same index, so
     * each track's row must have been bound first.
     */
    private List<LinearLayout> linearLayouts = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();
    private List<ImageView> readyView = new ArrayList<>();
    /**
     * Set by CheckFileExist to the matching file name when the file exists. It is passed to
     * AudioActivity as the "inputStream" extra.
     */
    private String song;

    /**
     * Labels appended to sample names in order. The size of listSample before each add picks the
     * label, so the first link gets the first label and so on through five.
     */
    private String[] sampleName = {" اول", " دوم", " سوم", " چهارم", " پنجم"};
    Snackbar snackbar;

    /**
     * The order matters. SetupView resolves id, finds the views and creates commentAdapter, and
     * the three calls after it rely on all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_dawer);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        SetupView();
        SelectSQLComment();
        ListSongRecycler();
        CommentRecycler();
    }

    private void SetupView() {

        // Without extras, postId stays 0 and is matched against the item ids as is.
        if (getIntent().getExtras() != null) {
            postId = getIntent().getExtras().getInt("id", -1);
        }

        int size = MainActivity.items.size();
        for (int i = 0; i < size; i++) {
            int pid = MainActivity.items.get(i).id;
            if (postId == pid) {
                id = i;
                break;
            }
        }

        // The book layout is inflated on its own and inserted at child index 0 of the drawer
        // layout, so it sits as the main content beneath the navigation drawer.
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View contentV = inflater.inflate(R.layout.activity_book_review, null, false);
        toolbar = contentV.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        toggle = new ActionBarDrawerToggle(BookReview.this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.addView(contentV, 0);
        View headerLayout = navigationView.getHeaderView(0);
        profileImage = headerLayout.findViewById(R.id.image_header);
        profileImage.setOnClickListener(this);
        profileImage.setImageBitmap(SplashScreen.profileBitmap);
        textHeader = headerLayout.findViewById(R.id.text_header);
        textHeader.setText(SplashScreen.SaveSharedPreference.get(mContext, "display"));

        Menu menu = navigationView.getMenu();
        // Menu position 0 carries the wallet amount counter and position 5 carries the timer
        // counter, so these indices follow the menu's item order.
        counterPrice = menu.getItem(0).getActionView().findViewById(R.id.text_counter);
        counterPrice.setText(PersianDigitConverter.PerisanNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")));
        counterTimer = menu.getItem(5).getActionView().findViewById(R.id.text_counter);

        floatingActionButton = contentV.findViewById(R.id.float_button);
        if (MainActivity.showFloating) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
        introLayout = contentV.findViewById(R.id.rl_intro_list);
        downloadLayout = contentV.findViewById(R.id.rl_download);
        textIntro = contentV.findViewById(R.id.text_intro);
        textSong = contentV.findViewById(R.id.text_song);
        TextView textName = contentV.findViewById(R.id.text_name);
        textName.setText(MainActivity.items.get(id).name);
        RatingBar ratingBar = contentV.findViewById(R.id.rating_bar);
        ratingBar.setRating(MainActivity.items.get(id).rate);
        TextView priceText = contentV.findViewById(R.id.text_price);
        priceText.setText(PersianDigitConverter.PerisanNumber("قیمت این کتاب: " + MainActivity.items.get(id).price + " تومان"));
        ImageView imageView = contentV.findViewById(R.id.image_book);
        imageView.setImageBitmap(MainActivity.items.get(id).image);
        TextView rateText = contentV.findViewById(R.id.text_rate);
        rateText.setText(PersianDigitConverter.PerisanNumber("امتیاز  " + String.valueOf(MainActivity.items.get(id).rate) + "  از مجموع  " + String.valueOf(MainActivity.items.get(id).rateCount) + "  رای"));
        recyclerComment = contentV.findViewById(R.id.recycler_comment);
        recyclerListSong = contentV.findViewById(R.id.recycler_list_song);
        favoriteImage = contentV.findViewById(R.id.image_favorite);
        recyclerSample = contentV.findViewById(R.id.recycler_sample);
        emptyCommentText = contentV.findViewById(R.id.text_comment_empty);
        openText = contentV.findViewById(R.id.text_open);

        // The bookmark icon is switched on only when postId appears in the favorites list.
        // Otherwise the layout's own icon stays.
        int size2 = SplashScreen.favoriteList.size();
        for (int i = 0; i < size2; i++) {
            int postID = SplashScreen.favoriteList.get(i);
            if (postId == postID) {
                favoriteImage.setImageResource(R.drawable.ic_bookmark_on);
                break;
            }
        }
        commentAdapter = new RecyclerCommentAdapter(mContext, commentItems);


        AppBarLayout appBarLayout = contentV.findViewById(R.id.app_bar_layout);
        final TextView textView = contentV.findViewById(R.id.toolbar_text);
        // scrollRange is read lazily on the first callback, once layout has given the bar its
        // size. The title appears when the bar is fully collapsed. Example: range 300 and offset
        // -300 sum to 0, so the book name is shown. At offset -100 the text is blanked once, and
        // isShow prevents repeating that on every further scroll step.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    textView.setText(MainActivity.items.get(id).name);
                    isShow = true;
                } else if (isShow) {

                    textView.setText(" ");
                    isShow = false;
                }
            }
        });

        // For a purchased book the rl2 block is hidden.
        isBuying = MainActivity.items.get(id).isBuying;
        RelativeLayout relativeLayout = contentV.findViewById(R.id.rl2);
        if (isBuying) {
            relativeLayout.setVisibility(View.GONE);
        }

        // Runs on a background thread while onCreate continues, so SelectSQLComment first shows
        // the rows already cached in the database.
        DownloadComment downloadComment = new DownloadComment();
        downloadComment.execute();

        // Must run after id is resolved and recyclerSample is found, because it reads both.
        SplitContext(contentV);
    }

    /**
     * Refreshes values that other screens can change while this one is paused: floating button
     * visibility, wallet amount and display name.
     */
    @Override
    protected void onResume() {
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
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does it leave the
        // screen with the reverse transition.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    /**
     * Builds the expected file name from the book id, the trimmed book name, fileId and ".mp3",
     * then scans the app's private files for it. Example: book 57 named " Tale " with fileId "3"
     * gives "57Tale3.mp3". If the file is missing, a DownloadAudio task starts with url, songName
     * and fileId as its three parameters. If the file exists, the player opens only when play is
     * true. DownloadAllFiles passes false, so files already present are skipped without starting
     * playback.
     */
    private void CheckFileExist(String songName, String url, String fileId, LinearLayout download, int position, ImageView cancel, boolean play, ImageView ready, boolean isSample) {
        boolean isFileExist = false;

        String[] arr = fileList();
        for (String file : arr) {
            String a = String.valueOf(MainActivity.items.get(id).id) + MainActivity.items.get(id).name.trim() + fileId + ".mp3";
            if (file.equals(a)) {
                isFileExist = true;
                song = file;
                break;
            }
        }
        if (!isFileExist) {
            downloadAudio = new DownloadAudio(download, position, cancel, ready, isSample);
            downloadAudio.execute(url, songName, fileId);
        } else {
            if (play) {
                OpenMediaPlayer(songName, isSample);
            }
        }

    }

    /**
     * Applies the same naming rule as CheckFileExist with no side effects. It is used while the
     * lists are built to decide each row's ready icon.
     */
    private boolean CheckIsReady(String fileId) {
        boolean isReady = false;
        String[] arr = fileList();
        for (String file : arr) {
            String a = String.valueOf(MainActivity.items.get(id).id) + MainActivity.items.get(id).name.trim() + fileId + ".mp3";
            if (file.equals(a)) {
                isReady = true;
                break;
            }
        }
        return isReady;
    }

    /**
     * Reads this book's comments newest first, ordered by id descending. On an empty result the
     * cursor already reports after-last, so the loop body never runs. Any exception is only
     * printed and the list keeps whatever it held at that point. Afterwards the adapter is
     * notified and CommentRecycler rebuilds the view to switch the empty-text state.
     */
    private void SelectSQLComment() {

        try {
            Cursor cursor = SplashScreen.database.rawQuery("SELECT * FROM comments WHERE postid=" + postId + " ORDER BY id DESC", null);
            cursor.moveToFirst();
            commentItems.clear();
            while (cursor != null && !cursor.isAfterLast()) {
                RecyclerCommentAdapter.CommentItem commentItem = new RecyclerCommentAdapter.CommentItem();

                commentItem.name = cursor.getString(cursor.getColumnIndex("name"));
                commentItem.postId = cursor.getInt(cursor.getColumnIndex("postid"));
                commentItem.review = cursor.getString(cursor.getColumnIndex("review"));
                commentItem.rate = cursor.getInt(cursor.getColumnIndex("rating"));

                commentItems.add(commentItem);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        commentAdapter.notifyDataSetChanged();
        CommentRecycler();
    }

    /**
     * Splits the description into lines. A line containing the link prefix, matched
     * case-insensitively, becomes a sample: the text from the list tag up to its closing tag is
     * split on single quotes, and element 1 is the quoted href value. Every other line is kept
     * only if RTL_CHARACTERS finds a match in it. The kept lines are joined and rendered as HTML.
     */
    public void SplitContext(View v) {

        String desk = MainActivity.items.get(id).description;
        String[] part = desk.split("\n");
        int count = 0;
        StringBuilder a = new StringBuilder();
        for (String part2 : part) {
            if (part2.toLowerCase().contains("<li><a href='ht")) {
                count++;
            }
        }
        count--;
        Log.d("BookReview", String.valueOf(count));

        for (String part1 : part) {
            if (part1.toLowerCase().contains("<li><a href='ht")) {
                String strUrl = part1.substring(part1.indexOf("<li><a href='ht"), part1.indexOf("</a></li>"));
                String url = strUrl.split("'")[1];
                ListSongItem listSongItem = new ListSongItem();
                String name = "فایل نمونه" + sampleName[listSample.size()];
                listSongItem.name = name;
                listSongItem.url = url;
                // Samples have no file id, so the sample's display name stands in as the id for
                // both the file name and the ready check.
                boolean isReady = CheckIsReady(listSongItem.name);
                listSongItem.isReady = isReady;
                listSample.add(listSongItem);
                count--;
            } else {
                Matcher matchStr = RTL_CHARACTERS.matcher(part1);
                if (matchStr.find()) {
                    a.append(part1);
                    a.append("\n");
                }
            }
        }

        // Builds the sample list only after listSample is complete, so the adapter's item count
        // includes every link.
        textContent = v.findViewById(R.id.text_content);
        textContent.setText(Html.fromHtml(a.toString()));
        recyclerSample.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerSample.setHasFixedSize(true);
        sampleAdapter = new RecyclerSampleAdapter(mContext);
        recyclerSample.setAdapter(sampleAdapter);
    }

    /**
     * fileName, file and fileId are three comma-separated strings aligned by position. The number
     * of names drives the loop, so the other two need at least as many entries. Example: "A,B",
     * "u1,u2" and "7,8" give two items, A with id 7 and url u1, and B with id 8 and url u2.
     */
    private void ListSongRecycler() {

        String[] name = MainActivity.items.get(id).fileName.split(",");

        String[] url = MainActivity.items.get(id).file.split(",");
        String[] fileId = MainActivity.items.get(id).fileId.split(",");
        listSongItems = new ArrayList<>();


        for (int j = 0; j < name.length; j++) {
            ListSongItem listSongItem = new ListSongItem();
            listSongItem.name = name[j];
            listSongItem.id = fileId[j];
            listSongItem.url = url[j];
            boolean isReady = CheckIsReady(fileId[j]);
            listSongItem.isReady = isReady;
            listSongItems.add(listSongItem);
        }
        recyclerListSong.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerListSong.setHasFixedSize(true);
        songAdapter = new RecyclerListSongAdapter(mContext);
        recyclerListSong.setAdapter(songAdapter);

    }

    /**
     * Creates a fresh adapter over the shared commentItems each call, then shows either the list
     * or the empty-comment text depending on whether any comment exists.
     */
    private void CommentRecycler() {
        recyclerComment.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerComment.setHasFixedSize(true);

        commentAdapter = new RecyclerCommentAdapter(mContext, commentItems);
        recyclerComment.setAdapter(commentAdapter);
        if (commentItems.isEmpty()) {
            emptyCommentText.setVisibility(View.VISIBLE);
            recyclerComment.setVisibility(View.GONE);
        } else {
            emptyCommentText.setVisibility(View.GONE);
            recyclerComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the ready entries of the chosen list, tracks keyed by id and samples keyed by name,
     * and keeps those whose file exists in list order. nowPlay is songName's position among the
     * ready names and stays 0 when there is no match. Example: A ready, B not, C ready, and C
     * tapped: nameList is [A, C], so nowPlay is 1.
     */
    private void OpenMediaPlayer(String songName, boolean isSample) {

        List<String> idList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        List<String> resultList = new ArrayList<>();
        List<String> resultListName = new ArrayList<>();
        String[] arrIn = fileList();
        int nowPlay = 0;

        if (!isSample) {
            for (int k = 0; k < listSongItems.size(); k++) {

                if (listSongItems.get(k).isReady) {
                    String id = listSongItems.get(k).id;
                    String name = listSongItems.get(k).name;
                    idList.add(id);
                    nameList.add(name);
                }
            }

            // The outer loop runs over the ready items and the inner loop over the stored files,
            // so resultList follows the track order and not the order of fileList().
            for (int n = 0; n < idList.size(); n++) {
                for (String stringIn : arrIn) {
                    String q = idList.get(n);
                    String a = String.valueOf(MainActivity.items.get(id).id) + MainActivity.items.get(id).name.trim() + q + ".mp3";
                    if (stringIn.equals(a)) {
                        resultList.add(stringIn);
                        resultListName.add(nameList.get(n));
                    }
                }
            }
        } else {
            for (int k = 0; k < listSample.size(); k++) {

                if (listSample.get(k).isReady) {
                    String id = listSample.get(k).name;
                    String name = listSample.get(k).name;
                    idList.add(id);
                    nameList.add(name);
                }
            }

            for (int n = 0; n < idList.size(); n++) {
                for (String stringIn : arrIn) {
                    String q = idList.get(n);
                    String a = String.valueOf(MainActivity.items.get(id).id) + MainActivity.items.get(id).name.trim() + q + ".mp3";
                    if (stringIn.equals(a)) {
                        resultList.add(stringIn);
                        resultListName.add(nameList.get(n));
                    }
                }
            }
        }
        for (int k = 0; k < nameList.size(); k++) {
            if (nameList.get(k).equals(songName)) {
                nowPlay = k;
                break;
            }
        }

        // The static song and book names on MainActivity are set before AudioActivity starts with
        // "where" set to 1 and the playlist extras.
        MainActivity.songName = songName;
        MainActivity.bookName = MainActivity.items.get(id).name;
        mContext.startActivity(new Intent(mContext, AudioActivity.class).putExtra("where", 1).putExtra("inputStream", song).putStringArrayListExtra("array", (ArrayList<String>) resultList).putStringArrayListExtra("names", (ArrayList<String>) resultListName).putExtra("nowPlaying", nowPlay));

    }

    /**
     * Starts a download for each track not already downloading, through CheckFileExist with play
     * set to false. It uses the row views recorded by the song adapter at the same index. Without
     * a purchase it only shows a toast.
     */
    private void DownloadAllFiles() {
        if (isBuying) {
            for (int i = 0; i < listSongItems.size(); i++) {
                if (!listSongItems.get(i).isDownloading) {
                    CheckFileExist(listSongItems.get(i).name, listSongItems.get(i).url, listSongItems.get(i).id, linearLayouts.get(i), i, imageViews.get(i), false, readyView.get(i), false);
                }
            }
        } else {
            Toast.makeText(mContext, "لطفا ابتدا کتاب را خریداری کنید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request 1 is the purchase started from button_buy. On success the item is marked bought and
     * postId is added to both in-memory lists and both tables. CONFLICT_REPLACE keeps a repeated
     * purchase from failing on an existing row. recreate() then rebuilds the screen, so rl2 hides
     * and the rows redraw with isBuying true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                MainActivity.items.get(id).isBuying = true;
                MainActivity.libraryItems.add(postId);
                MainActivity.buyingItem.add(postId);

                ContentValues contentValues = new ContentValues();
                contentValues.put("id", postId);
                SplashScreen.database.insertWithOnConflict("buying", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("id", postId);
                SplashScreen.database.insertWithOnConflict("library", null, contentValues2, SQLiteDatabase.CONFLICT_REPLACE);
                recreate();

            }
        }
        // Request 5 is AddComment. The success and failure snackbars share the same styling.
        // setDuration(10000) replaces the indefinite length, so each hides after ten seconds
        // unless its action dismisses it sooner. The snackbar is kept in a field so the action
        // listener can reach it.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                snackbar = Snackbar.make(findViewById(R.id.main_view), "نظر شما با موفقیت ثبت شد. \n پس از بررسی در لیست نظرات اضافه می شود.", Snackbar.LENGTH_INDEFINITE).setActionTextColor(getResources().getColor(R.color.white)).setDuration(10000).setAction("باشه", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.whorlview_material_green));
                TextView textView =  snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(MainActivity.customFont);
                TextView textView1 =  snackBarView.findViewById(R.id.snackbar_action);
                textView1.setTypeface(MainActivity.customFont);
                snackbar.show();
            } else if (resultCode == RESULT_CANCELED) {
                snackbar = Snackbar.make(findViewById(R.id.main_view), "متاسفانه! نظر شما ثبت نشد. \n لطفا مجددا اقدام نمایید", Snackbar.LENGTH_INDEFINITE).setActionTextColor(getResources().getColor(R.color.white)).setDuration(10000).setAction("باشه", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.whorlview_material_green));
                TextView textView =  snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(MainActivity.customFont);
                TextView textView1 =  snackBarView.findViewById(R.id.snackbar_action);
                textView1.setTypeface(MainActivity.customFont);
                snackbar.show();
            }
        }
    }

    /**
     * Toggles the bookmark. When postId is absent it is added to the favorite table and the list.
     * Otherwise its table row is deleted and matching list entries are removed. The icon and a
     * toast reflect the new state.
     */
    private void AddOrRemoveToFavorite() {
        boolean isFavorite = false;
        for (int i = 0; i < SplashScreen.favoriteList.size(); i++) {
            int id = SplashScreen.favoriteList.get(i);
            if (postId == id) {
                isFavorite = true;
                break;
            }
        }
        if (!isFavorite) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", postId);
            SplashScreen.database.insertWithOnConflict("favorite", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            SplashScreen.favoriteList.add(postId);

            favoriteImage.setImageResource(R.drawable.ic_bookmark_on);
            Toast.makeText(mContext, "به لیست اضافه شد", Toast.LENGTH_SHORT).show();
        } else {
            SplashScreen.database.delete("favorite", "id=" + postId, null);
            for (int i = 0; i < SplashScreen.favoriteList.size(); i++) {
                int id = SplashScreen.favoriteList.get(i);
                if (postId == id) {
                    SplashScreen.favoriteList.remove(i);
                }
            }
            favoriteImage.setImageResource(R.drawable.ic_bookmark_off);
            Toast.makeText(mContext, "از لیست حذف شد", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returning false means the tapped item is not shown as the selected item in the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.app:
                startActivity(new Intent(mContext, ApplicationIntro.class));
                break;
            case R.id.category:
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;
            case R.id.home:
                startActivity(new Intent(mContext, MainActivity.class));
                break;
            case R.id.library:
                startActivity(new Intent(mContext, LibraryActivity.class));
                break;
            case R.id.money:
                startActivity(new Intent(mContext, WalletActivity.class));
                break;
            case R.id.policy:
                startActivity(new Intent(mContext, PrivacyPolicy.class));
                break;
            case R.id.profile:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.share:
                new ShareClass(mContext, "به اشتراک گذاری توسط", "صدانامه بهترین مرجع کتابهای صوتی در ایران", "http://audiobook-store.example/ \n صدانامه بهترین مرجع کتابهای صوتی در ایران");
                break;
            case R.id.site:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiobook-store.example/"));
                startActivity(i);
                break;
            case R.id.timer:
                startActivity(new Intent(mContext, ActivityTimer.class));
                break;
        }
        return false;
    }

    /**
     * Dispatches clicks by view id. The intro and song cases swap which panel is visible and which
     * tab label is highlighted. text_open switches the description between 6 lines and unlimited
     * lines and updates its label to match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_share:
                new ShareClass(mContext, MainActivity.items.get(id).name, MainActivity.items.get(id).name, "صدانامه بهترین مرجع کتابهای صوتی در ایران" + "\n\n" + MainActivity.items.get(id).link + "\n\n" + Html.fromHtml(MainActivity.items.get(id).shortDescription).toString());
                break;
            case R.id.button_buy:

                // Opened for a result with request code 1, which onActivityResult handles to
                // record the purchase.
                Intent intent = new Intent(mContext, BillActivity.class);
                intent.putExtra("name", MainActivity.items.get(id).name);
                intent.putExtra("price", MainActivity.items.get(id).price);
                intent.putExtra("pid", MainActivity.items.get(id).id);
                startActivityForResult(intent, 1);

                break;
            case R.id.float_button:
                startActivity(new Intent(mContext, AudioActivity.class).putExtra("where", 0));
                break;
            case R.id.rl_intro:
                textIntro.setTextColor(getResources().getColor(R.color.blueLight));
                textSong.setTextColor(getResources().getColor(R.color.grayInactive));
                introLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_song:
                textIntro.setTextColor(getResources().getColor(R.color.grayInactive));
                textSong.setTextColor(getResources().getColor(R.color.blueLight));
                introLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_add_comment:
                startActivityForResult(new Intent(mContext, AddComment.class).putExtra("pstID", postId), 5);
                break;
            case R.id.image_header:
                startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.image_favorite:
                AddOrRemoveToFavorite();
                break;
            case R.id.text_open:
                if (isTextViewClicked) {
                    textContent.setMaxLines(6);
                    isTextViewClicked = false;
                    openText.setText("ادامه متن");
                } else {
                    textContent.setMaxLines(Integer.MAX_VALUE);
                    isTextViewClicked = true;
                    openText.setText("کوتاه کردن متن");
                }
                break;
            case R.id.text_download_all:
                DownloadAllFiles();
                break;

        }
    }

    /**
     * Row data for both lists. isDownloading blocks a second task for the same row while one runs.
     * isReady means the file was found or a download finished. Sample items leave id unset.
     */
    public class ListSongItem {
        public String name;
        public String url;
        public String id;
        boolean isDownloading = false;
        boolean isReady = false;
    }

    /**
     * Used by both adapters, which inflate the same row layout. download is the progress area,
     * cancel stops a running download and ready shows the download or play icon.
     */
    public class ListSongHolder extends RecyclerView.ViewHolder {
        public ImageView cancel, ready;
        public TextView name;
        public RelativeLayout layout;
        LinearLayout download;

        public ListSongHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_name);
            download = itemView.findViewById(R.id.ll_download);
            cancel = itemView.findViewById(R.id.image_cancel);
            ready = itemView.findViewById(R.id.image_ready);
            layout = itemView.findViewById(R.id.rl);
        }
    }

    /**
     * Binds a track row. On each bind it records the row's views at the track's position in the
     * three shared lists, replacing on rebind and appending on first bind, so DownloadAllFiles
     * reaches the current views. Purchased books get a white row background.
     */
    public class RecyclerListSongAdapter extends RecyclerView.Adapter<ListSongHolder> {

        private Context mContext;

        public RecyclerListSongAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ListSongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.w_row_audio, parent, false);
            return new ListSongHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ListSongHolder holder, final int position) {
            holder.name.setText(listSongItems.get(position).name);
            if (isBuying) {
                holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (position < linearLayouts.size()) {
                linearLayouts.set(position, holder.download);
                imageViews.set(position, holder.cancel);
                readyView.set(position, holder.ready);
            } else {
                linearLayouts.add(holder.download);
                imageViews.add(holder.cancel);
                readyView.add(holder.ready);
            }
            if (listSongItems.get(position).isReady) {
                holder.ready.setImageResource(R.drawable.ic_play_ready);
            } else {
                holder.ready.setImageResource(R.drawable.ic_download);
            }

            // position is captured per bind. A tap on an unbought book only shows a toast. A tap
            // during a download shows a hint about the cancel icon instead of starting another
            // task.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookBitmap = MainActivity.items.get(id).image;
                    if (isBuying) {
                        if (!listSongItems.get(position).isDownloading) {
                            CheckFileExist(listSongItems.get(position).name, listSongItems.get(position).url, listSongItems.get(position).id, holder.download, position, holder.cancel, true, holder.ready, false);
                        } else {
                            Toast.makeText(mContext, "فایل در حال دانلود است.\n برای انصراف بر روی X در سمت چپ تصویر ضربه بزنید", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "لطفا ابتدا کتاب را خریداری کنید", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return listSongItems.size();
        }

    }

    /**
     * Binds a sample row. Unlike the track adapter it has no purchase check, always uses a white
     * background and does not record its views in the shared lists.
     */
    public class RecyclerSampleAdapter extends RecyclerView.Adapter<ListSongHolder> {

        private Context mContext;

        public RecyclerSampleAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ListSongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.w_row_audio, parent, false);
            return new ListSongHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ListSongHolder holder, final int position) {
            holder.name.setText(listSample.get(position).name);
            holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
            if (listSample.get(position).isReady) {
                holder.ready.setImageResource(R.drawable.ic_play_ready);
            } else {
                holder.ready.setImageResource(R.drawable.ic_download);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookBitmap = MainActivity.items.get(id).image;
                    if (!listSample.get(position).isDownloading) {
                        // The sample's name serves as both display name and file id, and true
                        // marks the task as a sample so flags update in listSample.
                        CheckFileExist(listSample.get(position).name, listSample.get(position).url, listSample.get(position).name, holder.download, position, holder.cancel, true, holder.ready, true);
                    } else {
                        Toast.makeText(mContext, "فایل در حال دانلود است", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return listSample.size();
        }

    }

    /**
     * Fetches this book's reviews as one JSON array read from a single line of the response. Each
     * review is upserted into comments with CONFLICT_REPLACE, along with the first "self" link's
     * href and verified stored as 1 or 0. Any network or parse error is only printed, and the
     * cached rows are still re-read in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadComment extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                URL url = new URL("http://audiobook-store.example/wp-json/wc/v2/products/" + String.valueOf(postId) + "/reviews");
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), "UTF-8"));
                String json = reader.readLine();
                reader.close();
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONArray array = object.getJSONObject("_links").getJSONArray("self");
                    JSONObject jsonObjectlinks = array.getJSONObject(0);

                    ContentValues cv = new ContentValues();
                    cv.put("id", object.getInt("id"));
                    cv.put("postid", postId);
                    cv.put("review", object.getString("review"));
                    cv.put("rating", object.getInt("rating"));
                    cv.put("name", object.getString("name"));
                    cv.put("date", object.getString("date_created"));
                    cv.put("email", object.getString("email"));
                    cv.put("links", jsonObjectlinks.getString("href"));
                    boolean isVerified = object.getBoolean("verified");
                    if (isVerified) {
                        cv.put("verified", 1);
                    } else {
                        cv.put("verified", 0);
                    }
                    SplashScreen.database.insertWithOnConflict("comments", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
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

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SelectSQLComment();
            commentAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadAudio extends AsyncTask<String, Integer, Void> {


        private FileOutputStream outputStream;
        ProgressDialog progressDialog;
        /**
         * isFinish ends the retry loop once a transfer completes. tries counts failed attempts.
         */
        private boolean isFinish = false;
        private LinearLayout downlaod;
        String songName, url1, fileName;
        int position;
        ImageView imageView, readyImage;
        private boolean isSample;
        private PowerManager.WakeLock wakeLock;
        private int tries = 0;

        public DownloadAudio(LinearLayout downlaod, int position, ImageView imageView, ImageView readyImage, boolean isSample) {
            this.downlaod = downlaod;
            this.position = position;
            this.imageView = imageView;
            this.readyImage = readyImage;
            this.isSample = isSample;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays indeterminate until the first progress update. Both its negative
            // button and the row's cancel icon call cancel(true), which interrupts the background
            // thread.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("در حال دانلود \n در صورت بستن این پنجره دانلود در پس زمینه ادامه خواهد داشت");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف از دانلود", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadAudio.this.cancel(true);
                    progressDialog.dismiss();
                }
            });
            // The row switches to its progress area and the item is flagged as downloading before
            // the task starts, so taps on it show a toast instead of starting another task.
            downlaod.setVisibility(View.VISIBLE);
            readyImage.setVisibility(View.GONE);
            if (isSample) {
                listSample.get(position).isDownloading = true;
            } else {
                listSongItems.get(position).isDownloading = true;
            }

            // A partial wake lock keeps the CPU running for up to ten minutes. It is released in
            // onCancelled or onPostExecute if still held.
            PowerManager powerManager = (PowerManager) mContext.getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            progressDialog.show();

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadAudio.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The name has no extension here. Both ".part" and ".mp3" are appended later, and this
            // must match the rule in CheckIsReady.
            fileName = String.valueOf(MainActivity.items.get(id).id) + MainActivity.items.get(id).name.trim() + strings[2];
            while (!isCancelled() && !isFinish) {
                try {
                    // Each try writes the transfer, as it comes, anew into a ".part" file that
                    // becomes the track once it is whole.
                    outputStream = mContext.openFileOutput(fileName + ".part", MODE_PRIVATE);
                    URL url = new URL(strings[0]);
                    songName = strings[1];
                    url1 = strings[0];
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(20000);
                    urlConnection.setReadTimeout(20000);
                    urlConnection.connect();
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    // getContentLength is -1 when the server sends no length. In that case no
                    // progress is published and the dialog stays indeterminate.
                    int fileLegth = urlConnection.getContentLength();

                    long total = 0;
                    byte[] data = new byte[1024];
                    int count = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        if (fileLegth > 0) {
                            // Sends the percentage and the size in whole megabytes, and only the
                            // percentage is used. Example: a length of 5,242,880 bytes with
                            // 2,621,440 received gives 50 and 5.
                            publishProgress((int) (total * 100 / fileLegth), fileLegth / (1024 * 1024));
                        }
                        outputStream.write(data, 0, count);
                    }
                    inputStream.close();
                    outputStream.close();
                    isFinish = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    cancel(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed try is made again after a second; after the third one the download
                    // ends as cancelled.
                    if (++tries == 3)
                        cancel(false);
                    else
                        SystemClock.sleep(1000);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
            if (wakeLock.isHeld())
                wakeLock.release();
            deleteFile(fileName + ".part");
            if (downlaod != null) {
                downlaod.setVisibility(View.GONE);
            }
            if (isSample) {
                listSample.get(position).isDownloading = false;
            } else {
                listSongItems.get(position).isDownloading = false;
            }
            readyImage.setVisibility(View.VISIBLE);
            readyImage.setImageResource(R.drawable.ic_download);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (wakeLock.isHeld())
                wakeLock.release();
            downlaod.setVisibility(View.GONE);
            readyImage.setVisibility(View.VISIBLE);
            readyImage.setImageResource(R.drawable.ic_play_ready);
            if (isSample) {
                listSample.get(position).isDownloading = false;
            } else {
                listSongItems.get(position).isDownloading = false;
            }
            if (!isCancelled()) {
                try {
                    if (isSample) {
                        listSample.get(position).isReady = true;
                    } else {
                        listSongItems.get(position).isReady = true;
                    }

                    progressDialog.setMessage("در حال ذخیره سازی");
                    if (!getFileStreamPath(fileName + ".part").renameTo(getFileStreamPath(fileName + ".mp3")))
                        throw new IOException("not saved: " + fileName);
                    progressDialog.dismiss();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            progressDialog.dismiss();
        }
    }
}
