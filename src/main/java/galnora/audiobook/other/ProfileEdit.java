/*
 * Lets the user change their profile picture and display name. The screen opens with the picture
 * held in SplashScreen.profileBitmap and with the stored display name and email. Tapping the
 * picture opens a dialog that offers the camera, the gallery or cancel. A camera shot or a picked
 * image only replaces what the ImageView shows. The save button copies the shown bitmap back into
 * SplashScreen.profileBitmap, writes it to app-private storage, calls
 * MainActivity.ChangeProfileImage, stores the name and finishes with RESULT_OK. The cancel button
 * finishes with RESULT_CANCELED, and the email is shown but never written back.
 */
package galnora.audiobook.other;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import galnora.audiobook.R;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;

public class ProfileEdit  extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the gallery pick; the camera capture uses 0, and onActivityResult tells the
     * two apart by these codes.
     */
    public static final int PICK_IMAGE = 1;
    ImageView profile;
    private Context mContext = this;
    EditText pass;
    EditText passAgain;
    EditText name;
    EditText email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        SetupView();
    }

    private void SetupView() {

        profile = (ImageView) findViewById(R.id.image_profile);
        profile.setOnClickListener(this);
        // Previews the static bitmap shared with SplashScreen; it stays unchanged until the save
        // button copies the edited image back.
        profile.setImageBitmap(SplashScreen.profileBitmap);

        name = (EditText) findViewById(R.id.edit_name);
        // Keys "display" and "email" are read here, but saving writes back only "display".
        name.setText(SplashScreen.SaveSharedPreference.get(mContext,"display"));

        email = (EditText) findViewById(R.id.edit_mail);
        email.setText(SplashScreen.SaveSharedPreference.get(mContext,"email"));

    }

    /**
     * Builds the chooser from x_edit_dialog with three rows; tapping camera or gallery leaves the
     * dialog open, and only the cancel row dismisses it.
     */
    private void SelectChooser() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.x_edit_dialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        RelativeLayout camera = (RelativeLayout) dialogView.findViewById(R.id.rl_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPermission();
            }
        });

        RelativeLayout gallery = (RelativeLayout) dialogView.findViewById(R.id.rl_gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickImage();
            }
        });

        RelativeLayout cancel = (RelativeLayout) dialogView.findViewById(R.id.rl_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    private void PickImage() {

        // ACTION_PICK over external images returns the chosen item's content URI, which
        // onActivityResult reads under PICK_IMAGE.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, PICK_IMAGE);

    }

    private void OpenCamera() {
        // Without an output URI extra, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap
        // in the "data" extra, which is what onActivityResult reads for request code 0.
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePicture, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either branch only swaps the ImageView contents, and a cancelled capture or pick leaves
        // the current image in place; nothing is saved until the save button.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                    profile.setImageBitmap(imageBitmap);
                }
                break;
            case PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    profile.setImageURI(selectedImage);
                }
                break;
        }
    }

    /**
     * Overwrites profile.jpg in the private "imageDir" directory on every call and returns the
     * directory path, not the file path; write failures are printed and swallowed.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // Create imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,"profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * The picture is taken back from whatever the ImageView now shows, so camera and gallery
     * results both flow through here; the static field is set before the file write and before
     * MainActivity is notified.
     */
    private void ChangePicture() {

        BitmapDrawable drawable = (BitmapDrawable) profile.getDrawable();
        SplashScreen.profileBitmap = drawable.getBitmap();

        saveToInternalStorage(SplashScreen.profileBitmap);
        MainActivity.ChangeProfileImage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.image_profile:

                SelectChooser();
                break;

            case R.id.button_save:

                // The picture is stored before the name; RESULT_OK then tells the caller that
                // something may have changed.
                ChangePicture();
                SplashScreen.SaveSharedPreference.set(mContext,"display",name.getText().toString());
                setResult(RESULT_OK, null);
                finish();
                break;

            case R.id.button_cancel:

                setResult(RESULT_CANCELED, null);
                finish();
                break;

        }
    }

    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 10;

    /**
     * Opens the camera at once if CAMERA is already granted; otherwise both branches request it,
     * so the camera opens only later, from onRequestPermissionsResult.
     */
    private void CameraPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                // Denied once before: the tap on the camera option asks again.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            OpenCamera();
        }
    }

    /**
     * Opens the camera only when the first grant result is PERMISSION_GRANTED; a denial, or an
     * empty array from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    OpenCamera();

                }

                return;
            }
        }
    }

}
