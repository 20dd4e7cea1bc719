/*
 * The activity opens a chooser dialog as soon as it is created. Choosing the album or the camera
 * launches an outside activity with crop extras that ask for a 96 by 96 square, and the reply
 * arrives in onActivityResult. A bitmap found in the "data" extra is used as it is. Otherwise the
 * image is decoded from the returned Uri and trimmed to the square. The result is written to
 * external storage when an SD card is present, or to app storage otherwise, and its path is
 * returned to the caller. Closing the chooser or getting a non-OK reply ends the activity as
 * cancelled.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.peltero.irewardchart.Constants;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Helper activity class used for getting images from the photo album
 * or from the camera (the camera option is hidden if the device has no camera).
 * <p/>
 * It returns RESULT_OK with the path of the selected image saved in the extras
 * under the "avatarPath" name when a new image has been selected.
 * If this activity returns RESULT_CANCELED, the old avatar path should be used.
 */
public class SelectImageActivity extends Activity {
    /**
     * These are the extra keys that image pickers and croppers read. Their values are set in
     * setCropParams.
     */
    public static final String CROP_EXTRA_NAME = "crop";
    public static final String OUTPUT_FORMAT_EXTRA_NAME = "outputFormat";
    public static final String OUTPUT_X_EXTRA_NAME = "outputX";
    public static final String OUTPUT_Y_EXTRA_NAME = "outputY";
    public static final String SCALE_EXTRA_NAME = "scale";
    public static final String ASPECT_X_EXTRA_NAME = "aspectX";
    public static final String ASPECT_Y_EXTRA_NAME = "aspectY";
    public static final String CIRCLE_CROP_EXTRA_NAME = "circleCrop";
    public static final String RETURN_DATA_EXTRA_NAME = "return-data";

    /**
     * This is the extra under which a picker returns the cropped bitmap.
     */
    private static final String DATA_EXTRA_NAME = "data";

    public static final String NO_FACE_DETECTION_EXTRA_NAME = "noFaceDetection";
    private static final String SET_WALLPAPER_EXTRA_NAME = "setWallpaper";

    private static final String TAG = SelectImageActivity.class.getSimpleName();
    private static final String CROP = "true";
    private static final String IMAGE_FILTER = "image/*";
    private static final String JPG_EXTENSION = ".jpg";

    // limit the image to square with this size in pixels
    private static final int outputX = 96;
    private static final int outputY = 96;

    /**
     * A 1:1 aspect ratio matches the square output size.
     */
    private static final int aspectX = 1;
    private static final int aspectY = 1;
    private static final boolean scale = true;
    private static final boolean noFaceDetection = true;
    private static final boolean SET_WALLPAPER = false;
    /**
     * This asks the picker to return the bitmap in the extras, which onActivityResult checks
     * before falling back to the Uri.
     */
    private static final boolean RETURN_DATA = true;

    /**
     * The album and the camera share this one request code, so onActivityResult handles both
     * replies in a single case.
     */
    protected static final int PHOTO_PICKED = 0;

    private Context thisContext = this;
    /**
     * This is set in showPickPhotoSourceAlert and dismissed by both return methods, so the dialog
     * must exist before either of them runs.
     */
    AlertDialog alertDialog;

    /**
     * The album and camera intents get the same extras. Crop is sent as the string "true", while
     * the other flags are sent as booleans.
     */
    private void setCropParams(Intent intent) {
        intent.putExtra(CROP_EXTRA_NAME, CROP);
        intent.putExtra(OUTPUT_X_EXTRA_NAME, outputX);
        intent.putExtra(OUTPUT_Y_EXTRA_NAME, outputY);
        intent.putExtra(ASPECT_X_EXTRA_NAME, aspectX);
        intent.putExtra(ASPECT_Y_EXTRA_NAME, aspectY);
        intent.putExtra(SCALE_EXTRA_NAME, scale);
        intent.putExtra(NO_FACE_DETECTION_EXTRA_NAME, noFaceDetection);
        intent.putExtra(SET_WALLPAPER_EXTRA_NAME, SET_WALLPAPER);
        intent.putExtra(RETURN_DATA_EXTRA_NAME, RETURN_DATA);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_image);

        // The chooser appears immediately, and the activity's own layout serves only as its
        // backdrop.
        showPickPhotoSourceAlert();
    }

    private void showPickPhotoSourceAlert() {

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pick_photo_source_dialog,
                (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pick_the_photo_source);

        builder.setView(layout);
        alertDialog = builder.create();

        alertDialog.show();

        // The listener is set after show(). From then on, any way of closing the dialog (back key
        // or a touch outside) finishes the activity with RESULT_CANCELED.
        alertDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        returnCancel();
                    }
                });

        Button photoAlbumButton = ((Button) layout.findViewById(R.id.pick_photo_source_dialog_photoAlbumButton));
        photoAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoAlbum();
            }
        });


        Button cameraButton = ((Button) layout.findViewById(R.id.pick_photo_source_dialog_cameraButton));
        // INVISIBLE hides the camera button but keeps its space in the dialog's layout.
        if (Utils.hasCamera(this)) {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCamera();
                }
            });
        } else {
            cameraButton.setVisibility(View.INVISIBLE);
        }

    }

    private void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        setCropParams(intent);
        startActivityForResult(intent, PHOTO_PICKED);
    }

    private void showPhotoAlbum() {
        try {

            Intent intent;

            // Below API 19, ACTION_GET_CONTENT is used. From API 19 on, ACTION_PICK on external
            // images is used. Both are limited to image types.
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                // KITKAT (4.4)+
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            intent.setType(IMAGE_FILTER);

            setCropParams(intent);

            startActivityForResult(intent, PHOTO_PICKED);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    thisContext, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as backing out of the gallery, ends this activity
        // as cancelled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case PHOTO_PICKED:

                    Bundle extras = data.getExtras();
                    // An extras bitmap is preferred. Without one, the image is read from the Uri
                    // that the picker returned.
                    if (extras == null || extras.getParcelable(DATA_EXTRA_NAME) == null) {
                        // no bitmap in the extras, so load the image from the returned Uri
                        try {
                            Uri imageUri = data.getData();
                            // The picture is read at a power-of-two step that keeps it above the
                            // crop size, then cropped to it, as the picker's crop does.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A decode with only bounds returns no bitmap. It just fills options
                            // with the image's width and height for the sample-size calculation.
                            options.inJustDecodeBounds = true;
                            InputStream stream = getContentResolver().openInputStream(imageUri);
                            BitmapFactory.decodeStream(stream, null, options);
                            stream.close();
                            options.inSampleSize = Utils.calculateInSampleSize(options, outputX, outputY);
                            options.inJustDecodeBounds = false;
                            // The stream is reopened because the bounds pass has already read and
                            // closed the first one.
                            stream = getContentResolver().openInputStream(imageUri);
                            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                            stream.close();
                            // extractThumbnail scales and centre-crops to 96 by 96. A 1000 by 750
                            // image, for example, is scaled on its shorter side and has its sides
                            // trimmed to a centred square.
                            saveAvatar(ThumbnailUtils.extractThumbnail(bitmap, outputX, outputY));
                        } catch (IOException e) {
                            // On a read error only an alert is shown. The activity stays open
                            // without returning a result.
                            e.printStackTrace();
                            Utils.showAlert(this, TAG + " Error reading the picked image: " + e.getMessage());
                        }
                    } else {
                        Bitmap bitmap = (Bitmap) extras.getParcelable(DATA_EXTRA_NAME);
                        // The bitmap from the extras is saved at whatever size the picker
                        // produced, without resizing here.
                        saveAvatar(bitmap);
                    }
                    break;
            }
        } else {
            // result is not OK. E.g. back button on the photo album gallery
            returnCancel();
        }
    }

    /**
     * The SD card check picks the destination. If writeImage throws, filePath stays null, so the
     * error branch below shows a second alert after the first.
     */
    private void saveAvatar(Bitmap bitmap) {
        String fileName = buildFileName();

        String filePath = null;
        try {
            if (Utils.isSDCardPresent()) {
                filePath = Utils.writeImage(Constants.CROPPED_IMAGES_PATH, fileName, bitmap);
            } else {
                filePath = Utils.writeImage(thisContext, fileName, bitmap);
            }
        } catch (IOException e) {
            Utils.showAlert(this, TAG + " saveAvatar error: " + e.getMessage());
        }

        if (StringUtils.isNotNullOrEmpty(filePath)) {
            returnOK(filePath);
        } else {
            // SD card presence is checked again only to pick the wording of the error message.
            if (Utils.isSDCardPresent()) {
                Utils.showAlert(this, TAG + " Error save file to SDCard. FilePath is null or empty: ");
            } else {
                Utils.showAlert(this, TAG + " Error save file to local storage. FilePath is null or empty: ");
            }

        }

    }

    /**
     * The name comes from the current time in milliseconds. If getTime() returns 123456, the name
     * is "irc_avatar_123456.jpg".
     */
    private String buildFileName() {
        Date date = new Date();
        String fileName = "irc_avatar_" + date.getTime() + JPG_EXTENSION;

        return fileName;
    }

    /**
     * Returns RESULT_CANCELED to the calling activity
     */
    private void returnCancel() {
        // The chooser is dismissed before finishing, so it does not outlive the activity.
        alertDialog.dismiss();

        // The launching intent is reused as the result intent and sent back with no new extras.
        Intent i = getIntent();
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }


    /**
     * Returns RESULT_OK with the filePath of the selected avatar to the calling activity
     *
     * @param avatarPath path of the saved avatar image
     */
    private void returnOK(String avatarPath) {
        alertDialog.dismiss();

        Intent i = getIntent();

        Bundle bundle = new Bundle();
        // The caller reads the saved image's path under this key.
        bundle.putString("avatarPath", avatarPath);

        i.putExtras(bundle);

        setResult(Activity.RESULT_OK, i);
        finish();
    }

}
