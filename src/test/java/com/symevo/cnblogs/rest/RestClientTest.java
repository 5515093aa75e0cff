/*
 * Checks RestClient's feed calls and its post-body cache against the stub server, which
 * startServer routes requests to before each test. Blocking calls return feeds directly. Callback
 * calls take a Reply, whose await polls until Retrofit reports success or failure. The cache test
 * stops the server and drops the network itself, then reads the body again.
 */
package com.symevo.cnblogs.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.cache.CacheManager;
import com.symevo.cnblogs.pojo.BlogItem;
import com.symevo.cnblogs.pojo.CnblogsNewsFeed;
import com.symevo.cnblogs.pojo.HomeBlogFeed;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.util.NetworkMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private CnblogsStubServer server;

    @Before
    public void startServer() throws Exception {
        server = CnblogsStubServer.start().useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homePagesDifferAndNewsAndTopListParse() throws Exception {
        // Two pages of 10. The id array follows the order of the properties (index 3 is checked),
        // and the pages share no id, so page 2 is not page 1 again.
        HomeBlogFeed page1 = RestClient.getInstance().getCnblogsHomeFeed(1, 10);
        HomeBlogFeed page2 = RestClient.getInstance().getCnblogsHomeFeed(2, 10);
        String[] ids1 = page1.getFeedItemIdArray();
        assertEquals(10, ids1.length);
        assertEquals(page1.getProperties().get(3).getId(), ids1[3]);
        assertFalse(page1.getProperties().get(0).getTitle().isEmpty());
        assertTrue(Collections.disjoint(Arrays.asList(ids1), Arrays.asList(page2.getFeedItemIdArray())));
        assertEquals(10, page2.getFeedItemIdArray().length);

        Reply<CnblogsNewsFeed> news = new Reply<>();
        // await rethrows the RetrofitError, so a failed call fails the test at once instead of
        // waiting for a value.
        RestClient.getInstance().getRecentNewsFeed(1, 5, news);
        assertEquals(5, news.await().getProperties().size());
        assertFalse(news.value.getProperties().get(0).getTitle().isEmpty());

        Reply<HomeBlogFeed> top = new Reply<>();
        RestClient.getInstance().getTopBlogsIn48Hours(8, top);
        // last starts at Integer.MAX_VALUE, so the first item only needs positive views. Each
        // later item may not exceed the one before it: 90, 90, 40 passes, but 40, 90 fails.
        int last = Integer.MAX_VALUE;
        for (BlogItem item : top.await().getProperties()) {
            assertTrue(item.getViews() > 0 && item.getViews() <= last);
            last = item.getViews();
        }
        assertEquals(8, top.value.getProperties().size());
    }

    @Test
    public void postBodyFetchedOnceIsReadFromCacheWhenNetworkIsDown() {
        // Takes the first id from a one-item page. Fetching its body must also mark the body URL
        // as cached.
        String id = RestClient.getInstance().getCnblogsHomeFeed(1, 1).getFeedItemIdArray()[0];
        String body = RestClient.getContentService().getBlogContent(id);
        assertTrue(body, body.contains("<"));
        assertTrue(CacheManager.isCached("http://wcf.open.cnblogs.com/blog/post/body/" + id));

        server.stop();
        Context context = RuntimeEnvironment.getApplication();
        // Same steps as NetworkMonitorTest.connect(-1): no active network, the system broadcast,
        // then an idle main looper so the receiver runs before the check.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkMonitor.getInstance().isConnected());
        // With the server stopped and no network, the identical body can only come from the cache.
        assertEquals(body, RestClient.getContentService().getBlogContent(id));
    }

    /** Keeps what Retrofit's callback gets. */
    static class Reply<T> implements Callback<T> {
        /**
         * Set by success; await returns it.
         */
        T value;
        /**
         * Set by failure; await throws it.
         */
        RetrofitError error;

        @Override
        public void success(T t, Response response) {
            value = t;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
        }

        /**
         * Returns the value once either field is set. RetrofitError is unchecked, so it passes
         * through the throws clause as is.
         */
        T await() throws InterruptedException {
            Wait.until(() -> value != null || error != null);
            if (error != null) throw error;
            return value;
        }
    }
}
