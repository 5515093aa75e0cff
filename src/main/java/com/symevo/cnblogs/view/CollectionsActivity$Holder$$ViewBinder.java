/*
 * Butter Knife binder for one collection row: it looks up four text views inside the given row
 * view, stores them in the holder and clears them on unbind.
 */
package com.symevo.cnblogs.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symevo.cnblogs.R;

// Generated code from Butter Knife. Do not modify!
public class CollectionsActivity$Holder$$ViewBinder<T extends CollectionsActivity.Holder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated row, so each id is searched only within that row and must exist there,
   * or binding fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'title'");
    target.title = finder.castView(view, R.id.tv_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.tv_summary, "field 'summary'");
    view = finder.findRequiredView(source, R.id.tv_count, "field 'count'");
    target.count = finder.castView(view, R.id.tv_count, "field 'count'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'time'");
    // The tv_date view is stored in the field named time.
    target.time = finder.castView(view, R.id.tv_date, "field 'time'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.summary = null;
    target.count = null;
    target.time = null;
  }
}
