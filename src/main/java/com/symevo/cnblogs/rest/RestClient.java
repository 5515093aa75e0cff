/*
 * Holds the app's HTTP machinery: one lazily built Apache client for form posts and scraped pages,
 * plus Retrofit services whose adapters share a cookie interceptor, an Atom converter and a
 * caching client. Both paths read authCookie and serverId through getCookies on every request, so
 * setting those fields affects all later calls. CachingClient stores XML replies to GETs and hands
 * them back when there is no network or the call throws, and AtomConverter then turns either kind
 * of reply into a string or a feed.
 */
package com.symevo.cnblogs.rest;

import android.text.TextUtils;

import com.symevo.cnblogs.cache.CacheManager;
import com.symevo.cnblogs.pojo.CnblogsNewsFeed;
import com.symevo.cnblogs.pojo.HomeBlogFeed;
import com.symevo.cnblogs.pojo.UserBlogFeed;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.NetworkMonitor;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * The app's one HTTP client. Retrofit services run on UrlConnectionClient and the Apache client on
 * a ProxySelector route planner, so both follow the JVM's proxy settings. The login cookies,
 * authCookie and serverId, go with every request.
 */
public class RestClient {
    /**
     * Created first, before the adapters below. The interceptor only dereferences it when a
     * request runs, not while the adapters are built.
     */
    private static final RestClient instance = new RestClient();
    /**
     * Sent as the .DottextCookie value; null or empty leaves that cookie out.
     */
    public String authCookie;
    /**
     * Sent as the SERVERID value; null or empty leaves that cookie out.
     */
    public String serverId;

    /**
     * Built on first use in getClient, under the class lock.
     */
    private static DefaultHttpClient client;
    /**
     * UserService, ContentService and FeedService reach more than one host, so each path starts with
     * its host and their endpoint is only the scheme: "http://" + "/wcf.open.cnblogs.com/..." gives
     * http://wcf.open.cnblogs.com/... (Retrofit drops the endpoint's last '/'). HomeService's paths
     * are on home.cnblogs.com.
     */
    private static final RestAdapter hostPathAdapter = createAdapter("http://");
    /**
     * Built once when the class loads and reused for every call; each service shares
     * hostPathAdapter's CachingClient.
     */
    private static final UserService userService = hostPathAdapter.create(UserService.class);
    private static final ContentService contentService = hostPathAdapter.create(ContentService.class);
    private static final FeedService feedService = hostPathAdapter.create(FeedService.class);
    /**
     * A separate adapter with its own CachingClient and converter, but the same cookie header.
     */
    private static final HomeService homeService = createAdapter("http://home.cnblogs.com").create(HomeService.class);

    public static RestClient getInstance() {
        return instance;
    }

    /**
     * Shared by AuthService and HttpHelper; login fills its cookie store.
     */
    public static synchronized DefaultHttpClient getClient() {
        if (client == null) {
            // Only plain http on port 80 is registered with this client.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            BasicHttpParams params = new BasicHttpParams();
            // The thread-safe connection manager lets callers on several threads share this one
            // client.
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
            // The route planner asks the default ProxySelector for each request, so later proxy
            // changes take effect without a rebuild.
            client.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
        }
        return client;
    }

    public static UserService getUserService() {
        return userService;
    }

    public static ContentService getContentService() {
        return contentService;
    }

    public static FeedService getFeedService() {
        return feedService;
    }

    public static HomeService getHomeService() {
        return homeService;
    }

    /**
     * Instance shortcuts that pass straight through to the shared FeedService.
     */
    public HomeBlogFeed getCnblogsHomeFeed(int pageIndex, int pageSize) {
        return feedService.getCnblogsHomeFeed(pageIndex, pageSize);
    }

    public void getCnblogsHomeFeed(int pageIndex, int pageSize, Callback<HomeBlogFeed> callback) {
        feedService.getCnblogsHomeFeed(pageIndex, pageSize, callback);
    }

    public void getTopBlogsIn48Hours(int count, Callback<HomeBlogFeed> callback) {
        feedService.getTopBlogsIn48Hours(count, callback);
    }

    public void getRecentNewsFeed(int pageIndex, int pageSize, Callback<CnblogsNewsFeed> callback) {
        feedService.getRecentNewsFeed(pageIndex, pageSize, callback);
    }

    public UserBlogFeed getUserBlogFeed(String blogapp, int pageIndex, int pageSize) {
        return feedService.getUserBlogFeed(blogapp, pageIndex, pageSize);
    }

    public void getUserBlogFeed(String blogapp, int pageIndex, int pageSize, Callback<UserBlogFeed> callback) {
        feedService.getUserBlogFeed(blogapp, pageIndex, pageSize, callback);
    }

    /**
     * The Cookie header value; "" when not signed in.
     */
    String getCookies() {
        // Example: authCookie "abc" and serverId "s1" give ".DottextCookie=abc; SERVERID=s1". With
        // only authCookie set, the result keeps a trailing "; ".
        StringBuilder cookies = new StringBuilder();
        if (!TextUtils.isEmpty(authCookie)) {
            cookies.append(".DottextCookie=").append(authCookie).append("; ");
        }
        if (!TextUtils.isEmpty(serverId)) {
            cookies.append("SERVERID=").append(serverId);
        }
        return cookies.toString();
    }

    /**
     * Every adapter gets a new CachingClient and AtomConverter, so adapters share state only
     * through CacheManager and the cookie fields.
     */
    private static RestAdapter createAdapter(String endpoint) {
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new CachingClient())
                .setConverter(new AtomConverter())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read at request time, not at build time, so a sign-in made after the
                        // adapters exist still reaches these services.
                        String cookies = instance.getCookies();
                        if (cookies.length() > 0) {
                            request.addHeader("Cookie", cookies);
                        }
                    }
                })
                .build();
    }

    /**
     * Keeps every XML reply to a GET in CacheManager under its URL, and answers from there when
     * NetworkMonitor reports no network or the request fails.
     */
    static class CachingClient extends UrlConnectionClient {
        @Override
        public Response execute(Request request) throws IOException {
            String url = request.getUrl();
            boolean get = "GET".equals(request.getMethod());
            // Offline GETs try the cache before the network. On a cache miss they still attempt
            // the network and may fail there.
            Response cached = get && !NetworkMonitor.getInstance().isConnected() ? fromCache(url) : null;
            if (cached != null) {
                return cached;
            }
            Response response;
            try {
                response = super.execute(request);
            } catch (IOException e) {
                // A GET that throws falls back to the cache. A non-GET, or a GET with nothing
                // cached, rethrows the original IOException.
                cached = get ? fromCache(url) : null;
                if (cached == null) {
                    throw e;
                }
                return cached;
            }
            TypedInput body = response.getBody();
            // Only 200 XML replies to GETs are cached. A 404, an HTML page or a JSON reply goes
            // back untouched.
            if (!get || response.getStatus() != 200 || body == null || body.mimeType() == null || !body.mimeType().contains("xml")) {
                return response;
            }
            // The body stream can be read only once, so it is taken into memory as UTF-8 text. The
            // same bytes are then saved and also returned.
            byte[] bytes = AppUtils.readStream(body.in(), "UTF-8").getBytes(StandardCharsets.UTF_8);
            CacheManager.saveTemp(url, new ByteArrayInputStream(bytes), null);
            // Rebuilt around the buffered bytes, keeping the original reason, headers and content
            // type.
            return new Response(url, 200, response.getReason(), response.getHeaders(), new TypedByteArray(body.mimeType(), bytes));
        }

        /**
         * null when the cache holds nothing for the URL.
         */
        private static Response fromCache(String url) {
            // Null or empty cache text counts as a miss, so execute goes on to the network or
            // rethrows.
            String cached = CacheManager.readCache(url);
            // Served with an XML content type, so AtomConverter parses cached text the same way as
            // a live XML reply.
            return TextUtils.isEmpty(cached) ? null : new Response(url, 200, "OK", Collections.<Header>emptyList(),
                    new TypedByteArray("application/xml; charset=utf-8", cached.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
