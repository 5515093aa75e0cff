package com.symevo.cnblogs.widget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.view.SimpleWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveWebViewTest {

    @Test
    public void theReaderHidesTheBarsWhileScrollingAndATapTogglesThem() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebView.class)
                    .putExtra("postId", "4512327").putExtra("title", "t").putExtra("header", "h");
            SimpleWebView reader = Robolectric.buildActivity(SimpleWebView.class, intent).setup().get();
            View webView = ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
            int hidden = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;

            webView.scrollTo(0, 200);
            assertEquals(hidden, webView.getSystemUiVisibility() & hidden);
            webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(0, webView.getSystemUiVisibility() & hidden);
            webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(hidden, webView.getSystemUiVisibility() & hidden);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aViewMadeInCodeAlsoHidesTheBarsOnATap() {
        View webView = new ImmersiveWebView(RuntimeEnvironment.getApplication());
        int hidden = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(hidden, webView.getSystemUiVisibility() & hidden);
    }
}
