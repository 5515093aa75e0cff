/*
 * Starts two jobs in onCreate: the WebView loads the themed index page, and a BackgroundTask
 * fetches the body for postId. Whichever finishes second injects the body. The pageLoaded flag and
 * the content field tell each side whether the other has finished. The options menu opens
 * comments, sharing or collecting, each built from the intent's data link.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.symevo.cnblogs.BackgroundTask;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.theme.ThemeManager;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.symevo.cnblogs.util.WebViewUtils;
import com.symevo.cnblogs.widget.ImmersiveWebView;
import com.symevo.cnblogs.widget.ShareDialogFragment;

import retrofit.RetrofitError;

/**
 * The reader of a post (extra type 0) or a news item (type 1): the asset page index.html
 * (index-night.html at night) shows the title, the header and the body, which comes from the
 * content service (the cache when offline). Extras postId, blogapp, title, header; data = link.
 */
public class SimpleWebView extends BaseActivity {
    WebView webView;
    /**
     * Only 1 selects the news body. 0, and any other value, fetches blog content.
     */
    int type;
    String postId;
    String title;
    String header;
    /**
     * The body once loaded; the page gets it when both it and the body are there.
     */
    String content;
    /**
     * Set when the index page finishes, so a body that arrives later is injected at once.
     */
    boolean pageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        postId = getIntent().getStringExtra("postId");
        title = getIntent().getStringExtra("title");
        header = getIntent().getStringExtra("header");
        setupActionBar();
        webView = new ImmersiveWebView(this, null, android.R.attr.webViewStyle);
        setContentView(webView);
        WebViewUtils.applyWebSettings(webView.getSettings());
        // Images load on their own only when the network monitor allows it.
        webView.getSettings().setLoadsImagesAutomatically(NetworkMonitor.getInstance().shouldLoadImages());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Title and header go in as soon as the page is ready, because they need no fetch.
                WebViewUtils.setTitleHeader(view, title, header);
                pageLoaded = true;
                // The body may have arrived before the page did. If so it is injected now;
                // otherwise onPostExecute does it.
                if (content != null) {
                    WebViewUtils.setContentText(view, content);
                }
            }
        });
        webView.loadUrl(WebViewUtils.getIndexPageUrl(ThemeManager.getThemeMode(this)));
        new BackgroundTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // params[0] is the postId passed to executeTask below.
                    return type == 1 ? RestClient.getContentService().getNewsBody(params[0])
                            : RestClient.getContentService().getBlogContent(params[0]);
                } catch (RetrofitError e) {
                    // A Retrofit failure becomes null, which onPostExecute turns into the
                    // load-failed toast without touching content.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String body) {
                if (body == null) {
                    Toast.makeText(SimpleWebView.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                content = body;
                // If the page is still loading, onPageFinished picks up the stored content
                // instead, so the body is injected whichever order the two finish in.
                if (pageLoaded) {
                    WebViewUtils.setContentText(webView, body);
                }
            }
        }.executeTask(postId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reader_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String link = getIntent().getDataString();
        switch (item.getItemId()) {
            case R.id.action_comment:
                // CommentFragment reads type, postId, blogapp, title and url
                Bundle args = new Bundle(getIntent().getExtras());
                args.putString("url", link);
                CommentFragment fragment = new CommentFragment();
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "comment");
                return true;
            case R.id.action_share:
                // The share text is the title and the link separated by a space.
                ShareDialogFragment.Builder.from(this).setText(title + " " + link).show();
                return true;
            case R.id.action_collect:
                startActivity(new Intent(this, AddToCollecionActivity.class).putExtra("url", link).putExtra("title", title));
                return true;
        }
        // Any other item falls to the base class.
        return super.onOptionsItemSelected(item);
    }
}
