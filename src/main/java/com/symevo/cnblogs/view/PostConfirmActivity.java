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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.account.BlogAccount;

import net.symevo.support.widget.TagFlowLayout;

/**
 * Confirms the post's title, categories and tags before sending. This class is the click listener
 * for the category view and its indicator, for the chooser's OK button and for the chooser's
 * checkboxes.
 */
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
    CharSequence[] categoryNames;
    /**
     * Runs parallel to categoryNames: entry i says whether categoryNames[i] is chosen. The
     * multi-choice dialog edits this array in place, so both arrays must stay the same length.
     */
    boolean[] selectedCategories;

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
        // Only the first account of this type is used. With no account, or with an empty name or
        // password, categories are never loaded and the chooser never opens.
        Account[] accounts = manager.getAccountsByType("com.symevo.cnblogs");
        if (accounts != null && accounts.length > 0) {
            String userName = accounts[0].name;
            String passwd = manager.getPassword(accounts[0]);
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passwd)) {
                blogAccount = BlogAccount.create(userName, passwd);
                android.support.v4.d.a_2.a(new CategoryLoadTask(this), new Void[0]);
            }
        }
        mMoreIndicatorVBtn.setOnClickListener(this);
        mCategoryView.setInputable(false);
        mCategoryView.setOnClickListener(this);
        DraftPostClickListener draftPostClickListener = new DraftPostClickListener(this);
        mDraftBtn.setOnClickListener(draftPostClickListener);//保存到草稿
        mPostBtn.setOnClickListener(draftPostClickListener);//直接发布
    }


    @Override
    public void onClick(View v) {
        // Until categories have loaded (null or empty), taps on the category view or the indicator
        // do nothing.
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
        // Clears every tag and leaves the input view as the only child. After one pass the child
        // count is 1, so the loop body runs at most once.
        while (categoryView.getChildCount() > 1) {
            categoryView.removeAllViews();
            categoryView.addView(categoryView.inputView);
        }

        // Rebuilds the tags from the current selection, in category order, with one tag per
        // checked entry.
        for (int i = 0; i < selectedCategories.length; i++) {
            if (selectedCategories[i]) {
                mCategoryView.setTagArray(categoryNames[i]);
            }
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is an index into categoryNames, so selectedCategories must have at least that many
        // entries.
        selectedCategories[which] = isChecked;
    }
}
