package com.peltero.irewardchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltero.irewardchart.activity.AccessCodeActivity;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date and week helpers, preferences, the parental lock, alerts and image files.
 */
public final class Utils {

    private static final String LOCKED = "locked";
    /** The parental access code that AccessCodeActivity sets and checks. */
    public static final String ACCESS_CODE = "access_code";

    private Utils() {
    }

    /* Dates and weeks */

    public static Date getCurrentDate() {
        return new Date();
    }

    public static Date getBeginOfDate(Date date) {
        return timeOfDay(date, 0, 0, 0, 0);
    }

    public static Date getEndOfDate(Date date) {
        return timeOfDay(date, 23, 59, 59, 999);
    }

    private static Date timeOfDay(Date date, int hour, int minute, int second, int millisecond) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millisecond);
        return c.getTime();
    }

    public static long getBeginTimeOfDate(Date date) {
        return getBeginOfDate(date).getTime();
    }

    public static long getEndTimeOfDate(Date date) {
        return getEndOfDate(date).getTime();
    }

    /** The seven days, Sunday first, of the week that holds the given date. */
    public static List<Date> getWeekDays(Date date) {
        return getWeekDays(date, 0);
    }

    /**
     * The seven days, Sunday first, of the week that lies the given number of weeks from the date's
     * week; each keeps the date's time of day.
     */
    public static List<Date> getWeekDays(Date date, int weeks) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK) + 7 * weeks);
        List<Date> days = new ArrayList<Date>();
        for (int i = 0; i < 7; i++) {
            days.add(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** Sunday and Saturday of the week that lies the given number of weeks from this one. */
    public static Date[] getSundaySaturday(int week) {
        List<Date> days = getWeekDays(getCurrentDate(), week);
        return new Date[]{days.get(0), days.get(6)};
    }

    public static String getDateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /* Texts */

    /** A day cell's label: empty for no stars, else the points. */
    public static String getPointsString(int points) {
        return points == 0 ? "" : String.valueOf(points);
    }

    public static String getStarsString(double stars) {
        long whole = Math.round(stars);
        return whole + (whole == 1 ? " star" : " stars");
    }

    public static String getTaskDescrition(Task task) {
        return task == null ? "" : task.getDescription();
    }

    /* Preferences */

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasSharedPreferences(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static String getSharedPreferences(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean getSharedPreferences(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveSharedPreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void saveSharedPreferences(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /* Parental lock */

    public static boolean isLockSet(Context context) {
        return hasSharedPreferences(context, ACCESS_CODE);
    }

    public static boolean isUnlocked(Context context) {
        return !getSharedPreferences(context, LOCKED, false);
    }

    public static void setLocked(Context context) {
        saveSharedPreferences(context, LOCKED, true);
    }

    public static void setUnlocked(Context context) {
        saveSharedPreferences(context, LOCKED, false);
    }

    /** Tells the user the app is locked; Unlock asks for the code under the given request code. */
    public static void showLockMessage(final Activity activity, final int requestCode) {
        new AlertDialog.Builder(activity).setMessage(R.string.app_is_locked)
                .setPositiveButton(R.string.unlock, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(activity, AccessCodeActivity.class), requestCode);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null).show();
    }

    /* Alerts */

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setNeutralButton(R.string.alert_dialog_ok, null).show();
    }

    public static void showErrorAlert(Context context, String message) {
        new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(message)
                .setNeutralButton(R.string.alert_dialog_ok, null).show();
    }

    public static void showErrorAlert(Context context, int messageId) {
        showErrorAlert(context, context.getString(messageId));
    }

    public static void notifyTheUser(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /* Device */

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Intent getMarketIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.peltero.irewardchart"));
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void playSound(Context context, int soundId) {
        MediaPlayer player = MediaPlayer.create(context, soundId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    public static Animation getInFromRightAnimation() {
        return slideIn(1f);
    }

    public static Animation getInFromLeftAnimation() {
        return slideIn(-1f);
    }

    private static Animation slideIn(float fromX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300);
        return animation;
    }

    /* Files and images */

    /** Writes the image as a JPEG into the folder and returns its path. */
    public static String writeImage(String folder, String fileName, Bitmap bitmap) throws IOException {
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return writeImage(new File(dir, fileName), bitmap);
    }

    /** Writes the image as a JPEG into the app's own files and returns its path. */
    public static String writeImage(Context context, String fileName, Bitmap bitmap) throws IOException {
        return writeImage(new File(context.getFilesDir(), fileName), bitmap);
    }

    private static String writeImage(File file, Bitmap bitmap) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Doubles a power-of-two divisor while both half-dimensions divided by it still exceed the
     * request. For an 800x600 image at 100x100, the halves are 400x300, the divisor goes 1→2→4
     * and stops when 400/4 is no longer above 100, so it returns 4 and decodes at 200x150.
     * Returns 1 if neither side exceeds the request.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static void setAvatarImage(ImageView imageView, String path, int defaultImageId) {
        setAvatarImage(imageView, BitmapFactory.decodeFile(path), defaultImageId);
    }

    public static void setAvatarImage(ImageView imageView, byte[] data, int defaultImageId) {
        setAvatarImage(imageView, BitmapFactory.decodeByteArray(data, 0, data.length), defaultImageId);
    }

    /** Shows the decoded avatar, or the default image when it could not be decoded. */
    private static void setAvatarImage(ImageView imageView, Bitmap bitmap, int defaultImageId) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(defaultImageId);
        }
    }

    public static void setAvatarBackgroundImage(String path, View view) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    /* Database */

    public static int countNumberOfLine(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
        try {
            int lines = 0;
            while (reader.readLine() != null) {
                lines++;
            }
            return lines;
        } finally {
            reader.close();
        }
    }

    /** Copies the database file to its backup name beside it, before an upgrade changes it. */
    public static void copyDB(Context context) {
        File db = context.getDatabasePath(DatabaseAdapter.DATABASE_NAME);
        File backup = context.getDatabasePath(DatabaseAdapter.DATABASE_BACKUP_NAME);
        try {
            copy(new FileInputStream(db), new FileOutputStream(backup));
        } catch (IOException e) {
            MyLog.w("Utils", e, "Could not back up the database");
        }
    }

    /** Copies the stream to the other and closes both. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
