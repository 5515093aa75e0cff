/*
 * Draws the tab row's decorations under and between its child tab views. These are a thick
 * indicator under the selected tab, a thin full-width bottom border, and centered vertical
 * dividers between tabs. As the scroll offset grows, the indicator slides toward the next tab and
 * blends its color. setScrollPosition stores the position and offset that onDraw reads. Colors
 * come from a custom TabColorizer when one is set, otherwise from the built-in SimpleTabColorizer,
 * and the color setters drop the custom one. onDraw also marks only the selected child as pressed.
 */
package com.symevo.cnblogs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {
    /**
     * Alphas applied to the theme's foreground color; both values fit in a signed byte.
     */
    private static final byte BOTTOM_BORDER_ALPHA = 38;
    private static final byte DIVIDER_COLOR_ALPHA = 32;
    /**
     * Divider height as a fraction of the strip height, clamped to 0..1 in onDraw.
     */
    private static final float DIVIDER_HEIGHT_RATIO = 0.5f;
    private static final int BORDER_WIDTH = 1;
    /**
     * Indicator color used until other indicator colors are set.
     */
    private static final int DEFAULT_SELECTED_COLOR = 0xff2b6695;
    /**
     * Sizes in dp, multiplied by display density in the constructor.
     */
    private static final int DEFAULT_INDICATOR_HEIGHT = 5;
    private static final int DEFAULT_DIVIDER_WIDTH = 1;
    
    //底部border线
    private final int bottomBorderColor;
    private final Paint bottomBorderPaint;

    //默认颜色
    private final SimpleTabColorizer defaultColorizer;

    // 指示器Paint
    private final Paint indicatorPaint;

    private final float dividerHeight;
    private final Paint dividerPaint;

    //顶部选中tab的位置
    private int selectedPosition;
    //偏移
    private float positionOffset;
    //指示器厚度
    private int selectedIndicatorThickness;
    //底部边界宽度
    private int bottomBorderThickness;

    // 自定义的颜色
    private SlidingTabLayout.TabColorizer customColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; without this the indicator, border and dividers
        // would never be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        //Theme中指定colorForeground属性
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        // Assumes the attribute resolves to a color value held directly in data.
        final int themeForegroundColor = outValue.data;
        //最终底部border颜色是themeForegroundColor颜色的0.15（BOTTOM_BORDER_ALPHA/255）透明度决定
        bottomBorderColor = modulateColor(themeForegroundColor, BOTTOM_BORDER_ALPHA);
        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(DEFAULT_SELECTED_COLOR);
        defaultColorizer.setDividerColors(
                modulateColor(themeForegroundColor, DIVIDER_COLOR_ALPHA));
        // The dp-to-pixel conversion truncates. Density 1.5 gives a 1 px border and a 7 px
        // indicator, since 5*1.5 = 7.5.
        bottomBorderThickness = (int) (BORDER_WIDTH * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);
        selectedIndicatorThickness = (int) (DEFAULT_INDICATOR_HEIGHT * density);
        indicatorPaint = new Paint();
        dividerHeight = DIVIDER_HEIGHT_RATIO;

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_WIDTH * density));
    }

    /**
     * Taken as pixels and truncated, so 4.9 becomes 4; no redraw is requested.
     */
    void setSelectedIndicatorThickness(float selectedIndicatorThickness) {
        this.selectedIndicatorThickness = (int) selectedIndicatorThickness;
    }

    /**
     * The custom colorizer wins over the default until one of the color setters below is called.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customColorizer = tabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... color) {
        customColorizer = null;
        defaultColorizer.setDividerColors(color);
        invalidate();
    }

    /**
     * The offset is the fraction scrolled from position toward position+1, expected in 0..1.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // With ratio 0.5 and a height of 48, dividers are 24 px tall.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer;
        if (customColorizer != null) {
            tabColorizer = customColorizer;
        } else {
            tabColorizer = defaultColorizer;
        }
        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be a valid child index, or getChildAt returns null.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Blending and sliding only happen between two existing tabs; on the last tab the
            // indicator stays put.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The offset weights the next tab's color, so at 0.25 the color is 25% next
                    // and 75% current.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Edges are interpolated linearly: a current left of 0, a next left of 100 and an
                // offset of 0.25 give 25.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }
            //更新indicatorPaint
            indicatorPaint.setColor(color);

            //绘制指示器
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, indicatorPaint);
        }
        //底部border
        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // 竖直分隔行,设置颜色
        final int separatorTop = (height - dividerHeightPx) / 2;
        // One divider goes at each tab's right edge except the last, vertically centered; for
        // example, (48-24)/2 = 12 from the top.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            //分隔线从上到下
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
            // The pressed state marks the selected tab; this loop covers every child but the last.
            child.setPressed(i==selectedPosition);
        }

        if(childCount>0){
            // The last child is handled here because the divider loop stops one short.
            getChildAt(childCount-1).setPressed(childCount-1==selectedPosition);
        }
    }

    /**
     * Keeps RGB and replaces alpha; alpha 38 is about 15% opacity.
     */
    private static int modulateColor(int color, byte alpha) {
        return Color.argb(alpha,Color.red(color),Color.green(color),Color.blue(color));
    }


    /**
     * Takes a weighted average per channel, with ratio applying to color1: red 200 against 0 at
     * 0.25 gives 50. The result is fully opaque because Color.rgb sets alpha to 255.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        //颜色混合，仅仅对RGB分量进行混合，alpha没有混合
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    //简单的tab颜色搞定策略。
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            this.indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            this.dividerColors = colors;
        }
    }

}
