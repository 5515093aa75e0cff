package com.symevo.cnblogs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView which hides the status bar and dims the system bars while scrolling.
 */
public class ImmersiveWebView extends WebView {

    /**
     * Flags from the previous callback, used to tell which bits just changed.
     */
    int lastUiVisibility;
    int navFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public ImmersiveWebView(Context context) {
        super(context);
        setupSystemUiListeners();
    }

    public ImmersiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSystemUiListeners();
    }

    public ImmersiveWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupSystemUiListeners();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImmersiveWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        setupSystemUiListeners();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupSystemUiListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // XOR keeps only the changed bits, e.g. 1 ^ 0 = 1 when low profile was just
                    // cleared.
                    int diff = lastUiVisibility ^ visibility;
                    lastUiVisibility = visibility;
                    // If the low profile flag has just been cleared, show the bars again.
                    if ((diff & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0
                            && (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                        setNavVisibility(true);
                    }
                }
            });
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each tap toggles: bars in low profile are shown, visible bars are hidden.
                    // Returning false lets WebView still handle the touch.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        setNavVisibility((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Every window visibility change shows the bars and schedules a hide after 2000 ms.
        super.onWindowVisibilityChanged(visibility);
        // Show the bars for now.
        setNavVisibility(true);

        //post a delayed task to hide them to the view queue.
        getHandler().postDelayed(hideNavRunnable, 2000);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Called on every scroll step, so the bars stay hidden while scrolling.
        super.onScrollChanged(l, t, oldl, oldt);
        // hide the bars while scrolling
        setNavVisibility(false);
    }

    Runnable hideNavRunnable = new Runnable() {
        @Override
        public void run() {
            setNavVisibility(false);
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void setNavVisibility(boolean visible) {
        // The base flags are always kept; hiding adds low profile and fullscreen on top.
        int newVis = navFlags;
        if (!visible) {
            newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // True when the requested flags equal the current ones.
        final boolean alreadySet = newVis == getSystemUiVisibility();
        if (alreadySet || visible) {
            // Unschedule any pending event to hide the bars if the flags are
            // already set, or if we are making the UI visible.
            Handler h = getHandler();
            // getHandler() returns null while the view is detached.
            if (h != null) {
                h.removeCallbacks(hideNavRunnable);
            }
        }
        // Set the new desired visibility.
        setSystemUiVisibility(newVis);
    }

}
