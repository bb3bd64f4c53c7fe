/*
 * Lets the user pay for one book from the wallet balance kept in the "amount" preference. onCreate
 * reads the book's name, price and id from the intent and shows them together with the balance.
 * Tapping buy compares the balance with the price: if it is enough, BuyBook asks the shop to debit
 * the wallet; if not, IncreaseCredit is opened for the shortfall. When IncreaseCredit returns, the
 * balance line is redrawn from the preference and the user can tap buy again. A successful debit
 * stores the shop's new balance, sets RESULT_OK and finishes.
 */
package galnora.audiobook.other;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import galnora.audiobook.R;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.main.SplashScreen;

/**
 * Dialog-like bill for one book, opened by BookReview for result 1 with "name", "price" and "pid".
 * Buying debits the wallet on the shop; RESULT_OK tells BookReview the book is bought.
 */
public class BillActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext = this;
    TextView nameText, priceText, balanceText;
    /**
     * Without extras, name and price stay null and pid stays 0. With extras, the defaults are an
     * empty name, price "0" and pid -1.
     */
    String name, price;
    int pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bill);
        // Touches outside do not dismiss it; only the two buttons end it.
        setFinishOnTouchOutside(false);
        SetupView();
    }

    private void SetupView() {
        if (getIntent().getExtras() != null) {
            name = getIntent().getExtras().getString("name", "");
            // The price stays a string: it is shown exactly as given and parsed only when compared
            // in CheckBalance.
            price = getIntent().getExtras().getString("price", "0");
            pid = getIntent().getExtras().getInt("pid", -1);
        }

        nameText = (TextView) findViewById(R.id.text_name);
        priceText = (TextView) findViewById(R.id.text_price);
        balanceText = (TextView) findViewById(R.id.text_balance);

        nameText.setText(name);
        priceText.setText(PersianDigitConverter.PerisanNumber("قیمت: " + price + " تومان"));
        ShowBalance();
    }

    private void ShowBalance() {
        // Reread from the preference on every call, so a balance that another screen stored
        // appears the next time this runs.
        balanceText.setText(PersianDigitConverter.PerisanNumber("موجودی کیف پول: " +
                ToNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount")) + " تومان"));
    }

    /**
     * An empty or unreadable value, such as an "amount" that was never downloaded, counts as 0.
     */
    private long ToNumber(String value) {
        try {
            // Surrounding spaces are trimmed, so " 15000 " parses as 15000. Text with a separator
            // or decimal point, such as "15,000", throws and falls to 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Decides between debiting and topping up from the locally stored balance alone. BuyBook still
     * acts only on the shop's reply.
     */
    private void CheckBalance() {
        long balance = ToNumber(SplashScreen.SaveSharedPreference.get(mContext, "amount"));
        long cost = ToNumber(price);
        // Equal counts as enough: a balance of 15000 and a price of 15000 go to BuyBook. A free
        // book (price 0) goes there even with a zero balance.
        if (balance >= cost) {
            BuyBook buyBook = new BuyBook();
            buyBook.execute();
        } else {
            // The shortfall goes as a negative "remain"; IncreaseCredit offers its absolute value.
            Intent intent = new Intent(mContext, IncreaseCredit.class);
            // Example: a balance of 0 and a price of 15000 give remain -15000.
            intent.putExtra("remain", (int) (balance - cost));
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is IncreaseCredit; BankActivity stores any new balance in "amount".
        if (requestCode == 2)
            ShowBalance();
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id do nothing.
        switch (v.getId()) {
            case R.id.button_buy:
                CheckBalance();
                break;
            case R.id.button_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class BuyBook extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Both stay null when the request or parsing fails. Any status other than "ok" keeps the
         * bill open, so buy can be tapped again.
         */
        String status, balance;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("لطفا منتظر بمانید");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL("https://audiobook.example/wp-json/wp/v2/wallet/" +
                        SplashScreen.SaveSharedPreference.get(mContext, "id") + "?type=debit&product_id=" + pid);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.addRequestProperty("Authorization", SplashScreen.basicAuth);
                // Ten-second limits for connecting and for reading. A timeout lands in the
                // IOException branch and leaves status null.
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                BufferedReader bufferedReader = new
                        BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                String json = bufferedReader.readLine();
                JSONObject jsonObject = new JSONObject(json);
                status = jsonObject.getString("status");
                balance = jsonObject.getString("balance");
            } catch (MalformedURLException e) {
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
            progressDialog.dismiss();
            if ("ok".equalsIgnoreCase(status)) {
                // The shop's reported balance replaces the local one before the result is set, so
                // later bills compare against the debited amount.
                SplashScreen.SaveSharedPreference.set(mContext, "amount", balance);
                Toast.makeText(mContext, "خرید با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(mContext, "خرید انجام نشد، لطفا مجددا تلاش کنید", Toast.LENGTH_LONG).show();
            }
        }
    }
}
