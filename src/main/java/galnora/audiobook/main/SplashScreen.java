/*
 * Runs the app's start screen: it opens the local SQLite store and loads the profile picture, then
 * either sends a returning user straight on or shows splash, login, register and password-recovery
 * forms. A user counts as signed in when the default preferences hold a non-empty "user" value.
 * Network work runs in AsyncTask subclasses chained through onPostExecute. A first start fetches a
 * registration nonce, then the list of existing usernames and emails, and only then builds the
 * forms. A signed-in start and a successful login fetch the balance, then completed orders, then
 * open MainActivity. Form values, the nonce and server replies pass between click handlers and
 * tasks through shared instance fields, and several results are published as public static fields.
 */
package galnora.audiobook.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galnora.audiobook.R;
import galnora.audiobook.classess.NetworkStateReceiver;
import galnora.audiobook.other.PrivacyPolicy;

/**
 * Acts as its own click listener for every form control and as the listener of the connectivity
 * receiver, so one onClick switch and two callbacks drive the whole screen.
 */
@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class SplashScreen extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    // Set in SetupView from the bundled font asset; it stays null until the forms have been built.
    public static Typeface customFont;
    // Absolute path of the app's private files directory, also set in SetupView.
    public static String fileRootPath;
    // Points at the "MyPref" preference file opened in onCreate, which DownloadSiteINfo fills with
    // site details; it is a different store from the default preferences used by
    // SaveSharedPreference.
    public static SharedPreferences sharedPreferences;
    // Filled by QuestionSetup with one entry per question; questionDesc holds the matching text at
    // the same index.
    public static List<String> questionTitle = new ArrayList<>();
    public static List<String> questionDesc = new ArrayList<>();
    // Read by the validation methods and the retry handler. onCreate sets it to true when it finds
    // an active network, and the receiver callbacks update it afterwards.
    public static boolean connectivity = false;
    // Opened by CreateDB in onCreate before any task is started, so DownloadOrders can insert into
    // it.
    public static SQLiteDatabase database;
    public static List<Integer> favoriteList = new ArrayList<>();
    // Holds the stored profile picture, or the bundled default picture when no stored file can be
    // opened.
    public static Bitmap profileBitmap;
    // Complete Authorization header value sent by DownloadAmount; NO_WRAP keeps the Base64 text on
    // one line, since a line break inside a header value would break the request.
    public static final String basicAuth = "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP);
    private Context mContext = this;
    private NetworkStateReceiver networkStateReceiver;
    private RelativeLayout relativeLayout;
    // Form views inflated in SetupView; only one of them is attached to relativeLayout at a time.
    private View splash, login, register, recovery;
    private EditText userLogin, passLogin, userRegister, emailRegister, passRegister, passAgainRegister, displayRegister, userRecovery;
    // status starts as "notOk" and is shared by Login and Register, so a request that fails before
    // setting it counts as failed. user, pass, email and display are written by the validation
    // methods before a task starts and read by that task on its background thread; nonce comes
    // from DownloadNonce.
    private String status = "notOk", nonce, user, pass, email, cookie, userID, display;
    // Empty until the user list arrives, so the form still checks its fields when that download fails.
    private List<String> existUsers = new ArrayList<>(), existEmail = new ArrayList<>();
    // One flag per register field, set by the text watchers; RegisterValidation sends the form
    // only when all five are true, and Register clears them after a successful sign-up.
    private boolean usernameStatus = false, emailStatus = false, passwordStatus = false, passAgainStatus = false, displayStatus = false;
    // Labels under each register field that show a check mark or the reason the field is rejected.
    TextView usernameValid, emailValid, passwordValid, passwordAgainValid, displayValid;

    // Registers the connectivity receiver first so later network changes update connectivity. With
    // no saved user and a network, it queues DownloadNonce and DownloadExistUser.
    // AsyncTask.execute runs tasks one after another on the shared serial executor, so the nonce
    // request comes before the user list, and the forms only appear when the user-list task
    // finishes. With no saved user and no network it shows the retry layout instead. A saved user
    // goes through DownloadAmount when online or straight to MainActivity when offline.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Must be assigned before any task runs, because DownloadSiteINfo writes through this
        // static reference.
        sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        loadImageFromStorage();

        CreateDB();
        LinearLayout wifi = (LinearLayout) findViewById(R.id.rl_wifi);
        // SaveSharedPreference.get returns an empty string for a missing key, so an absent "user"
        // entry means nobody has logged in or registered on this device.
        if (SaveSharedPreference.get(mContext, "user").length() == 0) {
            // Only checks that an active network exists, not that the server can be reached.
            if (activeNetwork != null) {
                connectivity = true;
                DownloadNonce downloadNonce = new DownloadNonce();
                downloadNonce.execute();
                DownloadExistUser downloadExistUser = new DownloadExistUser();
                downloadExistUser.execute();
            } else {
                // Offline first start: the retry layout replaces the splash image and spinner, and
                // no form is built.
                wifi.setVisibility(View.VISIBLE);
                ImageView splash = (ImageView) findViewById(R.id.image_view);
                splash.setVisibility(View.GONE);
                ProgressBar loading = (ProgressBar) findViewById(R.id.progress_bar);
                loading.setVisibility(View.GONE);
            }
        } else {
            Log.d("SplashScreen", SaveSharedPreference.get(mContext, "id"));
            if (activeNetwork != null) {
                DownloadAmount downloadAmount = new DownloadAmount();
                downloadAmount.execute();
            } else {
                // Offline with a saved account skips the balance and orders refresh entirely.
                startActivity(new Intent(mContext, MainActivity.class));
            }
        }
    }

    // Sends the user to the home screen with an ACTION_MAIN and CATEGORY_HOME intent instead of
    // calling super, so back never finishes this activity; it stays in its task as when the home
    // key is pressed.
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    // Opens or creates the private KetabDB database and makes sure each table exists. IF NOT
    // EXISTS leaves an existing table untouched, so a column added to one of these statements will
    // not appear in a database created by an earlier run. The buying table receives product ids
    // from DownloadOrders.
    public void CreateDB() {
        database = openOrCreateDatabase("KetabDB", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS products (id INTEGER PRIMARY KEY, name TEXT, shortdescription TEXT, link TEXT, img BLOB, description TEXT, category INTEGER, date VARCHAR(30), price VARCHAR(15), sale VARCHAR(15), file TEXT, filename TEXT, fileid TEXT, rate INTEGER, ratecount INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS comments(id INTEGER PRIMARY KEY, postid INTEGER, date VARCHAR(30), review TEXT, rating INTEGER, name VARCHAR(20), email VARCHAR(60), verified INTEGER(2), links TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS favorite (id INTEGER PRIMARY KEY)");
        database.execSQL("CREATE TABLE IF NOT EXISTS library (id INTEGER PRIMARY KEY)");
        database.execSQL("CREATE TABLE IF NOT EXISTS trans (id INTEGER PRIMARY KEY, userid INTEGER(20), amount INTEGER(20), balance INTEGER(20), date VARCHAR(20), type VARCHAR(15))");
        database.execSQL("CREATE TABLE IF NOT EXISTS buying (id INTEGER PRIMARY KEY)");
        database.execSQL("CREATE TABLE IF NOT EXISTS cuopone (id INTEGER PRIMARY KEY)");
    }

    // Called only from DownloadExistUser.onPostExecute. Inflates the four forms without a parent
    // so they can be swapped in and out of relativeLayout, shows the splash form, then wires the
    // controls. SetupSplashView must come after the inflation because it looks up views inside
    // these layouts.
    private void SetupView() {
        customFont = Typeface.createFromAsset(getAssets(), "iransans.ttf");
        fileRootPath = this.getFilesDir().getAbsolutePath();
        relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
        splash = LayoutInflater.from(mContext).inflate(R.layout.f_splash, null, false);
        login = LayoutInflater.from(mContext).inflate(R.layout.f_login, null, false);
        register = LayoutInflater.from(mContext).inflate(R.layout.f_register, null, false);
        recovery = LayoutInflater.from(mContext).inflate(R.layout.f_recovery, null, false);
        relativeLayout.addView(splash);
        SetupSplashView();
    }

    // Called by NetworkStateReceiver; the flag is read on the next button press, so a form already
    // on screen is not refreshed.
    @Override
    public void networkAvailable() {
        connectivity = true;
    }

    @Override
    public void networkUnavailable() {
        connectivity = false;
    }

    // Undoes the listener and receiver registration made in onCreate, so the receiver registered
    // on this activity is not left behind when it is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    // Sets the bundled default first so that a missing profile.jpg, whose FileNotFoundException is
    // an IOException, leaves the default in place. The file is read from the app-private imageDir
    // directory.
    private void loadImageFromStorage() {
        profileBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_user_profile);
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        try {
            File f = new File(directory, "profile.jpg");
            FileInputStream in = new FileInputStream(f);
            profileBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Hides the activity's own splash image and spinner, which were shown while the network tasks
    // ran, and attaches this activity as click listener to every button and link in the four
    // forms. It also keeps the edit fields read later by the validation methods and installs the
    // register field watchers.
    private void SetupSplashView() {
        ImageView splashImage = (ImageView) findViewById(R.id.image_view);
        splashImage.setVisibility(View.GONE);
        ProgressBar loading = (ProgressBar) findViewById(R.id.progress_bar);
        loading.setVisibility(View.GONE);
        Button BtnCreate = (Button) splash.findViewById(R.id.button_go_register);
        BtnCreate.setOnClickListener(this);
        Button BtnGoLogin = (Button) splash.findViewById(R.id.button_go_login);
        BtnGoLogin.setOnClickListener(this);
        TextView textPolicy = (TextView) splash.findViewById(R.id.text_policy);
        textPolicy.setOnClickListener(this);
        Button BtnLogin = (Button) login.findViewById(R.id.button_login);
        BtnLogin.setOnClickListener(this);
        TextView registerText = (TextView) login.findViewById(R.id.text_register);
        registerText.setOnClickListener(this);
        TextView ForgotPass = (TextView) login.findViewById(R.id.text_forgot);
        ForgotPass.setOnClickListener(this);
        userLogin = (EditText) login.findViewById(R.id.edit_username);
        passLogin = (EditText) login.findViewById(R.id.edit_password);
        Button BtnRegister = (Button) register.findViewById(R.id.button_register);
        BtnRegister.setOnClickListener(this);
        TextView loginText = (TextView) register.findViewById(R.id.text_login);
        loginText.setOnClickListener(this);
        userRegister = (EditText) register.findViewById(R.id.edit_username);
        emailRegister = (EditText) register.findViewById(R.id.edit_email);
        passRegister = (EditText) register.findViewById(R.id.edit_password);
        usernameValid = (TextView) register.findViewById(R.id.text_username);
        emailValid = (TextView) register.findViewById(R.id.text_email);
        passwordValid = (TextView) register.findViewById(R.id.text_password);
        passAgainRegister = (EditText) register.findViewById(R.id.edit_password_again);
        passwordAgainValid = (TextView) register.findViewById(R.id.text_password_again);
        displayRegister = (EditText) register.findViewById(R.id.edit_display);
        displayValid = (TextView) register.findViewById(R.id.text_display);
        RegisterEditListener();
        userRecovery = (EditText) recovery.findViewById(R.id.edit_username);
        Button BtnRecovery = (Button) recovery.findViewById(R.id.button_recovery);
        BtnRecovery.setOnClickListener(this);
        TextView goLogin = (TextView) recovery.findViewById(R.id.text_login);
        goLogin.setOnClickListener(this);
    }

    // Fades the other forms out and this one in over one second. The target's alpha is set to 0
    // first so the fade-in always starts from invisible, whatever an earlier switch left it at.
    // removeAllViews then detaches the outgoing form at once, so only the fade-in is seen and just
    // one form stays attached.
    private void SetupViewLogin() {
        splash.animate().setDuration(1000).alpha(0.0f);
        register.animate().setDuration(1000).alpha(0.0f);
        recovery.animate().setDuration(1000).alpha(0.0f);
        login.setAlpha(0.0f);
        login.animate().setDuration(1000).alpha(1.0f);
        relativeLayout.removeAllViews();
        relativeLayout.addView(login);
    }

    // Same steps as SetupViewLogin, with the register form as the target.
    private void SetupViewRegister() {
        splash.animate().setDuration(1000).alpha(0.0f);
        login.animate().setDuration(1000).alpha(0.0f);
        recovery.animate().setDuration(1000).alpha(0.0f);
        register.setAlpha(0.0f);
        register.animate().setDuration(1000).alpha(1.0f);
        relativeLayout.removeAllViews();
        relativeLayout.addView(register);
    }

    // Same steps as SetupViewLogin, with the recovery form as the target.
    private void SetupViewRecovery() {
        splash.animate().setDuration(1000).alpha(0.0f);
        register.animate().setDuration(1000).alpha(0.0f);
        login.animate().setDuration(1000).alpha(0.0f);
        recovery.setAlpha(0.0f);
        recovery.animate().setDuration(1000).alpha(1.0f);
        relativeLayout.removeAllViews();
        relativeLayout.addView(recovery);
    }

    // Installs one TextWatcher per register field; each watcher re-checks its field on every
    // keystroke and sets the matching status flag and label.
    private void RegisterEditListener() {
        // The fields are checked as the user types even while the network is down; the register
        // button checks the network again.
        if (!connectivity)
            Toast.makeText(mContext, "لطفا از اتصال به اینترنت مطمئن شوید", Toast.LENGTH_SHORT).show();
        {
            // The duplicate check comes first and, on a match, takes the place of the format
            // checks below.
            userRegister.addTextChangedListener(new TextWatcher() {
                // Kept between keystrokes but recomputed on each one from the loop below.
                boolean available = true;

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Compared case-insensitively after trimming: with existUsers holding
                    // "BookFan", typing " bookfan" finds a match, clears usernameStatus and shows
                    // the taken message.
                    String user = userRegister.getText().toString().trim();
                    int i;
                    for (i = 0; i < existUsers.size(); i++) {
                        if (existUsers.get(i).equalsIgnoreCase(user)) {
                            available = false;
                            usernameStatus = false;
                            usernameValid.setText("این نام کاربری قبلا ثبت شده");
                            break;
                        }
                    }
                    // The loop reaches the list size only when no entry matched, so i == size
                    // means the name is free.
                    if (i == existUsers.size())
                        available = true;
                    if (available) {
                        if (!TextUtils.isEmpty(userRegister.getText().toString())) {
                            // The trimmed length must exceed 4, so at least five characters are
                            // needed: "abcd" fails and "abcde" passes.
                            if (userRegister.getText().toString().trim().length() > 4) {
                                // A name with @ is rejected because Login sends any input
                                // containing @ as an email rather than a username.
                                if (!userRegister.getText().toString().trim().contains("@")) {
                                    usernameStatus = true;
                                    usernameValid.setText("✔");
                                } else {
                                    usernameStatus = false;
                                    usernameValid.setText("نام کاربری نمی تواند شامل @ باشد");
                                }
                            } else {
                                usernameStatus = false;
                                usernameValid.setText("نام کاربری باید بیشتر از ۴ حرف باشد");
                            }
                        } else {
                            usernameStatus = false;
                            usernameValid.setText("لطفا نام کاربری را وارد کنید");
                        }
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
            // Same duplicate-then-format order as the username watcher, checked against
            // existEmail.
            emailRegister.addTextChangedListener(new TextWatcher() {
                boolean available = true;

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String email = emailRegister.getText().toString().trim();
                    int i;
                    for (i = 0; i < existEmail.size(); i++) {
                        if (existEmail.get(i).equalsIgnoreCase(email)) {
                            available = false;
                            emailStatus = false;
                            emailValid.setText("این ایمیل قبلا ثبت شده");
                            break;
                        }
                    }
                    if (i == existEmail.size())
                        available = true;
                    if (available) {
                        // Patterns.EMAIL_ADDRESS must match the whole untrimmed text, so trailing
                        // spaces fail here even though the duplicate check above trims them.
                        if (isEmailValid(emailRegister.getText().toString())) {
                            emailStatus = true;
                            emailValid.setText("✔");
                        } else {
                            emailStatus = false;
                            emailValid.setText("لطفا ایمیل را درست وارد کنید");
                        }
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
            passRegister.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // At least six characters after trimming, so "12345" fails and "123456"
                    // passes.
                    if (!TextUtils.isEmpty(passRegister.getText().toString())) {
                        if (passRegister.getText().toString().trim().length() > 5) {
                            passwordStatus = true;
                            passwordValid.setText("✔");
                            // Re-checks the repeat field whenever the password is long enough, so
                            // editing the password after typing the repeat updates passAgainStatus
                            // as well; the comparison uses the untrimmed texts.
                            if (passAgainRegister.getText().toString().equals(passRegister.getText().toString())) {
                                passAgainStatus = true;
                                passwordAgainValid.setText("✔");
                            } else {
                                passAgainStatus = false;
                                passwordAgainValid.setText("عدم تشابه با کلمه عبور");
                            }
                        } else {
                            passwordStatus = false;
                            passwordValid.setText("کلمه عبور حداقل باشد ۶ حرف باشد");
                        }
                    } else {
                        passwordStatus = false;
                        passwordValid.setText("لطفا رمز عبور را وارد کنید");
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
            passAgainRegister.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Compares the raw texts, so a trailing space in only one field counts as a
                    // mismatch; an empty repeat field leaves the flag and label as they were.
                    if (!TextUtils.isEmpty(passAgainRegister.getText().toString()))
                        if (passAgainRegister.getText().toString().equals(passRegister.getText().toString())) {
                            passAgainStatus = true;
                            passwordAgainValid.setText("✔");
                        } else {
                            passAgainStatus = false;
                            passwordAgainValid.setText("عدم تشابه با کلمه عبور");
                        }
                }

                public void afterTextChanged(Editable s) {
                }
            });
            displayRegister.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Any non-empty text passes, even spaces only; RegisterValidation later sends
                    // it trimmed.
                    if (!TextUtils.isEmpty(displayRegister.getText().toString())) {
                        displayStatus = true;
                        displayValid.setText("✔");
                    } else {
                        displayStatus = false;
                        displayValid.setText("حتما باید وارد شود");
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    // Sends the register form only when online and all five field flags are set. The values are
    // trimmed and copied into fields before execute, because Register reads them on its background
    // thread.
    private void RegisterValidation() {
        if (connectivity) {
            if (usernameStatus && emailStatus && passwordStatus && passAgainStatus && displayStatus) {
                user = userRegister.getText().toString().trim();
                email = emailRegister.getText().toString().trim();
                pass = passRegister.getText().toString().trim();
                display = displayRegister.getText().toString().trim();
                Register register = new Register();
                register.execute();
            } else
                Toast.makeText(mContext, "لطفا وروردی هارا کنترل کنید", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(mContext, "لطفا از اتصال به اینترنت مطمئن شوید", Toast.LENGTH_SHORT).show();
    }

    // Both fields must be non-empty after trimming. The trimmed values go into user and pass
    // before Login starts, since the task reads those fields.
    private void LoginValidation() {
        if (connectivity) {
            if (!TextUtils.isEmpty(userLogin.getText().toString().trim())) {
                if (!TextUtils.isEmpty(passLogin.getText().toString().trim())) {
                    user = userLogin.getText().toString().trim();
                    pass = passLogin.getText().toString().trim();
                    Login login = new Login();
                    login.execute();
                } else
                    Toast.makeText(mContext, "لطفا رمز عبور را وارد کنید", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mContext, "لطفا نام کاربری را وارد کنید", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(mContext, "لطفا از اتصال به اینترنت مطمئن شوید", Toast.LENGTH_SHORT).show();
    }

    // The emptiness check trims, but the stored user value is the raw text. An empty field returns
    // without any message.
    private void RecoveryValidation() {
        if (connectivity) {
            if (!TextUtils.isEmpty(userRecovery.getText().toString().trim())) {
                user = userRecovery.getText().toString();
                Recovery recovery = new Recovery();
                recovery.execute();
            }
        } else
            Toast.makeText(mContext, "لطفا از اتصال به اینترنت مطمئن شوید", Toast.LENGTH_SHORT).show();
    }

    // Uses the platform's email pattern and requires the whole input to match.
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Escapes a query or form value so characters like & or # stay inside their own parameter
    private static String encode(String value) throws UnsupportedEncodingException {
        // String.valueOf turns a null value into the text "null", and URLEncoder applies form
        // encoding, so "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    // Dispatches every click by view id. The go and text links switch forms, the three action
    // buttons run their validation, the retry layout recreates the activity only once connectivity
    // is back, and the policy link opens PrivacyPolicy.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_go_login:
                SetupViewLogin();
                break;
            case R.id.button_go_register:
                SetupViewRegister();
                break;
            case R.id.button_login:
                LoginValidation();
                break;
            case R.id.button_register:
                RegisterValidation();
                break;
            case R.id.text_register:
                SetupViewRegister();
                break;
            case R.id.text_login:
                SetupViewLogin();
                break;
            case R.id.text_forgot:
                SetupViewRecovery();
                break;
            case R.id.button_recovery:
                RecoveryValidation();
                break;
            case R.id.rl_wifi:
                if (connectivity) {
                    this.recreate();
                }
                break;
            case R.id.text_policy:
                startActivity(new Intent(mContext, PrivacyPolicy.class));
                break;
        }
    }

    // Logs in with the values in user and pass and shows a wait dialog while the request runs. On
    // success it stores the account in the default preferences and continues with the balance and
    // orders chain.
    private class Login extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("لطفا منتظر بمانید");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The name and password go in the POST body over https, not in the URL.
                String query;
                if (user.contains("@"))
                    query = "insecure=cool&email=" + encode(user) + "&password=" + encode(pass);
                else
                    query = "insecure=cool&username=" + encode(user) + "&password=" + encode(pass);
                URL url = new URL("https://audiobook.example/api98/user/generate_auth_cookie/");
                URLConnection con = url.openConnection();
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                // setDoOutput(true) is what makes the connection send a request body; the query is
                // written as UTF-8 bytes.
                con.setDoOutput(true);
                con.getOutputStream().write(query.getBytes("UTF-8"));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                // Only the first line of the reply is parsed, so the server's JSON must arrive on
                // a single line.
                String jsonString = bufferedReader.readLine();
                JSONObject jsonObject = new JSONObject(jsonString);
                // Any exception is caught below and leaves status as it was, so onPostExecute
                // reports failure while it still holds "notOk".
                status = jsonObject.getString("status");
                cookie = jsonObject.getString("cookie");
                JSONObject jsonUser = jsonObject.getJSONObject("user");
                // The id arrives as a number and is kept as text because the preference helpers
                // store strings.
                userID = String.valueOf(jsonUser.getInt("id"));
                email = jsonUser.getString("email");
                display = jsonUser.getString("displayname");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            progressDialog.cancel();
            // Runs on the UI thread after doInBackground. On "ok" the account details are saved
            // under the keys that onCreate and DownloadAmount read back, and firstTime is set to
            // true only on this login path.
            if (status.equalsIgnoreCase("ok")) {
                SaveSharedPreference.set(mContext, "user", user);
                SaveSharedPreference.set(mContext, "cookie", cookie);
                SaveSharedPreference.set(mContext, "id", userID);
                SaveSharedPreference.set(mContext, "display", display);
                SaveSharedPreference.set(mContext, "email", email);
                SaveSharedPreference.set(mContext, "firstTime", true);
                Toast.makeText(mContext, "ورود با موفیت انجام شد", Toast.LENGTH_SHORT).show();
                // MainActivity is opened at the end of DownloadOrders, not here.
                DownloadAmount downloadAmount = new DownloadAmount();
                downloadAmount.execute();
            } else {
                Toast.makeText(mContext, "نام کاربری یا کلمه عبور خود را درست وارد کنید،" +
                        " نام کاربری بیشتر از 4 حرف و کلمه عیور بیشتر از 6 حرف است", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Creates an account from user, email, pass, display and the nonce fetched at start-up. On
    // success it saves the account, sets amount to "0" because no balance request is made, clears
    // the field flags and opens MainActivity directly.
    private class Register extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("لطفا منتظر بمانید");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The fields go in the POST body over https, so the password stays out of the URL.
                URL url = new URL("https://audiobook.example/api98/user/register/");
                String query = "insecure=cool&username=" + encode(user) + "&email=" +
                        encode(email) + "&nonce=" + encode(nonce) + "&user_pass=" + encode(pass) + "&display_name=" + encode(display);
                URLConnection con = url.openConnection();
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                con.setDoOutput(true);
                con.getOutputStream().write(query.getBytes("UTF-8"));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                String jsonString = bufferedReader.readLine();
                JSONObject jsonObject = new JSONObject(jsonString);
                status = jsonObject.getString("status");
                cookie = jsonObject.getString("cookie");
                // Unlike Login, the id is read as a string from the top-level user_id key, and
                // email and display keep the values typed in the form.
                userID = jsonObject.getString("user_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            progressDialog.cancel();
            if (status.equalsIgnoreCase("ok")) {
                SaveSharedPreference.set(mContext, "user", user);
                SaveSharedPreference.set(mContext, "cookie", cookie);
                SaveSharedPreference.set(mContext, "id", userID);
                SaveSharedPreference.set(mContext, "display", display);
                SaveSharedPreference.set(mContext, "email", email);
                SaveSharedPreference.set(mContext, "amount", "0");
                Toast.makeText(mContext, "ثبت نام با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                usernameStatus = false;
                emailStatus = false;
                passwordStatus = false;
                passAgainStatus = false;
                displayStatus = false;
                startActivity(new Intent(mContext, MainActivity.class));
            } else {
                Toast.makeText(mContext, "ثبت نام انجام نشد، لطفا مجددا تلاش کنید", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Requests a password-reset email for the text entered in the recovery form and reports the
    // outcome in a toast.
    private class Recovery extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Stays null when the request fails; "ok".equalsIgnoreCase(result) then returns false
         * instead of throwing.
         */
        String result;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("لطفا منتظر بمانید");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sent as a GET, with the login value encoded into the query string.
                URL url = new URL("http://audiobook.example/api98/user/retrieve_password/?insecure=cool&user_login=" + encode(user));
                URLConnection con = url.openConnection();
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                String jsonString = bufferedReader.readLine();
                JSONObject jsonObject = new JSONObject(jsonString);
                result = jsonObject.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            progressDialog.cancel();
            if ("ok".equalsIgnoreCase(result)) {
                Toast.makeText(mContext, "یک ایمیل همراه با لینک تغییر کلمه عبور برای شما راسال شد", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "ایمیل را چک کرده و لطفا مجددا تلاش کنید", Toast.LENGTH_LONG).show();
            }
        }
    }


    // Fetches the nonce the register request needs and stores it in the nonce field. It has no
    // onPostExecute, and on failure nonce stays null.
    public class DownloadNonce extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("http://audiobook.example/api98/get_nonce/?controller=user&method=register");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), "UTF-8"));
                String jsonString = bufferedReader.readLine();
                JSONObject jsonObject = new JSONObject(jsonString);
                nonce = jsonObject.getString("nonce");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // Downloads site details and saves each one into the "MyPref" file through the static
    // sharedPreferences. A missing key throws JSONException before apply(), so none of the values
    // from that reply are saved.
    public class DownloadSiteINfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("http://audiobook.example/siteinfo/");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), "UTF-8"));
                String jsonString = bufferedReader.readLine();
                JSONObject jsonObject = new JSONObject(jsonString);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("desc", jsonObject.getString("site_desc"));
                editor.putString("name", jsonObject.getString("site_title"));
                editor.putString("logo", jsonObject.getString("site_logo"));
                editor.putString("tell", jsonObject.getString("tell"));
                editor.putString("email", jsonObject.getString("email"));
                editor.putString("address", jsonObject.getString("address"));
                editor.putString("telegram", jsonObject.getString("telegram"));
                editor.putString("instagram", jsonObject.getString("instagram"));
                editor.putString("facebook", jsonObject.getString("facebook"));
                editor.putString("twitter", jsonObject.getString("twitter"));
                editor.putString("faq", jsonObject.getString("faq"));
                Log.d("SplashScreen", jsonObject.getString("faq"));
                editor.apply();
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
         * Rebuilds questionTitle and questionDesc from an array of objects with qa_title and
         * qa_desc; clearing first means a second call replaces the lists instead of appending to
         * them.
         */
        public void QuestionSetup(JSONArray jsonArray) {
            try {
                questionTitle.clear();
                questionDesc.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    questionTitle.add(jsonObject.getString("qa_title"));
                    questionDesc.add(jsonObject.getString("qa_desc"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    // Downloads every registered username and email for the live duplicate checks in the register
    // form.
    public class DownloadExistUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("http://audiobook.example/all_users/");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), "UTF-8"));
                String jsonString = bufferedReader.readLine();
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray username = jsonObject.getJSONArray("username");
                JSONArray email = jsonObject.getJSONArray("email");
                // Fresh lists are assigned only after both arrays parsed, so a download that fails
                // before this point leaves the previous lists in place.
                existUsers = new ArrayList<>();
                existEmail = new ArrayList<>();
                // Username and email entries are paired by index, and the loop follows the
                // username array's length; a JSONException ends the loop and keeps the entries
                // read so far.
                for (int i = 0; i < username.length(); i++) {
                    existUsers.add(username.getString(i));
                    existEmail.add(email.getString(i));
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
         * Runs whether or not the download succeeded, so the forms always appear; the site-details
         * download is queued and SetupView builds the forms without waiting for it.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DownloadSiteINfo downloadSiteINfo = new DownloadSiteINfo();
            downloadSiteINfo.execute();
            SetupView();

        }
    }

    // Static helpers over the default shared preferences, where the logged-in account is kept;
    // this is a different file from "MyPref".
    public static class SaveSharedPreference {

        static SharedPreferences getSharedPreferences(Context ctx) {
            return PreferenceManager.getDefaultSharedPreferences(ctx);
        }

        public static void set(Context context, String key, String value) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putString(key, value);
            editor.apply();
        }

        public static void set(Context context, String key, boolean value) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putBoolean(key, value);
            editor.apply();
        }

        /**
         * Returns "" for a missing key, which onCreate relies on to spot a signed-out device.
         */
        public static String get(Context context, String key) {
            return getSharedPreferences(context).getString(key, "");
        }

        /**
         * Defaults to false when the key is absent.
         */
        public static boolean getBoolean(Context context, String key) {
            return getSharedPreferences(context).getBoolean(key, false);
        }

        /**
         * Clears every key in the default preferences, so the next start of this screen treats the
         * device as signed out.
         */
        public static void Logout(Context context) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.clear();
            editor.apply();
        }
    }

    // Fetches the balance for the saved "id", sends the Basic Authorization header and stores the
    // result under "amount". It then always starts DownloadOrders, so MainActivity is reached
    // whether or not the balance loaded.
    private class DownloadAmount extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("http://audiobook.example/wp-json/wp/v2/current_balance/" + SaveSharedPreference.get(mContext, "id"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.addRequestProperty("Authorization", basicAuth);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                // Takes the text between the first pair of double quotes: a reply line "1500" with
                // its quotes splits into an empty string and 1500, so element 1 is 1500 and is
                // saved as the amount.
                String[] jsonString = reader.readLine().split("\"");
                // An empty element 1 is saved as "0"; on an IOException the previously stored
                // amount stays.
                if (jsonString[1] != null && !jsonString[1].isEmpty() && !jsonString[1].equalsIgnoreCase(""))
                    SaveSharedPreference.set(mContext, "amount", jsonString[1]);
                else
                    SaveSharedPreference.set(mContext, "amount", "0");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DownloadOrders downloadOrders = new DownloadOrders();
            downloadOrders.execute();
        }
    }

    // Records the products of the user's completed orders in the buying table behind a wait
    // dialog, then opens MainActivity.
    private class DownloadOrders extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("لطفا منتظر بمانید");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("http://audiobook.example/app/orders.php?uid=" + SaveSharedPreference.get(mContext, "id"));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), "UTF-8"));
                String jsonString = bufferedReader.readLine();
                JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("orders");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Only orders whose status is "completed" count, and from each such order only
                    // the first line item's product_id is stored.
                    if (jsonObject.getString("status").equalsIgnoreCase("completed")) {
                        JSONArray line = jsonObject.getJSONArray("line_items");
                        JSONObject id = line.getJSONObject(0);
                        ContentValues values = new ContentValues();
                        values.put("id", id.getString("product_id"));
                        // CONFLICT_REPLACE on the id primary key keeps one row per product, so
                        // running this on every start adds no duplicates. Example: orders
                        // completed with product 42, pending with product 7 and completed again
                        // with product 42 leave a single row, 42.
                        database.insertWithOnConflict("buying", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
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
         * Dismisses the dialog and opens MainActivity even when the orders download failed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            progressDialog.cancel();
            startActivity(new Intent(mContext, MainActivity.class));
        }
    }
}
