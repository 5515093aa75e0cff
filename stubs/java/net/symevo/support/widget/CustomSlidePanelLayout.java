// Stand-in for the maker's widget library (not available): the side-menu panel, a plain
// SlidingPaneLayout (setPanelSlideListener, isOpen, openPane, closePane come from it).
package net.symevo.support.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

public class CustomSlidePanelLayout extends SlidingPaneLayout {

    public CustomSlidePanelLayout(Context context) {
        super(context);
    }

    public CustomSlidePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSlidePanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
