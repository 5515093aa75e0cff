/*
 * Registers itself as the search field's editor-action listener. On the search action it hides the
 * keyboard and posts a SearchUserEvent with the trimmed text on the default EventBus, leaving the
 * search itself to whichever subscriber receives it.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.pojo.SearchUserEvent;
import com.symevo.cnblogs.util.AppUtils;

/**
 * Blogger search: the field's search action posts its key to SearchUserFragment below it.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        setupActionBar();
        ((TextView) findViewById(R.id.edt_search)).setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other IME action returns false, so the field keeps its default behaviour.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
        AppUtils.hideKeyboard(this, v);
        // Surrounding spaces never reach the subscriber, and an all-blank field posts an empty
        // key.
        de.greenrobot.event.EventBus.getDefault().post(new SearchUserEvent(v.getText().toString().trim()));
        return true;
    }
}
