/*
 * Shows the text saved under the "faq" preference, one view per line. Each line that mentions
 * "img" becomes an image view whose picture is downloaded in the background. Every other line
 * becomes a centred text view rendered from HTML, and lines containing a heading tag are coloured.
 * Views are added in line order, so the page keeps the text's layout even while images are still
 * loading.
 */
package galnora.audiobook.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import galnora.audiobook.R;
import galnora.audiobook.main.SplashScreen;

public class PrivacyPolicy extends AppCompatActivity {
    String text;
    LinearLayout linearLayout;
    Context mContext = PrivacyPolicy.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        SetupView();
    }

    private void SetupView() {
        // A missing key yields an empty string, which leaves the page with no views.
        text = SplashScreen.sharedPreferences.getString("faq", "");
        linearLayout = findViewById(R.id.linear_layout);
        if (!text.equalsIgnoreCase(""))
            SplitContext(text);
    }

    public void SplitContext(String content) {
        // For example, "<h2>Title</h2>\n<p>Body</p>" gives two text views, and only the first uses
        // the heading colour.
        String[] result = content.split("\n");
        for (int i = 0; i < result.length; i++) {
            ParsingText(result[i]);
        }
    }

    public void ParsingText(String content) {
        // image lines carry the picture address in their src attribute
        if (content.toLowerCase().contains("img")) {
            // Needs both src= and " alt=" on the line, in that order. For a line containing
            // src="pic.png" alt="", the substring is src="pic.png", and splitting it on the quote
            // mark gives pic.png at index 1.
            String temp = content.substring(content.indexOf("src=")
                    , content.indexOf(" alt="));
            String url = temp.split("\"")[1];
            AddingImageView(url);
        } else {
            boolean isHeading = false;
            // Any line containing "<h" counts as a heading.
            if (content.contains("<h"))
                isHeading = true;
            AddingTextView(content, isHeading);
        }
    }

    public void AddingTextView(String text, boolean isHeading) {
        TextView postText = new TextView(mContext);
        postText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A translucent near-black is the default; a heading replaces it with colorPrimary.
        postText.setTextColor(Color.parseColor("#dd000000"));
        postText.setTypeface(SplashScreen.customFont);
        postText.setGravity(Gravity.CENTER);
        if (isHeading)
            postText.setTextColor(getResources().getColor(R.color.colorPrimary));
        postText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        // Html.fromHtml renders the line's tags as styled text, so the raw markup is not shown.
        postText.setText(Html.fromHtml(text));
        linearLayout.addView(postText);
    }

    public void AddingImageView(String url) {
        // The view is added now, so it keeps its place after the lines before it; the picture is
        // set once the download ends.
        ImageView postImage = new ImageView(mContext);
        postImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        postImage.setAdjustViewBounds(true);
        linearLayout.addView(postImage);
        DownloadImage downloadImage = new DownloadImage(url, postImage);
        downloadImage.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadImage extends AsyncTask<Void, Void, byte[]> {
        String url;
        ImageView imageView;

        DownloadImage(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            try {
                URL imageUrl = new URL(url);
                URLConnection ucon = imageUrl.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                // 500 is only the starting capacity; the buffer grows as bytes arrive.
                ByteArrayOutputStream baf = new ByteArrayOutputStream(500);
                int current;
                // Bytes are read one at a time; the buffered stream keeps each single-byte read
                // from going to the connection.
                while ((current = bis.read()) != -1) {
                    baf.write(current);
                }
                bis.close();

                return baf.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(byte[] image) {
            super.onPostExecute(image);
            // A failed download leaves the image view empty.
            if (image != null)
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }

}
