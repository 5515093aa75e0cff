/*
 * Types a key into SearchActivity's search field, fires the search IME action, and checks the
 * SearchUserFragment results from the CnblogsStubServer. A partial key yields one matching
 * blogger. A key with no match empties the adapter and shows the empty view's status text set to
 * the no-user string.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.pojo.BloggerItem;
import com.symevo.cnblogs.stub.CnblogsStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void aKeyListsTheMatchingBloggersAndNoMatchShowsNoUser() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            final SearchUserFragment fragment = (SearchUserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
            EditText field = (EditText) activity.findViewById(R.id.edt_search);
            field.setText("ali");
            // onEditorAction with IME_ACTION_SEARCH takes the same path as the keyboard's search
            // key.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Wait.until(() -> fragment.adapter.getCount() == 1);
            assertEquals("alice", ((BloggerItem) fragment.adapter.getItem(0)).getBlogapp());

            field.setText("nobody");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            final TextView status = (TextView) fragment.emptyView.findViewById(R.id.status_text);
            // The empty case waits on the count, the visibility and the text together, since the
            // status view exists before the second search finishes.
            Wait.until(() -> fragment.adapter.getCount() == 0 && status.getVisibility() == View.VISIBLE
                    && activity.getString(R.string.no_user_searched).equals(status.getText().toString()));
        } finally {
            server.stop();
        }
    }
}
