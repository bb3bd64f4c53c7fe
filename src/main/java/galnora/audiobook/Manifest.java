/*
 * Declares string constants naming two permissions, one from the platform and one specific to this
 * app.
 */
package galnora.audiobook;

public final class Manifest {

    public static final class permission {
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
        public static final String NOTIFICATION = "galnora.audiobook.permission.NOTIFICATION";
    }
}
