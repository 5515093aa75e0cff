/*
 * Draws a filled polygon label, with optional text, over the top-left corner of a frame layout.
 * The constructor reads the styled attributes, measures the text and builds the polygon once into
 * cornerPath from the parallel xPoints and yPoints arrays. Then draw paints the children first and
 * the polygon and text on top. The shape is fixed at construction, so later padding or attribute
 * changes do not move it.
 */
package com.symevo.cnblogs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.symevo.cnblogs.AttrIds;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.Logger;

/**
 * A layout which draws a filled corner label with text over its content.
 */
public class CornerFrameLayout extends FrameLayout {
    private int textColor = Color.WHITE;
    /**
     * Used as the fill colour of the polygon, not as a stroke.
     */
    private int strokeColor = Color.GREEN;
    private Paint textPaint;
    private Paint fillPaint;
    private Path cornerPath;
    private int textSize;
    private String text;
    /**
     * Parallel arrays of polygon vertices in path order; draw also uses the first point to place
     * the text.
     */
    private int[] xPoints;
    private int[] yPoints;

    public CornerFrameLayout(Context context) {
        this(context, null);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips its own drawing by default, and without this the overridden draw would
        // not paint the label.
        setWillNotDraw(false);
        cornerPath = new Path();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.Styleable.CornerFrameLayout, defStyle, R.style.CornerFrameLayoutStyle);
        textColor = array.getColor(R.styleable.CornerFrameLayout_textColor, textColor);
        strokeColor = array.getColor(R.styleable.CornerFrameLayout_strokeColor, strokeColor);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(strokeColor);
        fillPaint.setStyle(Paint.Style.FILL);
        // Falls back to 12 raw pixels when the attribute is unset, and the cast drops any
        // fraction.
        textSize = (int) array.getDimension(R.styleable.CornerFrameLayout_textSize, 12);
        text = array.getString(R.styleable.CornerFrameLayout_text);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float textWidth = 0;
        if (!TextUtils.isEmpty(text)) {
            float[] widths = new float[text.length()];
            textPaint.getTextWidths(text, widths);
            for (float f : widths) {
                textWidth += f;
            }
        }
        int preDefinedWidth = array.getDimensionPixelSize(R.styleable.CornerFrameLayout_width, 0);
        // The label reaches the wider of the measured text and the width attribute; for example,
        // text of 40.6 px and a width of 30 px give 40.
        int extendLength = (int) Math.max(textWidth, preDefinedWidth);
        int preDefineShrinkLength = array.getDimensionPixelSize(R.styleable.CornerFrameLayout_shrinkLength, 0);
        // A shrinkLength of zero or less means extendLength is used, so by default the landscape
        // shape is an isosceles right triangle.
        int shrinkLength = preDefineShrinkLength <= 0 ? extendLength : preDefineShrinkLength;
        int orientation = array.getInt(R.styleable.CornerFrameLayout_orientation, Orientation.LANDSCAPE);
        int corner = array.getInt(R.styleable.CornerFrameLayout_corner, Corner.BOTTOM);
        array.recycle();
        // Only PORTRAIT and LANDSCAPE fill the point arrays that the path and draw rely on.
        switch (orientation) {
            case Orientation.PORTRAIT:
                // Four points in path order: top-left, top-right, then right and left at
                // shrinkLength.
                xPoints = new int[]{getPaddingLeft(), extendLength, extendLength, getPaddingLeft()};
                yPoints = new int[]{getPaddingTop(), getPaddingTop(), shrinkLength, shrinkLength};
                break;
            case Orientation.LANDSCAPE:
                // Three points form a triangle: the top-left corner, a point along the top edge at
                // extendLength, and a point down the left edge at shrinkLength. These lengths are
                // absolute coordinates and are not offset by padding.
                xPoints = new int[]{getPaddingLeft(), extendLength, getPaddingLeft()};
                yPoints = new int[]{getPaddingTop(), getPaddingTop(), shrinkLength};
                break;
            default:
                break;
        }

        // Every corner value builds the same path, so the corner attribute does not change the
        // shape.
        switch (corner) {
            case Corner.TOP:
            case Corner.LEFT:
            case Corner.BOTTOM:
            case Corner.RIGHT:
            default:
                cornerPath.reset();
                cornerPath.moveTo(xPoints[0], yPoints[0]);
                for (int point = 1; point < xPoints.length; point++) {
                    cornerPath.lineTo(xPoints[point], yPoints[point]);
                }
                cornerPath.close();
                for (int point = 0; point < xPoints.length; point++) {
                    Logger.debug("point=" + point + ", x=" + xPoints[point] + ", y=" + yPoints[point]);
                }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The children are drawn first so that the label sits over them.
        super.draw(canvas);
        canvas.drawPath(cornerPath, fillPaint);
        // The text baseline is one textSize below the first point, so the text hangs inside the
        // label. Without the text attribute there is no text to draw.
        if (text != null)
            canvas.drawText(text, xPoints[0], yPoints[0] + textSize, textPaint);
        Logger.debug("draw polygon");
    }

    public interface Corner {
        int TOP = 0;
        int BOTTOM = 1;
        int LEFT = 2;
        int RIGHT = 3;
    }

    public interface Orientation {
        int PORTRAIT = 0;
        int LANDSCAPE = 1;
    }
}
