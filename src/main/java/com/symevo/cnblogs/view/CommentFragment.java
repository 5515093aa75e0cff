/*
 * Shows the comment thread for one blog post or news item in a WebView dialog and lets the
 * signed-in user post a new comment. onCreate reads the post id, blog name, content type, title
 * and URL from the arguments. onCreateView sets up the WebView, loads a local HTML page and
 * exposes those values to the page's script through a bridge named "android". The post button
 * starts a background task picked by the type, and a successful post reloads the page so the new
 * comment shows up. Any task still running is cancelled when the view is destroyed.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.symevo.cnblogs.BackgroundTask;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.theme.ThemeManager;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.Logger;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.symevo.cnblogs.util.WebViewUtils;
import com.symevo.cnblogs.widget.ThemedDialogFragment;

import org.json.JSONObject;

public class CommentFragment extends ThemedDialogFragment {
    WebView webView;
    /**
     * Holds at most one post in flight: a new post starts only when this is null or FINISHED.
     */
    BackgroundTask<String, Void, String> commentTask;
    String blogapp;
    String postId;
    /**
     * 0 selects blog endpoints and the blog base URL. 1 selects the news ones. With any other
     * value the post button does nothing after its checks, and loadComments uses the news base
     * URL.
     */
    int type;
    String title;
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle. A missing key leaves the field null, or 0 for type.
        this.postId = getArguments().getString("postId");
        this.blogapp = getArguments().getString("blogapp");
        this.type = getArguments().getInt("type");
        this.title = getArguments().getString("title");
        this.url = getArguments().getString("url");
    }

    EditText contentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_layout, container);
        webView = (WebView) view.findViewById(R.id.webView);
        // A transparent background lets the dialog's own background show behind the page.
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        WebViewUtils.applyWebSettings(webView.getSettings());
        // Images load automatically only when NetworkMonitor allows it.
        webView.getSettings().setLoadsImagesAutomatically(NetworkMonitor.getInstance().shouldLoadImages());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Registered before loadComments, so the interface already exists when the page's script
        // first runs.
        webView.addJavascriptInterface(new CommentJsBridge(), "android");
        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        loadComments();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading indicator once the page has loaded.
                WebViewUtils.hideLoading(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(view.getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                Logger.warn(getString(R.string.request_failed, errorCode, description, failingUrl));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the download link is opened outside of the comment page
                if (url.equalsIgnoreCase("http://link.example/download")) {
                    // Hands the file URL to whatever app handles ACTION_VIEW. Returning true keeps
                    // the WebView from loading the link itself, while every other URL falls
                    // through to the default handling.
                    Uri uri = Uri.parse("http://files.example/downloads/app.apk");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        contentEdit = (EditText) view.findViewById(R.id.edt_content);
        view.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means the user is not logged in and a login dialog is now showing,
                // so nothing is posted.
                if (AppUtils.showLoginDialogIfNeeded(getActivity())) {
                    return;
                }
                // Whitespace-only text is rejected with a prompt toast before anything is sent.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppUtils.hideKeyboard(getActivity(), v);
                if (commentTask == null || AsyncTask.Status.FINISHED.equals(commentTask.getStatus())) {
                    if (type == 0) {
                        commentTask = new BackgroundTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                return sendBlogComment(params);
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                showPostResult(s);
                            }

                            protected String sendBlogComment(String[] params) {
                                return AuthService.postBlogComment(params[0], params[1], params[2]);
                            }

                            protected void showPostResult(String result) {
                                // Skips the toasts and the reload while the fragment is being
                                // removed.
                                if (isRemoving()) {
                                    return;
                                }
                                try {
                                    // A null or non-JSON reply throws here and shows the failure
                                    // toast. A reply without IsSuccess reads as false and shows it
                                    // too.
                                    JSONObject jsonObject = new JSONObject(result);
                                    boolean success = jsonObject.optBoolean("IsSuccess");
                                    if (success) {
                                        Toast.makeText(getActivity(), R.string.comment_success, Toast.LENGTH_SHORT).show();
                                        loadComments();
                                    } else {
                                        Toast.makeText(getActivity(), R.string.comment_failed, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), R.string.comment_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        // The text is trimmed and a signature is appended. Arguments go in the
                        // order blogapp, postId, content, as sendBlogComment reads them.
                        String content = AppUtils.appendSignatureHtml(getActivity(), contentEdit.getText().toString().trim());
                        commentTask.executeTask(blogapp, postId, content);
                    } else if (type == 1) {
                        commentTask = new BackgroundTask<String, Void, String>() {
                            // Remembers the submitted text so showPostResult can check that the
                            // reply echoes it.
                            String content;

                            @Override
                            protected String doInBackground(String... params) {
                                return sendNewsComment(params);
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                showPostResult(s);
                            }

                            protected String sendNewsComment(String... params) {
                                content = params[1];
                                return AuthService.postNewsComment(params[0], params[1], params[2]);
                            }

                            protected void showPostResult(String result) {
                                // The news endpoint's reply is not parsed. A post counts as
                                // successful only when the reply contains the submitted text, and
                                // a null or empty reply counts as a failure.
                                if (TextUtils.isEmpty(result) || !result.contains(content)) {
                                    Toast.makeText(getActivity(), R.string.comment_failed, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.comment_success, Toast.LENGTH_SHORT).show();
                                    loadComments();
                                }
                            }
                        };
                        // Each quote in the link is preceded by a backslash. For url "u" and title
                        // "T" this gives <a href=\"u\">T</a>.
                        String title = "<a href=\\\"" + url + "\\\">" + CommentFragment.this.title + "</a>";
                        String content = AppUtils.appendSignatureHtml(getActivity(), contentEdit.getText().toString().trim());
                        // The argument order differs from the blog post: postId, content, then the
                        // title link.
                        commentTask.executeTask(postId, content, title);
                    }
                } else {
                    // Shown when the previous post has not finished yet.
                    Toast.makeText(getActivity(), "评论发表中，请耐心等待", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Loads the bundled comments.html page. If reading the asset fails, a toast is shown and the
     * WebView is left as it was.
     */
    private void loadComments() {
        try {
            // The base URL gives the page its origin, so relative requests resolve against the
            // blog site when type is 0 and against the news site otherwise.
            String url = type == 0 ? "http://www.cnblogs.com" : "http://news.cnblogs.com";
            String content = AppUtils.readAssetFile(getActivity(), "comments.html");
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task belongs to the view being destroyed. A post that succeeded later would
        // otherwise call loadComments on a WebView that is gone.
        if (commentTask != null) {
            commentTask.cancel(true);
        }
    }


    class CommentJsBridge {
        @JavascriptInterface
        public int getTheme() {
            return ThemeManager.getThemeMode(getActivity());
        }

        @JavascriptInterface
        public void onError(int type, String error) {
            // The type and error text are ignored, so every failure shows the same toast.
            Toast.makeText(getActivity(), R.string.failed_to_get_comments, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void onResult(int type, String result) {
            // Only logs the result, with the first argument labelled as the page.
            Logger.debug("comments result, page=" + type + "\n,result=" + result);
        }

        @JavascriptInterface
        public String getBlogapp() {
            return blogapp;
        }

        @JavascriptInterface
        public String getPostId() {
            return postId;
        }

        @JavascriptInterface
        public int getContentType() {
            return type;
        }
    }
}
