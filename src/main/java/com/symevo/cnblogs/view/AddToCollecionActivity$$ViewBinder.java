/*
 * Butter Knife binder that fills the activity's five form view fields from their layout ids and
 * clears them again on unbind.
 */
package com.symevo.cnblogs.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symevo.cnblogs.R;

// Generated code from Butter Knife. Do not modify!
public class AddToCollecionActivity$$ViewBinder<T extends AddToCollecionActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given field description when an id is not found, so every one
   * of these five views must exist in the layout bound to source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edt_input_url, "field 'mUrlView'");
    target.mUrlView = finder.castView(view, R.id.edt_input_url, "field 'mUrlView'");
    view = finder.findRequiredView(source, R.id.edt_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.edt_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.edt_tag, "field 'mTagView'");
    target.mTagView = finder.castView(view, R.id.edt_tag, "field 'mTagView'");
    view = finder.findRequiredView(source, R.id.edt_summary, "field 'mSummaryView'");
    target.mSummaryView = finder.castView(view, R.id.edt_summary, "field 'mSummaryView'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'mConfirmBtn'");
    target.mConfirmBtn = finder.castView(view, R.id.btn_confirm, "field 'mConfirmBtn'");
  }

  /**
   * Sets the same five fields to null, so the target no longer holds any of the views.
   */
  @Override public void unbind(T target) {
    target.mUrlView = null;
    target.mTitleView = null;
    target.mTagView = null;
    target.mSummaryView = null;
    target.mConfirmBtn = null;
  }
}
