/*
 * Static helpers shared across the app: relative-time formatting, JPEG saving of bitmaps and
 * captured web pages, preference-backed login cookies and user profile, plus small view, intent
 * and stream helpers. saveCookies writes the "cookie" prefs and RestClient fields, getLoginCookie
 * and isLoggedIn read them back, and clearUserData wipes them with the "profile" prefs. Date
 * parsing and formatting share one SimpleDateFormat, so each call sets the pattern it needs before
 * using it.
 */
package com.symevo.cnblogs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.symevo.cnblogs.LoginActivity;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.view.PostDialogHost;
import com.symevo.cnblogs.view.UserHomeActivity;
import com.symevo.cnblogs.widget.ConfirmDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

public class AppUtils {

    private static final String CONFIG_PREFS = "config";
    private static final String KEY_LOADING_WITH_IMAGES = "loading_with_images";
    public static final String ISO_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String TIME_PATTERN = "HH:mm";
    /**
     * Only ASCII letters are pattern letters, so the leading non-ASCII word is printed literally
     * before the hour and minute.
     */
    public static final String YESTERDAY_TIME_PATTERN = "昨天 HH:mm";
    private static final long SECONDS_PER_DAY = 86400;
    private static final long SECONDS_PER_HOUR = 3600;
    private static final long SECONDS_PER_MINUTE = 60;
    /**
     * Shared by parseIsoDate and formatRelativeTime. Each call applies its own pattern first,
     * because the previous call may have left a different one.
     */
    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat(ISO_DATE_PATTERN, Locale.CHINA);

    // convert datetime to relative time
    public static String formatRelativeTime(Context context, String dateString) {
        // An unparseable string becomes the current time in parseIsoDate and so shows as just now;
        // a future date gives a negative delta and lands there too. Ages are banded in elapsed
        // seconds, not calendar days: under 240 (3600/15) is just now, under 3600 shows minutes,
        // under 86400 the clock time, under 172800 the yesterday pattern, and anything older the
        // full date and time. Example: 150 s gives just now, and 7500 s gives HH:mm.
        Date date = AppUtils.parseIsoDate(dateString);
        long now = Calendar.getInstance(Locale.CHINA).getTimeInMillis() / 1000;
        long timestamp = date.getTime() / 1000;
        long delta = now - timestamp;
        String timeFormat = null;
        if (delta < SECONDS_PER_HOUR / 15) {
            timeFormat = context.getString(R.string.just_now);
        } else if (delta < SECONDS_PER_HOUR) {
            // Integer division drops the remainder, so 299 s shows as 4 minutes.
            timeFormat = context.getString(R.string.x_minutes_ago, delta / SECONDS_PER_MINUTE);
        } else if (delta < SECONDS_PER_DAY) {
            ISO_DATE_FORMAT.applyLocalizedPattern(TIME_PATTERN);
            timeFormat = ISO_DATE_FORMAT.format(date);
        } else if (delta < SECONDS_PER_DAY * 2) {
            ISO_DATE_FORMAT.applyLocalizedPattern(YESTERDAY_TIME_PATTERN);
            timeFormat = ISO_DATE_FORMAT.format(date);
        } else {
            ISO_DATE_FORMAT.applyLocalizedPattern(DATE_TIME_PATTERN);
            timeFormat = ISO_DATE_FORMAT.format(date);
        }
        return timeFormat;
    }


    /**
     * 记录是否带图加载，默认带图
     */
    public static void setLoadingWithImages(Context context, boolean loadWithImages) {
        SharedPreferences config = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously; isLoadingWithImages returns true when this was never
        // called.
        config.edit().putBoolean(KEY_LOADING_WITH_IMAGES, loadWithImages).commit();
    }

    public static boolean isLoadingWithImages(Context context) {
        SharedPreferences config = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        return config.getBoolean(KEY_LOADING_WITH_IMAGES, true);
    }

    /**
     * Expects yyyy-MM-dd'T'HH:mm:ss in the device's default time zone; text after the seconds is
     * ignored, since parse(String) need not consume the whole input. Any failure, including null
     * input, is logged and replaced by the current time, so this never returns null.
     */
    public static Date parseIsoDate(String dateString) {
        Date date = null;
        try {
            ISO_DATE_FORMAT.applyLocalizedPattern(ISO_DATE_PATTERN);
            date = ISO_DATE_FORMAT.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public static String getVersionName(Context context) {
        // Returned only when the package lookup throws.
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Tries each external cache dir in order and returns the first file written; null or
     * unwritable dirs are skipped, and a failed write moves on to the next dir. Returns null for a
     * null bitmap or when every dir fails. Without a name, the current Date's toString becomes the
     * file name, which has one-second precision, so two saves in the same second overwrite each
     * other.
     */
    public static File saveBitmapToCache(Context context, Bitmap bitmap, String filename) {
        if (bitmap == null) {
            return null;
        }
        final File[] root = android.support.v4.content.ContextCompat.getExternalCacheDirs(context);
        for (File cache : root) {
            if (cache == null || !cache.canWrite()) {
                continue;
            }
            File fileFolder = new File(cache, "images");
            if (!fileFolder.exists()) {
                // The mkdir result is not checked; if it fails, opening the stream throws and the
                // loop moves on to the next dir.
                fileFolder.mkdir();
            }
            final File bitmapFile = new File(fileFolder, TextUtils.isEmpty(filename) ? Calendar.getInstance(Locale.CHINA).getTime().toString() + ".jpeg" : filename + ".jpeg");
            try (FileOutputStream outStream = new FileOutputStream(bitmapFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                Logger.debug("save image success! path=" + bitmapFile.getAbsolutePath());
                return bitmapFile;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("save image into sdcard failed," + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Writes into the public Pictures dir, then asks the media scanner to index the file. Any
     * failure, including a null bitmap, is logged and returns null.
     */
    public static File saveBitmapToPictures(Context context, Bitmap bitmap, String filename) {
        final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            final File bitmapFile = new File(pictures, TextUtils.isEmpty(filename) ? Calendar.getInstance(Locale.CHINA).getTime().toString() + ".jpeg" : filename + ".jpeg");
            // try-with-resources closes the stream before the scan, so the scanner sees the
            // finished file.
            try (FileOutputStream outStream = new FileOutputStream(bitmapFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            }
            Logger.debug("save image success! path=" + bitmapFile.getAbsolutePath());
            scanMediaFile(context, bitmapFile);
            return bitmapFile;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("save image into sdcard failed," + e.getMessage());
        }

        return null;
    }

    /**
     * 扫描保存的图片
     */
    public static void scanMediaFile(Context context, File bitmapFile) {
        // A null file is ignored, so a failed save result can be passed straight through.
        if (bitmapFile != null) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(bitmapFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Draws the whole captured page into a bitmap at ARGB_8888 (4 bytes per pixel); on
     * OutOfMemoryError it retries at RGB_565 (2 bytes per pixel). Example: a 1080x10000 page needs
     * about 43.2 MB, then about 21.6 MB. If the retry also fails, or any other exception occurs,
     * it shows a toast and returns null.
     */
    public static Bitmap captureWebView(WebView webView) {
        Logger.debug("TEST", "start capture:" + System.currentTimeMillis());
        webView.setDrawingCacheEnabled(true);
        Picture picture = webView.capturePicture();
        Bitmap bitmap = null;
        try {
            bitmap = drawPictureToBitmap(picture, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.debug("oom when decode with ARGB_8888, try to use RGB_565");
            try {
                bitmap = drawPictureToBitmap(picture, Bitmap.Config.RGB_565);
            } catch (Exception | OutOfMemoryError e1) {
                Logger.debug("oom when decode with ARGB_8888, try to use RGB_565");
                Toast.makeText(webView.getContext(), R.string.oom, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), R.string.oom, Toast.LENGTH_SHORT).show();
        }
        Logger.debug("TEST", "finish capture:" + System.currentTimeMillis());

        return bitmap;
    }

    private static Bitmap drawPictureToBitmap(Picture picture, Bitmap.Config config) {
        // createBitmap throws for a zero width or height, which lands in the caller's generic
        // exception branch.
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);
        return bitmap;
    }

    public static CharSequence fromHtml(String text) {
        // Null or empty text returns an empty String rather than an empty Spanned.
        return TextUtils.isEmpty(text) ? (""): (Html.fromHtml(text));
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Reads the asset as UTF-8 and joins lines with no separator, so line breaks are dropped:
     * lines "a" and "b" come back as "ab".
     */
    public static String readAssetFile(Context context, String name) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream in = context.getAssets().open(name);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Stores each cookie's value under its name in the "cookie" prefs and mirrors two of them into
     * RestClient. .DottextCookie becomes authCookie and records a login timestamp; SERVERID
     * becomes serverId. Names are matched case-insensitively. Returns "success" only when a
     * .DottextCookie was seen.
     */
    public static String saveCookies(Context context, List<Cookie> cookies) {
        boolean isLogged = false;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit();
            for (Cookie cookie : cookies) {
                editor.putString(cookie.getName(), cookie.getValue());
                Logger.debug("Cnblogs-cookie", cookie.getName());
                if (".DottextCookie".equalsIgnoreCase(cookie.getName())) {
                    isLogged = true;
                    editor.putLong("last_login_time_stamp", Calendar.getInstance(Locale.CHINA).getTimeInMillis());
                    RestClient.getInstance().authCookie = cookie.getValue();
                } else if ("SERVERID".equalsIgnoreCase(cookie.getName())) {
                    RestClient.getInstance().serverId = cookie.getValue();
                }
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("save cookie failed," + e.getLocalizedMessage());
        }
        return isLogged ? "success" : "failed";
    }

    /**
     * Login state is just a non-empty stored .DottextCookie; no timestamp or expiry is checked.
     */
    public static boolean isLoggedIn(Context context) {
        String cookie = getLoginCookie(context);
        return !TextUtils.isEmpty(cookie);
    }

    /**
     * Clears both persisted stores and the in-memory client cookies.
     */
    public static void clearUserData(Context context) {
        SharedPreferences profilePrefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        profilePrefs.edit().clear().commit();

        SharedPreferences cookiePrefs = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        cookiePrefs.edit().clear().commit();

        // Clearing the prefs alone would leave the live HTTP client still sending the old cookies.
        RestClient.getClient().getCookieStore().clear();
    }

    /**
     * Writes the three fields only when blogApp, nickname and userId are all non-empty, and
     * returns whether it did; otherwise it commits an empty edit and returns false.
     */
    public static boolean saveUserProfile(Context context, User user) {
        boolean ok = false;
        try {
            SharedPreferences profilePrefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = profilePrefs.edit();
            if (TextUtils.isEmpty(user.blogApp) || TextUtils.isEmpty(user.nickname) || TextUtils.isEmpty(user.userId)) {
                ok = false;
            } else {
                editor.putString("blogapp", user.blogApp);
                editor.putString("nickname", user.nickname);
                editor.putString("userid", user.userId);
                ok = true;
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Never returns null: missing keys leave empty strings, and a read failure leaves null fields,
     * so test each field with TextUtils.isEmpty.
     */
    public static User loadUserProfile(Context context) {
        User user = new User();
        try {
            SharedPreferences profilePrefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
            user.blogApp = profilePrefs.getString("blogapp", "");
            user.nickname = profilePrefs.getString("nickname", "");
            user.userId = profilePrefs.getString("userid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static void showRefreshing(Context context, SwipeRefreshLayout refreshLayout) {
        refreshLayout.setRefreshing(true);
    }

    public static void hideKeyboard(Context context, View view){
        InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Passes blogApp under the extra key "name" and the title under "title"; the receiving
     * activity must use the same keys.
     */
    public static void openUserHome(Context context, String blogApp, String title) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("name", blogApp);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Reuses the parameter as the result, overwriting it only if parsing succeeds: "12" gives 12,
     * while "12a" or null gives defaultValue.
     */
    public static int parseIntOrDefault(String intString, int defaultValue){
        try {
            defaultValue = Integer.parseInt(intString);
        }catch (Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }



    /**
     * Appends a plain-text credit with the current version name; null content throws from the
     * StringBuilder constructor.
     */
    public static String appendSignatureText(Context context, String content) {
        StringBuilder sb = new StringBuilder(content);
        sb.append(" (来自博客园v").append(getVersionName(context)).append(" http://short.example/app )");

        return sb.toString();
    }

    /**
     * Same credit as an HTML link, for places that render markup.
     */
    public static String appendSignatureHtml(Context context, String content) {
        StringBuilder sb = new StringBuilder(content);
        sb.append(" (来自<a href='http://short.example/app'>博客园v").append(getVersionName(context)).append("</a>)");

        return sb.toString();
    }

    /**
     * The \A delimiter matches only at the start of input, so the single token is the whole
     * stream; an empty stream returns an empty string.
     */
    public static String readStream(InputStream is, String encoding) {
        java.util.Scanner s = new java.util.Scanner(is, encoding).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Copies only Integer and String values into the profile prefs; values of other types, and
     * null values, are skipped without error.
     */
    public static void saveBundleToProfile(Context context, Bundle bundle) {
        SharedPreferences profilePrefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = profilePrefs.edit();
        for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof String) {
                editor.putString(key, String.valueOf(object));
            }
        }
        editor.commit();
    }


    /**
     * Returns true when it had to show the prompt, so the caller should stop the action that needs
     * a login; false means a login cookie is stored.
     */
    public static boolean showLoginDialogIfNeeded(final Activity activity) {
        String cookie = getLoginCookie(activity);
        if (TextUtils.isEmpty(cookie)) {
            // show login dialog
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.login)
                    .setMessage(R.string.please_login_before_comment)
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Shows the sign-in ConfirmDialog; its buttons call the listener back.
     */
    public static void showLoginDialog(Activity activity, PostDialogHost.LoginPromptListener listener) {
        new ConfirmDialog(activity, listener).setShowing(true);
    }

    /**
     * A page holding the sign-in form (id "signin") is the login page.
     */
    public static boolean isLoginPage(String html) {
        return org.jsoup.Jsoup.parse(html).getElementById("signin") != null;
    }

    /**
     * Reads the key ".DottextCookie", written by saveCookies under the cookie's own name; returns
     * an empty string when absent.
     */
    public static String getLoginCookie(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        return preferences.getString(".DottextCookie", "");
    }
}
