/*
 * Last step of writing a post: it takes the body passed in the intent, lets the user set a title,
 * pick categories and add tags, and then publishes the post or saves it as a draft. onCreate uses
 * the first account of the app's account type and, when it has a name and password, starts
 * CategoryLoadTask, which fills categoryNames and a matching all-false selectedCategories array.
 * The category view and the indicator open a multi-choice dialog over those two arrays; each check
 * writes into selectedCategories, and OK redraws the chosen tags. DraftPostClickListener reads the
 * same arrays and the tag view to build the request, which runs on a background task.
 */
package com.symevo.cnblogs.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.symevo.cnblogs.BackgroundTask;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.account.BlogAccount;

import net.symevo.support.util.Toaster;
import net.symevo.support.widget.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PostConfirmActivity extends BaseActivity implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener, View.OnClickListener {

    @Bind(R.id.edt_title)
    EditText mTitleView;
    @Bind(R.id.view_category)
    TagFlowLayout mCategoryView;
    @Bind(R.id.iv_more_indicator)
    ImageView mMoreIndicatorVBtn;
    @Bind(R.id.view_tags)
    TagFlowLayout mTagView;
    @Bind(R.id.btn_send_post)
    Button mPostBtn;
    @Bind(R.id.btn_send_draft)
    Button mDraftBtn;

    // 博客数据
    BlogAccount blogAccount;
    /**
     * Category titles from the server and, at the same index, whether each is checked. Both stay
     * null until CategoryLoadTask succeeds and are always set together with the same length.
     */
    CharSequence[] categoryNames;
    boolean[] selectedCategories;

    /**
     * Post body handed in by the starting intent under "content" and sent unchanged by
     * DraftPostClickListener.
     */
    String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.post_confirm_layout);
        ButterKnife.bind(this);
        content = getIntent().getStringExtra("content");
        // 加载博客园分类
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.symevo.cnblogs");
        // Only the first account is used. With no account, or with an empty name or password,
        // blogAccount stays null and no categories load, so the chooser dialog never opens.
        if (accounts != null && accounts.length > 0) {
            String userName = accounts[0].name;
            String passwd = manager.getPassword(accounts[0]);
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passwd)) {
                blogAccount = BlogAccount.create(userName, passwd);
                new CategoryLoadTask(this).executeTask();
            }
        }
        mMoreIndicatorVBtn.setOnClickListener(this);
        // The category view only displays chosen categories, so typing is turned off and taps go
        // to onClick(View) to open the chooser.
        mCategoryView.setInputable(false);
        mCategoryView.setOnClickListener(this);
        // One listener serves both buttons and tells them apart by view id.
        DraftPostClickListener draftPostClickListener = new DraftPostClickListener(this);
        mDraftBtn.setOnClickListener(draftPostClickListener);//保存到草稿
        mPostBtn.setOnClickListener(draftPostClickListener);//直接发布
    }


    @Override
    public void onClick(View v) {
        // Does nothing until categories have loaded. Passing selectedCategories makes the dialog
        // start with the current checks and write changes back through the multi-choice callback.
        if (categoryNames != null && categoryNames.length > 0) {
            new AlertDialog.Builder(v.getContext())
                    .setTitle(R.string.category_chooser_title)
                    .setMultiChoiceItems(categoryNames, selectedCategories, this)
                    .setPositiveButton(R.string.ok, this).show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // redraw child views
        final TagFlowLayout categoryView = mCategoryView;
        // Removes every tag but keeps the input view: removeAllViews also removes the input view,
        // so it is added back. Example: 3 tags plus the input make 4 children, which become 0 and
        // then 1, so the loop ends after one pass.
        while (categoryView.getChildCount() > 1) {
            categoryView.removeAllViews();
            categoryView.addView(categoryView.inputView);
        }

        // Adds one tag per checked flag, in list order; for example, flags {true,false,true} show
        // categories 0 and 2.
        for (int i = 0; i < selectedCategories.length; i++) {
            if (selectedCategories[i]) {
                mCategoryView.setTagArray(categoryNames[i]);
            }
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Keeps the flags in step with each check as it happens. If the dialog is dismissed
        // without OK, the array still holds the choices but the tags are not redrawn.
        selectedCategories[which] = isChecked;
    }

    /**
     * Loads the blog's categories, none chosen yet; a failure shows the server's message.
     */
    static final class CategoryLoadTask extends BackgroundTask<Void, Void, List<String>> {
        final PostConfirmActivity activity;
        /**
         * Set on the worker thread when the request throws, and read in onPostExecute.
         */
        String error;

        CategoryLoadTask(PostConfirmActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                return activity.blogAccount.getCategories();
            } catch (IOException e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> titles) {
            // A null list means getCategories threw; error holds that exception's message.
            if (titles == null) {
                Toaster.makeText(activity, error, Toast.LENGTH_SHORT).show();
            } else {
                activity.categoryNames = titles.toArray(new CharSequence[titles.size()]);
                // A fresh all-false array, so a reload drops earlier choices.
                activity.selectedCategories = new boolean[titles.size()];
            }
        }
    }

    /**
     * Sends the post with its title, chosen categories, tags and content: the post button
     * publishes it, the draft button saves it as a draft. Success closes the screen.
     */
    static final class DraftPostClickListener implements View.OnClickListener {
        final PostConfirmActivity activity;

        DraftPostClickListener(PostConfirmActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Any other view, here the draft button, saves the post without publishing it.
            final boolean publish = v.getId() == R.id.btn_send_post;
            final String title = activity.mTitleView.getText().toString();
            final List<String> categories = new ArrayList<String>();
            // The null check is in the loop condition. If categories never loaded, the list stays
            // empty and the post is sent with no categories.
            for (int i = 0; activity.selectedCategories != null && i < activity.selectedCategories.length; i++) {
                if (activity.selectedCategories[i]) {
                    categories.add(activity.categoryNames[i].toString());
                }
            }
            final StringBuilder tags = new StringBuilder();
            // Skips the input view, so only finished tags are joined, with commas only between
            // them; for example, tags "java" and "android" give "java,android".
            for (int i = 0; i < activity.mTagView.getChildCount(); i++) {
                View tag = activity.mTagView.getChildAt(i);
                if (tag != activity.mTagView.inputView && tag instanceof TextView) {
                    tags.append(tags.length() > 0 ? "," : "").append(((TextView) tag).getText());
                }
            }
            // Title, categories and tags are read on the UI thread above and captured as finals,
            // so the worker thread never reads views.
            new BackgroundTask<Void, Void, String>() {
                String error;

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        return activity.blogAccount.newPost(title, activity.content, categories, tags.toString(), publish);
                    } catch (IOException e) {
                        error = e.getMessage();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String postId) {
                    // A null id means newPost threw. The toast shows that exception's message and
                    // the screen stays open.
                    if (postId == null) {
                        Toaster.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toaster.makeText(activity, activity.getString(publish ? R.string.post_published : R.string.draft_saved), Toast.LENGTH_SHORT).show();
                        // The screen closes only after a successful send.
                        activity.finish();
                    }
                }
            }.executeTask();
        }
    }
}
