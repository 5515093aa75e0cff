/*
 * Butter Knife binder that sets the activity's list view and status view from their layout ids,
 * failing when either is missing, and nulls both on unbind.
 */
package com.symevo.cnblogs.view;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.widget.StatusView;

// Generated code from Butter Knife. Do not modify!
public class CollectionsActivity$$ViewBinder<T extends CollectionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_data, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.lv_data, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty, "field 'mEmptyView'");
  }

  /**
   * Drops both view references so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mEmptyView = null;
  }
}
