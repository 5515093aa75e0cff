/*
 * Finds the avatar, name and age views by id inside the given source and stores them in a
 * ProfileMenuFragment's fields; unbind nulls the same three fields. If a required view cannot be
 * found, the finder fails during bind.
 */
package com.symevo.cnblogs.view;

import android.view.View;

import butterknife.ButterKnife;

import com.symevo.cnblogs.R;

public class ProfileMenuFragment$$ViewBinder<T extends ProfileMenuFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.iv_avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.tv_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.tv_age, "field 'mAge'");
    target.mAge = finder.castView(view, R.id.tv_age, "field 'mAge'");
  }

  @Override public void unbind(T target) {
    target.mAvatar = null;
    target.mName = null;
    target.mAge = null;
  }
}
