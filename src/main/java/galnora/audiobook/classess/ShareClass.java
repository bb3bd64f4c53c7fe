package galnora.audiobook.classess;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the system share chooser for a plain text; creating the object is the whole action.
 */
public class ShareClass {

    public ShareClass(Context context, String title, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
