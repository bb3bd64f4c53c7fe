/*
 * Charges the user through the payment gateway on a background task as soon as the screen is
 * created, then reports back to its caller. onCreate shows the amount held in IncreaseCredit's
 * static field and starts Payment. Payment shows a progress dialog and sends the stored user id
 * and that amount to the gateway. On a paid verdict it copies the new balance into the "amount"
 * preference; then, on the main thread, it sets the result and finishes. Apart from the result
 * code, the stored balance is the only state the caller can read afterwards.
 */
package galnora.audiobook.other;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
 * Opened by IncreaseCredit for result 3: hands IncreaseCredit.amount to the bank payment gateway
 * and waits for its verdict. Only a "paid" verdict gives RESULT_OK, after the new balance is read.
 */
public class BankActivity extends AppCompatActivity {

    /**
     * The activity itself, used by the inner task as the context for the dialog, the toasts and
     * the preference calls.
     */
    private Context mContext = this;
    TextView amountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        SetupView();
        Payment payment = new Payment();
        payment.execute();
    }

    private void SetupView() {
        amountText = (TextView) findViewById(R.id.text_amount);
        // IncreaseCredit.amount must be set before this screen opens. The field is read again when
        // doInBackground builds the payment request.
        amountText.setText(PersianDigitConverter.PerisanNumber("مبلغ: " + IncreaseCredit.amount + " تومان"));
    }

    @SuppressLint("StaticFieldLeak")
    private class Payment extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Stays null if building the request, reading the reply or parsing the JSON fails. Both
         * later checks then treat it like any verdict other than paid.
         */
        String status;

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
                URL url = new URL("http://audiobook.example/app/pay.php?uid=" +
                        SplashScreen.SaveSharedPreference.get(mContext, "id") + "&amount=" + IncreaseCredit.amount);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), "UTF-8"));
                // Only the first line of the reply is parsed, and it must be a JSON object with a
                // "status" string.
                String jsonString = bufferedReader.readLine();
                JSONObject jsonObject = new JSONObject(jsonString);
                status = jsonObject.getString("status");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The balance is read only after the gateway says paid, as SplashScreen's DownloadAmount
            // reads it.
            if ("paid".equalsIgnoreCase(status)) {
                try {
                    URL url = new URL("http://audiobook.example/wp-json/wp/v2/current_balance/" + SplashScreen.SaveSharedPreference.get(mContext, "id"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.addRequestProperty("Authorization", SplashScreen.basicAuth);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    // The reply is split on double quotes. For a quoted body such as "15000", the
                    // first piece is empty and the second is 15000, so piece 1 is the balance. A
                    // reply without quotes gives a single piece and leaves the stored amount
                    // unchanged.
                    String[] jsonString = reader.readLine().split("\"");
                    if (jsonString.length > 1 && !jsonString[1].isEmpty())
                        SplashScreen.SaveSharedPreference.set(mContext, "amount", jsonString[1]);
                } catch (MalformedURLException e) {
                    // A failed balance read is only logged: the payment still counts as paid, and
                    // the old amount stays stored.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed on the main thread for either verdict, before the result is set and the
            // activity finishes.
            progressDialog.dismiss();
            if ("paid".equalsIgnoreCase(status)) {
                Toast.makeText(mContext, "پرداخت با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
            } else {
                Toast.makeText(mContext, "پرداخت انجام نشد", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
