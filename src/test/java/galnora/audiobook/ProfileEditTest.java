/*
 * Checks ProfileEdit, which ProfileActivity's rl_edit_profile row opens for a result. edit() opens
 * the profile through ProfileTest, starts the edit screen from the recorded intent and taps its
 * picture, which shows a chooser dialog with gallery, camera and cancel. finish() types a new
 * name, presses save or cancel, and hands the edit screen's result code back to the profile screen
 * by hand; Host.settle then lets the profile react. The first test feeds a 40×30 PNG through a
 * registered content URI. It expects the image saved to imageDir/profile.jpg and shared with
 * MainActivity.profileImage and a rebuilt profile screen. The second walks the camera-permission
 * paths and checks that cancel leaves name, file and bitmap unchanged.
 */
package galnora.audiobook;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;

import galnora.audiobook.main.*;
import galnora.audiobook.other.ProfileEdit;

import static android.content.pm.PackageManager.*;
import static android.graphics.Bitmap.Config.ARGB_8888;
import static galnora.audiobook.ProfileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: editing the profile's picture and name. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    /**
     * The profile screen of the current test; finish delivers the result to it.
     */
    ProfileActivity profile;
    /**
     * The for-result request the profile made; its intent is matched when the result is handed
     * back.
     */
    ShadowActivity.IntentForResult toEdit;

    static Bitmap shown(Activity a) {
        // The Bitmap behind image_profile; tests compare it with assertSame to prove one object is
        // shared.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_profile)).getDrawable()).getBitmap();
    }

    ProfileEdit edit() throws Exception {
        profile = profile();
        profile.findViewById(R.id.rl_edit_profile).performClick();
        // Taken from the for-result queue so the request can be answered through receiveResult.
        toEdit = shadowOf(profile).getNextStartedActivityForResult();
        ProfileEdit edit = Robolectric.buildActivity(ProfileEdit.class, toEdit.intent).setup().get();
        // Tapping the picture shows the chooser dialog that ShadowDialog.getLatestDialog later
        // returns.
        edit.findViewById(R.id.image_profile).performClick();
        return edit;
    }

    /** The edit screen finishes and hands its result to the profile screen. */
    void finish(ProfileEdit edit, int button) {
        ((EditText) edit.findViewById(R.id.edit_name)).setText("نام تازه");
        edit.findViewById(button).performClick();
        assertTrue(edit.isFinishing());
        // Only the result code is passed on; the data intent is null.
        shadowOf(profile).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), null);
        Host.settle();
    }

    @Test
    public void galleryPictureAndNameAreSavedAndShown() throws Exception {
        ProfileEdit edit = edit();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://gallery.example/images/1");
        // ContentResolver returns this stream for the URI, so the edit screen decodes the 40×30
        // PNG.
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picked image is shown at once, before save.
        assertEquals(40, shown(edit).getWidth());
        finish(edit, R.id.button_save);
        assertEquals("نام تازه", SplashScreen.SaveSharedPreference.get(edit, "display"));
        // Read back from the file; width 40 shows that the picked image was written.
        assertEquals(40, BitmapFactory.decodeFile(edit.getDir("imageDir", 0) + "/profile.jpg").getWidth());
        assertSame(shown(edit), ((BitmapDrawable) MainActivity.profileImage.getDrawable()).getBitmap());
        // textName is a static that points into the current profile screen; its context differs
        // from the first profile, so save led to a new profile activity.
        Activity rebuilt = (Activity) ProfileActivity.textName.getContext();
        assertNotSame(profile, rebuilt);
        assertEquals("نام تازه", text(rebuilt, R.id.text_name));
        assertEquals("نام تازه", text(rebuilt, R.id.text_header));
        assertSame(shown(edit), shown(rebuilt));
    }

    @Test
    public void cameraNeedsThePermissionAndCancelsKeepEverything() throws Exception {
        ProfileEdit edit = edit();
        Bitmap before = shown(edit);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.rl_camera).performClick();
        String[] camera = {Manifest.permission.CAMERA};
        // Without the permission, the first camera tap asks only for CAMERA.
        assertArrayEquals(camera, shadowOf(edit).getLastRequestedPermission().requestedPermissions);
        // Cleared so the next check sees only what the denial starts.
        shadowOf(edit).clearNextStartedActivities();
        // 10 is the request code passed back with the denial; a denial must start nothing.
        edit.onRequestPermissionsResult(10, camera, new int[]{PERMISSION_DENIED});
        assertNull(shadowOf(edit).getNextStartedActivity());
        Object asked = shadowOf(edit).getLastRequestedPermission();
        shadowOf(edit.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        chooser.findViewById(R.id.rl_camera).performClick();
        // With the rationale flag set, another tap makes a new permission request.
        assertNotSame(asked, shadowOf(edit).getLastRequestedPermission());
        edit.onRequestPermissionsResult(10, camera, new int[]{PERMISSION_GRANTED});
        // A grant starts the capture intent directly.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(edit).getNextStartedActivity().getAction());
        shadowOf(edit.getApplication()).grantPermissions(camera);
        chooser.findViewById(R.id.rl_camera).performClick();
        // Once the permission is held, a tap starts the capture for a result without asking.
        ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture keeps the same bitmap object.
        assertSame(before, shown(edit));
        // A successful capture returns its thumbnail in the "data" extra; the 20×20 bitmap
        // replaces the picture on screen.
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, ARGB_8888)));
        assertEquals(20, shown(edit).getWidth());
        chooser.findViewById(R.id.rl_cancel).performClick();
        // rl_cancel closes the chooser.
        assertFalse(chooser.isShowing());
        TextView name = ProfileActivity.textName;
        finish(edit, R.id.button_cancel);
        assertEquals("شنونده", SplashScreen.SaveSharedPreference.get(edit, "display"));
        assertFalse(new File(edit.getDir("imageDir", 0), "profile.jpg").exists());
        assertSame(before, SplashScreen.profileBitmap);
        // With cancel, the edit screen's 20×20 picture and the new name are dropped: name, file
        // and profileBitmap stay as before and the profile screen is not rebuilt.
        assertSame(name, ProfileActivity.textName);
    }
}
