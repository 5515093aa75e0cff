/*
 * Checks that LoadMoreFooter's two states are exclusive. showLoading hides the load-more label and
 * shows the loading row, and showLoadMore does the reverse, hiding the other view as GONE rather
 * than INVISIBLE.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.symevo.cnblogs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreFooterTest {

    @Test
    public void loadingHidesTheLabelAndLoadMoreBringsItBack() {
        // Built straight from the application context; no activity or server is needed.
        LoadMoreFooter footer = new LoadMoreFooter(RuntimeEnvironment.getApplication());
        View label = footer.getView().findViewById(R.id.tv_load_more);
        View loading = footer.getView().findViewById(R.id.ll_loading);
        footer.showLoading();
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        footer.showLoadMore();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
    }
}
