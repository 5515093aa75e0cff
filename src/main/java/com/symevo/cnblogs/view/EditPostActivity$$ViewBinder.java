/*
 * Binds EditPostActivity's tab group (R.id.tabs) and its ViewFlipper (R.id.flipper) to their
 * fields. ButterKnife's findRequiredView fails the bind if either id is missing, and unbind sets
 * both fields to null.
 */
package com.symevo.cnblogs.view;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.symevo.cnblogs.R;

import net.symevo.support.widget.FlatTabGroup;

public class EditPostActivity$$ViewBinder<T extends EditPostActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The ids are looked up inside source, the view given to ButterKnife.bind.
        // EditPostActivity passes its custom title view here, not its content layout.
        target.mTabContainer = finder.castView((View) finder.findRequiredView(source, R.id.tabs, "field 'mTabContainer'"), R.id.tabs, "field 'mTabContainer'");
        target.mMenu = finder.castView((View) finder.findRequiredView(source, R.id.flipper, "field 'mMenu'"), R.id.flipper, "field 'mMenu'");
    }

    @Override
    public void unbind(final T target) {
        target.mTabContainer = null;
        target.mMenu = null;
    }
}
