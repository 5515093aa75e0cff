/*
 * Checks the offline reading path end to end. On Wi-Fi the home screen records content-caching
 * service starts; the test runs each blog-type one through DataService by hand and waits until
 * every requested post body is in CacheManager. With the stub server stopped and no network, the
 * reader must end at the same page that the cached body gives. A new reader's image loading must
 * then follow the network type and the image preference. Every test must assign server, since
 * stopServer calls stop on it.
 */
package com.symevo.cnblogs.cache;

import static com.symevo.cnblogs.util.NetworkMonitorTest.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.util.WebViewUtils;
import com.symevo.cnblogs.view.HomeActivity;
import com.symevo.cnblogs.view.SimpleWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataServiceCacheTest {
    /**
     * Robolectric's application, shared by openReader, the shadow lookups and the preference
     * edits.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CnblogsStubServer server;

    @After
    public void stopServer() {
        // Runs after the test even when an assertion fails, so the stub server does not keep
        // running into the next test.
        server.stop();
    }

    /**
     * Builds a fresh SimpleWebView through setup, so it reads the network and preferences as they
     * are at that moment. The first child of the content frame must be the WebView, or the cast
     * fails.
     */
    private WebView openReader(String postId) {
        Intent intent = new Intent(app, SimpleWebView.class).putExtra("type", 0).putExtra("postId", postId).putExtra("title", "t").putExtra("header", "h");
        SimpleWebView reader = Robolectric.buildActivity(SimpleWebView.class, intent).setup().get();
        return (WebView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listOpenedOnWifiCachesBodiesForTheReaderOfflineAndMobileLoadsNoImages() throws Exception {
        server = CnblogsStubServer.start().useAsProxy();
        // Wi-Fi is the network where NetworkMonitorTest shows auto offline on when the preference
        // is unset.
        connect(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Robolectric only records started services and does not run them; this waits for the
        // first record.
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        List<String> ids = new ArrayList<>();
        // getNextStartedService removes each record, so the loop drains them all and stops at
        // null. Only blog-type cache-content intents are kept, and each one is run through create
        // and startCommand with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (DataService.ACTION_CACHE_CONTENT.equals(intent.getAction()) && DataService.BLOG_TYPE.equals(intent.getStringExtra("com.symevo.cnblogs.cache.extra.TYPE"))) {
                for (String id : intent.getStringArrayExtra("com.symevo.cnblogs.cache.extra.ID")) ids.add(id);
                Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1);
            }
        }
        // Fails here if the home screen requested no blog bodies at all.
        assertFalse(ids.isEmpty());
        // The cache key is the body request URL with the post id appended; Wait.until polls until
        // every collected id has one.
        Wait.until(() -> ids.stream().allMatch(id -> CacheManager.isCached("http://wcf.open.cnblogs.com/blog/post/body/" + id)));

        // From here the stub server is stopped and connect(-1) clears the active network, so a
        // body can only come from the cache.
        server.stop();
        connect(-1);
        String expected = RestClient.getContentService().getBlogContent(ids.get(0));
        // The body must contain markup, not just be non-null, to count as a real cached post.
        assertTrue(expected, expected.contains("<"));
        WebView web = openReader(ids.get(0));
        // The reader first loads INDEX_PAGE_URL. The test calls onPageFinished itself, because the
        // shadow WebView does not run its client.
        assertEquals(WebViewUtils.INDEX_PAGE_URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, WebViewUtils.INDEX_PAGE_URL);
        // A fresh WebView given the cached body through setContentText yields the URL the reader
        // should reach, so the test need not rebuild that URL itself.
        WebView probe = new WebView(app);
        WebViewUtils.setContentText(probe, expected);
        Wait.until(() -> shadowOf(probe).getLastLoadedUrl().equals(shadowOf(web).getLastLoadedUrl()));

        // commit writes at once, so the readers opened next see images turned off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_images_checkbox", false).commit();
        connect(ConnectivityManager.TYPE_MOBILE);
        // With the box off, a reader opened on mobile does not load images, while one opened on
        // Wi-Fi does.
        assertFalse(openReader(ids.get(0)).getSettings().getLoadsImagesAutomatically());
        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(openReader(ids.get(0)).getSettings().getLoadsImagesAutomatically());
    }
}
