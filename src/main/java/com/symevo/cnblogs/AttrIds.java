package com.symevo.cnblogs;

/**
 * Attribute arrays of the app's own widgets, by widget.
 */
public final class AttrIds {

    public static final class Styleable {
        /**
         * Indices: 0 corner, 1 orientation, 2 text, 3 width, 4 shrink length, 5 text colour,
         * 6 text size, 7 stroke colour.
         */
        public static final int[] CornerFrameLayout = R.styleable.CornerFrameLayout;
    }
}
