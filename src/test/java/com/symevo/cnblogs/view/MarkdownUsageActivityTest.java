/*
 * Starts MarkdownUsageActivity and checks its two tabs. The source tab shows markdownText in a
 * text view, while a hidden web view has already loaded the demo.html asset. The second tab swaps
 * which of the two is visible, and the home button in the action bar finishes the activity.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.symevo.cnblogs.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkdownUsageActivityTest {

    @Test
    public void sourceTabShowsTheTextAndPreviewTabTheDemoPage() throws Exception {
        MarkdownUsageActivity activity = Robolectric.buildActivity(MarkdownUsageActivity.class).setup().get();
        assertEquals(activity.markdownText, activity.mTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.mTextView.getVisibility());
        assertEquals(View.GONE, activity.mWebView.getVisibility());
        // The preview page is already loaded during setup, before its tab is chosen.
        assertEquals("file:///android_asset/demo.html", shadowOf(activity.mWebView).getLastLoadedUrl());
        // Reads the asset directly to confirm that it holds block quote markup.
        assertTrue(AppUtils.readAssetFile(activity, "demo.html").contains("<blockquote>"));

        activity.tabGroup.getChildAt(1).performClick();
        assertEquals(View.GONE, activity.mTextView.getVisibility());
        assertEquals(View.VISIBLE, activity.mWebView.getVisibility());

        // Home is looked up inside the action bar's custom view, not as the standard navigation
        // button.
        activity.getSupportActionBar().getCustomView().findViewById(android.R.id.home).performClick();
        assertTrue(activity.isFinishing());
    }
}
