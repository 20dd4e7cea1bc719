/*
 * Stores sync-related settings in shared preferences, namely the name of the currently cropped
 * image and the local-versus-remote sync choice. It also turns a person's cropped avatar file into
 * small PNG bytes for syncing.
 */
package com.peltero.irewardchart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.peltero.irewardchart.Constants;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.PersonsAvatars;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SyncUtils {
    private static final String CURRENT_CROPED_IMAGE = "current_croped_image";
    private static final String SYNC_CHOICE = "sync_choice";

    public static void saveCurrentCropedImage(Context context, String imgName) {
        Utils.saveSharedPreferences(context, CURRENT_CROPED_IMAGE, imgName);
    }

    public static String getCurrentCropedImage(Context context) {
        // Returns null when no cropped image name has been saved.
        return Utils.getSharedPreferences(context, CURRENT_CROPED_IMAGE, null);
    }

    public static byte[] getImageData(PersonsAvatars item) {
        String avatarImageName = item.getAvatarImageName();
        // Only the last path segment is kept, so "a/b/face.png" becomes "face.png", which is then
        // looked up under the cropped images path.
        String[] split = avatarImageName.split("/");
        if (split.length > 1) {
            avatarImageName = split[split.length - 1];
        }

        byte[] bitmapdata = null;
        Bitmap bitmap = null;
        File imgCrope = new File(Constants.CROPPED_IMAGES_PATH, avatarImageName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(imgCrope.getAbsolutePath(), options);
        // A missing or unreadable file gives no image data.
        if (bitmap == null) {
            return bitmapdata;
        }
        // The bitmap is centre-cropped and scaled to 64 by 64 pixels; PNG is lossless, so the
        // quality value 30 does not change the output.
        Bitmap bitmapFinal = ThumbnailUtils.extractThumbnail(bitmap, 64, 64);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bitmapFinal.compress(Bitmap.CompressFormat.PNG, 30, bs);
        bitmapdata = bs.toByteArray();
        return bitmapdata;
    }

    public static void saveSyncChoice(Context context, boolean useLocal) {
        Utils.saveSharedPreferences(context, SYNC_CHOICE, useLocal);
    }

    public static boolean getSyncChoice(Context context) {
        // Defaults to false when no choice has been saved.
        return Utils.getSharedPreferences(context, SYNC_CHOICE, false);
    }
}
