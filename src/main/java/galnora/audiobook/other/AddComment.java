/*
 * Collects a star rating and review text, checks that both are given, then posts them with the
 * values stored under user and email as a review of the product whose id arrives in the pstID
 * extra. CheckComment gates sending; SendComment builds the request off the main thread and hands
 * it to a Volley queue, whose callbacks set the result and finish the screen.
 */
package galnora.audiobook.other;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import galnora.audiobook.R;
import galnora.audiobook.main.SplashScreen;

/**
 * Dialog-like screen for submitting a rating and review for one product. The result is 0 (RESULT_CANCELED) on cancel
 * or when the shop refuses or cannot be reached, and -1 (RESULT_OK) once the shop has stored the review.
 */
public class AddComment extends AppCompatActivity implements View.OnClickListener {
    private Context mContext = this;
    RatingBar ratingBar;
    EditText commentEdit;
    /**
     * Stays 0 when no extras arrive and becomes -1 when the extras lack pstID; it goes into the
     * request path as is.
     */
    int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_comment);
        // A tap outside no longer closes the window; back still does, leaving the default
        // RESULT_CANCELED.
        setFinishOnTouchOutside(false);
        SetupView();
    }

    private void SetupView() {

        if (getIntent().getExtras() != null) {
            postId = getIntent().getExtras().getInt("pstID", -1);
        }
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        commentEdit = (EditText) findViewById(R.id.edit_comment);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            }
        });

    }


    private void CheckComment() {
        // A rating above zero and non-blank text are both needed, and either gap shows the same
        // toast; the text is trimmed only for this check and is sent as typed.
        if (ratingBar.getRating() > 0) {
            if (commentEdit.getText().toString().trim().length() > 0) {
                SendComment send = new SendComment();
                send.execute();
            } else {
                Toast.makeText(mContext, "لطفا هم امتیاز بدهید و هم نظر خود را بنویسید", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "لطفا هم امتیاز بدهید و هم نظر خود را بنویسید", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.button_save:
                CheckComment();
                break;
        }
    }

    /**
     * doInBackground only builds and queues the request and returns at once; Volley runs the call
     * and delivers its answer on the main thread, where setResult and finish run.
     */
    private class SendComment extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // All fields go in the form body of the POST over https, each URL-encoded as UTF-8.
                // The rating is a float, so four stars is sent as "4.0".
                String newURL = "https://www.audiobook.example/wp-json/wc/v2/products/" + postId + "/reviews";
                final String body = "name=" + URLEncoder.encode(SplashScreen.SaveSharedPreference.get(mContext, "user").trim(), "UTF-8")
                        + "&email=" + URLEncoder.encode(SplashScreen.SaveSharedPreference.get(mContext, "email").trim(), "UTF-8") + "&review="
                        + URLEncoder.encode(commentEdit.getText().toString(), "UTF-8") + "&rating=" + String.valueOf(ratingBar.getRating()).trim();
                // A new queue is made for each send and stopped once the shop answers.
                final RequestQueue queue = Volley.newRequestQueue(mContext);
                queue.start();

                StringRequest request = new StringRequest(Request.Method.POST, newURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        queue.stop();
                        try {
                            // Any reply that parses as a JSON object counts as stored; one that
                            // doesn't leaves the result unset, which an activity reports as
                            // RESULT_CANCELED, and the screen finishes either way.
                            new JSONObject(s);
                            setResult(RESULT_OK);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        queue.stop();
                        volleyError.printStackTrace();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        // After URL-encoding the body holds only ASCII characters, so the default
                        // charset of getBytes yields the same bytes.
                        return body.getBytes();
                    }
                };

                queue.add(request);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
