/*
 * Helpers for the app's asset-based WebView pages: choose the day or night index page, apply fixed
 * WebView settings, and push text into the loaded page by running javascript: URLs that call
 * functions the page defines. Text is escaped before it is spliced into a single-quoted script
 * literal.
 */
package com.symevo.cnblogs.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.symevo.cnblogs.theme.ThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class WebViewUtils {

    public static final String ASSET_BASE_URL = "file:///android_asset/";
    public static final String LOADING_PAGE_URL = ASSET_BASE_URL + "loading.html";
    public static final String INDEX_PAGE_URL = ASSET_BASE_URL + "index.html";
    public static final String MIME_TYPE_HTML = "text/html";

    /**
     * $text, $title and $header are plain markers swapped in by String.replace, not template
     * syntax. The content is set at once, and the loading overlay is cleared one second later
     * through setTimeout.
     */
    public static final String SET_CONTENT_SCRIPT = "javascript:(function(){window.setTimeout(function(){setLoadingOpacity(0)}, 1000);$('#content').text('$text')})();";
    public static final String SET_TITLE_SCRIPT = "javascript:setTitleHeader('$title','$header');";
    public static final String HIDE_LOADING_SCRIPT = "javascript:setLoadingOpacity(0);";

    public static String getLoadingPageUrl(){
        return LOADING_PAGE_URL;
    }

    public static String getIndexPageUrl(int mode) {
        // Any mode other than NIGHT_MODE, including unknown values, gets the day page.
        return mode == ThemeManager.ThemeMode.NIGHT_MODE ? (ASSET_BASE_URL + "index-night.html") : INDEX_PAGE_URL;
    }

    public static void applyWebSettings(WebSettings settings) {
        settings.setDefaultTextEncodingName("UTF-8");

        // Every load goes to the network or assets rather than the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
    }

    public static void setTitleHeader(WebView webView, String title, String header) {
        String script = SET_TITLE_SCRIPT.replace("$title", escapeJsString(title)).replace("$header", escapeJsString(header));
        webView.loadUrl(script);
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean plainAscii = c < 128 && (Character.isLetterOrDigit(c) || c == ' ');
            boolean plainWide = c >= 128 && c != 0x2028 && c != 0x2029;
            if (plainAscii || plainWide) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public static void setContentText(WebView webView, String content) {
        // jQuery's text() shows the decoded string as literal text rather than parsing it as HTML.
        String script = SET_CONTENT_SCRIPT.replace("$text", escapeJsString(content));
        webView.loadUrl(script);
    }

    public static void hideLoading(WebView webView){
        webView.loadUrl(HIDE_LOADING_SCRIPT);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then closes the given stream, so the
     * caller cannot reuse it afterwards.
     */
    public static byte[] readStreamBytes(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int bytesRead = -1;
        byte[] buffer = new byte[4096];
        while ((bytesRead = is.read(buffer)) != -1) {
            bos.write(buffer, 0, bytesRead);
        }
        bos.close();
        is.close();
        return bos.toByteArray();
    }
}
