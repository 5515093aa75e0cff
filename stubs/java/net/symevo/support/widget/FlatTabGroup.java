// Stand-in for the maker's widget library (not available): a row of tabs, one checked at a time,
// like a RadioGroup. The tabs are the group's child views (e.g. TextViews in the layout XML).
package net.symevo.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class FlatTabGroup extends LinearLayout {

    public interface OnTabCheckedListener {
        /**
         * index is the position of the checked tab among the group's children.
         */
        void onTabChecked(FlatTabGroup group, int index);
    }

    OnTabCheckedListener listener;
    int checkedIndex = -1;

    public FlatTabGroup(Context context) {
        super(context);
    }

    public FlatTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlatTabGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTabCheckedListener(OnTabCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the tab at index and tells the listener; checking the tab already checked does
     * nothing.
     */
    public void setSelection(int index) {
        if (index == checkedIndex || index < 0 || index >= getChildCount()) {
            return;
        }
        checkedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == index);
            if (tab instanceof Checkable) {
                ((Checkable) tab).setChecked(i == index);
            }
        }
        if (listener != null) {
            listener.onTabChecked(this, index);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // a tap on a tab checks it
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(indexOfChild(v));
            }
        });
    }
}
