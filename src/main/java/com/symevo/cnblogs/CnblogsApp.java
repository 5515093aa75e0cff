/*
 * Sets up process-wide services once when the app starts: the cache, network watching and the
 * image loader. It then loads the saved cookies into the REST client and runs the automatic
 * sign-in.
 */
package com.symevo.cnblogs;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.symevo.cnblogs.cache.CacheManager;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.util.NetworkMonitor;

public class CnblogsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CacheManager.init(this);
        NetworkMonitor.getInstance().register(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // the saved login cookies go with requests from the start, as after a login
        SharedPreferences cookies = getSharedPreferences("cookie", MODE_PRIVATE);
        // Either value is null when the "cookie" preferences hold no such key.
        RestClient.getInstance().authCookie = cookies.getString(".DottextCookie", null);
        RestClient.getInstance().serverId = cookies.getString("SERVERID", null);
        // Called after the cookies are put into RestClient, so any request it sends already
        // carries them.
        DataService.autoLogin(this);
    }
}
