/*
 * Runs two kinds of background work on IntentService's single worker thread: prefetching blog or
 * news bodies that are not yet cached, and logging in again with stored credentials. The static
 * helpers startCache and autoLogin check their preconditions on the calling thread and only then
 * queue an intent. onHandleIntent lowers its thread priority, picks a branch by the intent's
 * action and reads the extras those helpers set. A successful re-login saves the parsed profile
 * and announces it with a local broadcast carrying the User.
 */
package com.symevo.cnblogs.cache;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.Logger;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.rest.RestClient;

import java.util.Calendar;
import java.util.Locale;

public class DataService extends IntentService {
    private static final String TAG = DataService.class.toString();
    public static final String ACTION_CACHE_CONTENT = "com.symevo.cnblogs.cache.action.CACHE_NEWS_BLOG_CONTENT";
    public static final String ACTION_LOGIN = "com.symevo.cnblogs.cache.action.LOGIN";
    public static final String ACTION_LOGIN_SUCCESS = "com.symevo.cnblogs.cache.action.LOGIN_SUCCESS";

    public static final String BLOG_TYPE = "blog";
    public static final String NEWS_TYPE = "news";
    public static final String BLOGGER_TYPE = "blogger";
    private static final String EXTRA_ID = "com.symevo.cnblogs.cache.extra.ID";
    private static final String EXTRA_TYPE = "com.symevo.cnblogs.cache.extra.TYPE";

    private static final String EXTRA_USER_NAME = "com.symevo.cnblogs.cache.extra.USER_NAME";
    private static final String EXTRA_PWD = "com.symevo.cnblogs.cache.extra.PWD";

    /**
     * cache blog, news, bloger content
     *
     * @param context
     * @param ids     news or blog ids, bloger names
     * @param type
     */
    public static void startCache(Context context, String[] ids, String type) {
        // When NetworkMonitor reports auto offline as off, the request is dropped with only a
        // debug log.
        if (NetworkMonitor.getInstance().isAutoOffline()) {
            Intent serviceIntent = new Intent(context, DataService.class);
            serviceIntent.setAction(ACTION_CACHE_CONTENT);
            serviceIntent.putExtra(EXTRA_ID, ids);
            serviceIntent.putExtra(EXTRA_TYPE, type);
            context.startService(serviceIntent);
        } else {
            Logger.debug(TAG, "auto cache is not available");
        }
    }

    public static boolean serviceEnabled = true;


    /**
     * Queues a background re-login from the name stored in the "profile" preferences and that
     * account's password in the AccountManager. It only refreshes a session that already has a
     * stored cookie.
     */
    public static void autoLogin(Context context) {
        Logger.debug(TAG, "start auto login");
        SharedPreferences preferences = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        String userName = preferences.getString("userName", "");
        // The password comes from the account whose name is the stored user name and whose type is
        // "com.symevo.cnblogs". With no stored name it stays empty and the login is skipped.
        String pwd = TextUtils.isEmpty(userName) ? "" : AccountManager.get(context).getPassword(new Account(userName, "com.symevo.cnblogs"));
        // Epoch milliseconds are the same in every locale; the locale affects only the Calendar
        // fields.
        long current = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
        SharedPreferences cookiePreferences = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        // With no recorded login time the stamp defaults to 0 and the age test always passes; the
        // name, password and cookie tests still apply.
        long lastLoginTime = cookiePreferences.getLong("last_login_time_stamp", 0l);
        String cookie = cookiePreferences.getString(".DottextCookie", "");
        // re-login only when the last login is older than 5 hours
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(cookie) && current - lastLoginTime > 18000000L) {
            Intent serviceIntent = new Intent(context, DataService.class);
            serviceIntent.setAction(ACTION_LOGIN);
            serviceIntent.putExtra(EXTRA_USER_NAME, userName);
            serviceIntent.putExtra(EXTRA_PWD, pwd);
            context.startService(serviceIntent);
        } else {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(lastLoginTime);
            // The password and cookie appear only as "***" or empty here, never as their values.
            Logger.debug(TAG, "auto login skipped, name=" + userName + ", pwd=" + (TextUtils.isEmpty(pwd) ? "" : "***") + ", time=" + lastLoginTime + "(" + calendar.toString() + ")"
                    + ", current=" + Calendar.getInstance(Locale.CHINA).toString() + ", cookie=" + (TextUtils.isEmpty(cookie) ? "" : "***"));
        }
    }


    public DataService() {
        super("DataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "Priority, set before intent service=" + Process.getThreadPriority(Process.myTid()));

        // A higher nice value means a lower priority, and 11 sits just below the platform's
        // background level of 10. If the call is refused, the stack trace is printed and work
        // continues at the previous priority.
        try {
            //设置线程优先级,优先级比UI线程要低
            Process.setThreadPriority(11);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "Priority,set after intent service=" + Process.getThreadPriority(Process.myTid()));
        // IntentService may hand over a null intent when the service is restarted, so null is
        // ignored. An action matching neither constant also does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CACHE_CONTENT.equals(action)) {
                final String[] ids = intent.getStringArrayExtra(EXTRA_ID);
                final String type = intent.getStringExtra(EXTRA_TYPE);
                cacheInBackground(ids, type);
            } else if (ACTION_LOGIN.equals(action)) {
                String userName = intent.getStringExtra(EXTRA_USER_NAME);
                String pwd = intent.getStringExtra(EXTRA_PWD);
                // The profile is fetched, saved and broadcast only when the response is exactly
                // the string "success". Any other reply, or a login info page that can't be read,
                // ends the request silently.
                String response = AuthService.login(this, userName, pwd);
                if ("success".equals(response)) {//返回字符串"success"表示登录成功
                    try {
                        String html = RestClient.getUserService().getLoginInfo();
                        Logger.debug(TAG, html);
                        User user = User.parseFromHtml(html);
                        AppUtils.saveUserProfile(this, user);
                        broadcastLoginSuccess(this, user);
                    } catch (Exception e) {
                        Logger.error(TAG, "get login info failed, " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * ids must be non-null for the blog and news types, because it is iterated directly.
     */
    private void cacheInBackground(String[] ids, String type) {
        // Concatenating ids logs the array reference, not its contents.
        Logger.debug(TAG, "auto cache in background: ids=" + ids + ", type=" + type);
        if (BLOG_TYPE.equals(type)) {
            for (String blogId : ids) {
                // The cache is checked under the blog body URL built from the id; empty ids and
                // bodies already cached are skipped.
                if (TextUtils.isEmpty(blogId) || CacheManager.isCached("http://wcf.open.cnblogs.com/blog/post/body/" + blogId)) {
                    Logger.debug(TAG, "blog content exist ,skip download");
                } else {
                    Logger.debug(TAG, "downloading, auto cache blog content");
                    try {
                        // The return value is discarded here. A failure is caught per id, so one
                        // bad id does not stop the rest of the loop.
                        RestClient.getContentService().getBlogContent(blogId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "auto cahce failed, " + e.getMessage());
                    }
                }
            }
        } else if (NEWS_TYPE.equals(type)) {
            for (String newsId : ids) {
                // Same check as the blog branch, with the news item URL as the cache key.
                if (TextUtils.isEmpty(newsId) || CacheManager.isCached("http://wcf.open.cnblogs.com/news/item/" + newsId)) {
                    Logger.debug(TAG, "news content exist ,skip download");
                } else {
                    Logger.debug(TAG, "downloading, auto cache news content");
                    try {
                        RestClient.getContentService().getNewsBody(newsId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "auto cahce failed, " + e.getMessage());
                    }
                }
            }
        } else if (BLOGGER_TYPE.equals(type)) {

        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered with it in this process, under
     * ACTION_LOGIN_SUCCESS with the profile in the "user" extra.
     */
    public static void broadcastLoginSuccess(Context context,User user) {
        Intent intent = new Intent(ACTION_LOGIN_SUCCESS);
        intent.putExtra("user",user);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
