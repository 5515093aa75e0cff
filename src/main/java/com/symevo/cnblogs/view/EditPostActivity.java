/*
 * Markdown post editor with two tabs in a custom action-bar title. Tab 0 shows a source fragment
 * that holds the text, and tab 1 shows a WebView preview rendered from that text by markdown4j
 * into an HTML page template. The post button and the draft item of a drop menu read the source
 * fragment's text when it is current; otherwise they fall back to sourceText, the text last
 * rendered for preview. The popup menu is built on first open and then reused; it saves drafts to
 * shared preferences or opens the Markdown help. Posting requires a login, and the login prompt
 * either opens LoginActivity or closes the editor.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.symevo.cnblogs.LoginActivity;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.callback.DraftSource;
import com.symevo.cnblogs.callback.EditPostListener;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.widget.ConfirmDialog;
import net.symevo.support.util.Toaster;
import net.symevo.support.widget.FlatTabGroup;

import java.io.IOException;

public class EditPostActivity extends BaseActivity implements View.OnClickListener, EditPostListener, PostDialogHost.LoginPromptListener {
    /**
     * HTML page template with a single %s slot inside a markdown-body div; a viewport meta tag and
     * a linked stylesheet style the rendered markdown.
     */
    private static final String MARKDOWN_FORMAT = "<!DOCTYPE html>\n<html>\n\n<head>\n    <meta charset=\"UTF-8\">\n    <meta name=\"viewport\"\n          content=\"width=device-width, minimum-scale=0.5, initial-scale=1, maximum-scale=2.0, user-scalable=0\">\n    <link rel=\"stylesheet\" href=\"http://files.cnblogs.com/files/sampleuser/github-markdown.css\"/>\n</head>\n<body>\n<div class=\"markdown-body\">\n%s\n</div>\n</body>\n</html>";

    /**
     * sourceText is the last rendered text and htmlText is its page; renderMarkdown keeps the two
     * paired as cache key and value.
     */
    String sourceText, htmlText;
    PopupWindow dropMenu;
    /**
     * The fragment of the checked tab: the markdown source (PostDialogHost) or its preview.
     */
    Fragment currentFragment;
    /**
     * One processor is reused for every render during the activity's life.
     */
    org.markdown4j.Markdown4jProcessor parser = new org.markdown4j.Markdown4jProcessor();
    @Bind(R.id.tabs)
    FlatTabGroup mTabContainer;
    /**
     * Advanced once when the drop menu opens and once more when it is dismissed, so each open is
     * paired with one flip back.
     */
    @Bind(R.id.flipper)
    ViewFlipper mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar title is hidden and replaced by the custom view inflated below.
        final ActionBar bar = getDelegate().getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        setContentView(R.layout.edit_post_layout);
        final View customNav = View.inflate(this, R.layout.edit_title_layout, null);
        getDelegate().getSupportActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        // The bound views live in the custom title, so customNav is the root that the binder
        // searches.
        ButterKnife.bind(this, customNav);
        // The listener is attached before setSelection(0), so it is in place for the first tab
        // selection.
        mTabContainer.setOnTabCheckedListener(new TabCheckListener(this));
        mTabContainer.setSelection(0);
        // Clearing the Toolbar's content insets lets the custom title reach both edges of the bar.
        if (bar.getCustomView().getParent() instanceof Toolbar) {
            ((Toolbar) bar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Re-renders only when the text differs from the last rendered source; otherwise the cached
     * htmlText is returned. Null gives an empty page and clears sourceText.
     */
    final String renderMarkdown(String s) {
        if (s == null) {
            sourceText = null;
            htmlText = String.format(MARKDOWN_FORMAT, "");
        } else if (!s.equals(sourceText)) {
            sourceText = s;
            try {
                htmlText = String.format(MARKDOWN_FORMAT, parser.process(s));
            } catch (IOException e) {
                e.printStackTrace();
                htmlText = String.format(MARKDOWN_FORMAT, s);
            }
        }
        return htmlText;
    }

    public void onPostClick(View view) {
        // On the source tab the live text is read; on the preview tab sourceText holds the text
        // that preview was rendered from.
        final String content = currentFragment instanceof PostDialogHost ? ((DraftSource) currentFragment).getContent() : sourceText;
        // Text equal to the input hint counts as empty, so posting the placeholder is refused with
        // a toast.
        if (TextUtils.isEmpty(content) || getResources().getString(R.string.input_markdown_hint).equals(content)) {
            Toaster.makeText(this, "随便写点吧!", Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isLoggedIn(this)) {
            // This activity is the prompt listener: confirming opens LoginActivity, and cancelling
            // finishes the editor.
            AppUtils.showLoginDialog(this, this);
        } else {
            Intent intent = new Intent(this, PostConfirmActivity.class);
            // PostConfirmActivity receives the markdown under the "content" extra.
            intent.putExtra("content", content);
            startActivity(intent);
        }
    }

    final int flagFour = 4;
    final int flagTwo = 2;
    final int flagOne = 1;
    /**
     * flags starts at 3 (4 - 1), which sets the bits of flagOne and flagTwo but not flagFour;
     * resetFlags restores that value.
     */
    int flags = flagFour - flagOne;

    // True when all bits of the given flag are set in the activity's flags.
    static boolean hasFlag(EditPostActivity activity, int flag) {
        // Example: with flags 3, hasFlag(a, 2) computes 3 & 2 = 2 and is true, while hasFlag(a, 4)
        // computes 3 & 4 = 0 and is false.
        return (activity.flags & flag) == flag;
    }

    @Override
    public final void resetFlags() {
        flags = flagFour - flagOne;
    }

    public void onLeftMenuClick(View view) {
        // The popup and its items are built only on the first open and reused afterwards.
        if (dropMenu == null) {
            final LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            final DropMenuItem[] menuItems = new DropMenuItem[]{
                    new DropMenuItem("保存草稿", R.drawable.ic_drafts_white_36dp),
                    new DropMenuItem("Markdown帮助", R.drawable.ic_help_white_36dp),};
            for (int i = 0; i < menuItems.length; i++) {
                final DropMenuItem item = menuItems[i];
                final TextView menuItem = (TextView) getLayoutInflater().inflate(R.layout.drop_menu_item_layout, null);
                // Each item's array index becomes its tag, which onClick switches on, so this
                // array's order must match cases 0 and 1 there.
                menuItem.setTag(i);
                menuItem.setText(item.title);
                menuItem.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                menuItem.setOnClickListener(this);
                // Weight 1 on every item gives them equal shares of the row.
                layout.addView(menuItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            // Taps on the full-size layout that miss the items close the menu.
            layout.setOnClickListener(new MenuClickListener(this));
            dropMenu = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dropMenu.setAnimationStyle(R.style.DropDownAnimation);
            // A background drawable lets the outside-touchable popup be dismissed by touches
            // outside it; making it transparent leaves only the items visible.
            dropMenu.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            dropMenu.setOutsideTouchable(true);
            // The dismiss listener flips mMenu back, balancing the showNext below.
            dropMenu.setOnDismissListener(new MenuDismissListener(this));
        }
        dropMenu.showAsDropDown(getDelegate().getSupportActionBar().getCustomView());
        mMenu.showNext();
    }

    @Override
    public void onClick(final View v) {
        if (dropMenu != null) {
            dropMenu.dismiss();
        }
        // Only the drop menu items use this activity as their click listener, and each carries the
        // Integer tag set in onLeftMenuClick.
        switch ((int) v.getTag()) {
            case 0:
                final String content = currentFragment instanceof PostDialogHost ? ((DraftSource) currentFragment).getContent() : sourceText;
                if (TextUtils.isEmpty(content) || getResources().getString(R.string.input_markdown_hint).equals(content)) {
                    Toaster.makeText(this, "随便写点吧!", Toast.LENGTH_SHORT).show();
                } else {
                    // save draft
                    SharedPreferences preferences = getSharedPreferences("draft_post", MODE_PRIVATE);
                    // Every save overwrites the single "draft" entry, and apply writes it
                    // asynchronously.
                    preferences.edit().putString("draft", content).apply();
                }
                break;
            case 1:
                // The help action runs 200 ms later, posted on the title's menu toggle: the clicked
                // view has left the window with the dismissed menu, and would hold it back.
                mMenu.postDelayed(new DelayedPostRunnable(this), 200);
                break;
        }
    }

    public void onClose(View view) {
        if (dropMenu != null) {
            dropMenu.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first; only a further press leaves the editor.
        if (dropMenu != null && dropMenu.isShowing()) {
            dropMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onLoginPromptConfirm(ConfirmDialog dialog) {
        // The dialog is hidden before either action runs.
        dialog.setShowing(false);
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public final void onLoginPromptCancel(ConfirmDialog dialog) {
        dialog.setShowing(false);
        finish();
    }

    /**
     * Tab 0 shows the source fragment, kept for the next time; tab 1 a preview of its text.
     */
    static final class TabCheckListener implements FlatTabGroup.OnTabCheckedListener {
        final EditPostActivity activity;
        /**
         * One source fragment is kept per listener, so its text survives switching to the preview
         * and back.
         */
        final PostDialogHost source = new PostDialogHost();

        TabCheckListener(EditPostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTabChecked(FlatTabGroup group, int index) {
            Fragment fragment = source;
            if (index == 1) {
                // Each switch to tab 1 creates a new preview, but renderMarkdown parses again only
                // if the text changed since the last render.
                fragment = new PreviewFragment();
                Bundle args = new Bundle();
                args.putString("html", activity.renderMarkdown(source.getContent()));
                fragment.setArguments(args);
            }
            activity.currentFragment = fragment;
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }
    }

    /**
     * Shows the rendered page of its "html" argument.
     */
    public static final class PreviewFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView webView = new WebView(getActivity());
            webView.loadDataWithBaseURL(null, getArguments().getString("html"), "text/html", "UTF-8", null);
            return webView;
        }
    }

    /**
     * A tap beside the menu's items closes it.
     */
    static final class MenuClickListener implements View.OnClickListener {
        final EditPostActivity activity;

        MenuClickListener(EditPostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closing through dismiss also runs the dismiss listener, which flips mMenu back.
            activity.dropMenu.dismiss();
        }
    }

    /**
     * Flips the title's menu toggle back once the menu is gone.
     */
    static final class MenuDismissListener implements PopupWindow.OnDismissListener {
        final EditPostActivity activity;

        MenuDismissListener(EditPostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            // Together with the showNext in onLeftMenuClick, each open-and-close pair advances the
            // flipper twice.
            activity.mMenu.showNext();
        }
    }

    /**
     * Opens the Markdown help.
     */
    static final class DelayedPostRunnable implements Runnable {
        final EditPostActivity activity;

        DelayedPostRunnable(EditPostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the main thread through mMenu's handler, after the 200 ms delay set in
            // onClick.
            activity.startActivity(new Intent(activity, MarkdownUsageActivity.class));
        }
    }

    /**
     * Title and top icon of one drop menu entry.
     */
    private static final class DropMenuItem {
        CharSequence title;
        int iconRes;

        public DropMenuItem(CharSequence title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }
}
