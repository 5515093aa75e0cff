/*
 * Looks up each of the six views a PostConfirmActivity needs by its id inside the given source and
 * stores them in the activity's fields; unbind clears those fields again. bind must run after the
 * layout is set, because a required view that cannot be found makes the finder fail. The quoted
 * field names only appear in the finder's messages.
 */
package com.symevo.cnblogs.view;

import android.view.View;

import butterknife.ButterKnife;

import com.symevo.cnblogs.R;

public class PostConfirmActivity$$ViewBinder<T extends PostConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edt_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.edt_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.view_category, "field 'mCategoryView'");
    target.mCategoryView = finder.castView(view, R.id.view_category, "field 'mCategoryView'");
    view = finder.findRequiredView(source, R.id.iv_more_indicator, "field 'mMoreIndicatorVBtn'");
    target.mMoreIndicatorVBtn = finder.castView(view, R.id.iv_more_indicator, "field 'mMoreIndicatorVBtn'");
    view = finder.findRequiredView(source, R.id.view_tags, "field 'mTagView'");
    target.mTagView = finder.castView(view, R.id.view_tags, "field 'mTagView'");
    view = finder.findRequiredView(source, R.id.btn_send_post, "field 'mPostBtn'");
    target.mPostBtn = finder.castView(view, R.id.btn_send_post, "field 'mPostBtn'");
    view = finder.findRequiredView(source, R.id.btn_send_draft, "field 'mDraftBtn'");
    target.mDraftBtn = finder.castView(view, R.id.btn_send_draft, "field 'mDraftBtn'");
  }

  /**
   * Nulls every field that bind set, so the activity keeps no references to its views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mTitleView = null;
    target.mCategoryView = null;
    target.mMoreIndicatorVBtn = null;
    target.mTagView = null;
    target.mPostBtn = null;
    target.mDraftBtn = null;
  }
}
