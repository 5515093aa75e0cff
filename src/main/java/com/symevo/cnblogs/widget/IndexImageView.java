package com.symevo.cnblogs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.symevo.cnblogs.R;

/**
 * An ImageView that can draw a rank badge (a coloured circle with a short text) on its top left
 * corner. The badge shows once setText gives it a text, until setIndexEnable(false).
 */
public class IndexImageView extends ImageView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private boolean indexEnable;

    public IndexImageView(Context context) {
        this(context, null);
    }

    public IndexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(getResources().getColor(R.color.blue_03a9f4));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Shows the badge with this text; it is also the view's content description.
     */
    public void setText(String text) {
        this.text = text;
        setIndexEnable(true);
    }

    public void setTextBackground(int colorRes) {
        badgePaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setIndexEnable(boolean indexEnable) {
        this.indexEnable = indexEnable;
        setContentDescription(indexEnable ? text : null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexEnable && text != null) {
            float radius = Math.min(getWidth(), getHeight()) / 4f;
            textPaint.setTextSize(radius * 1.2f);
            canvas.drawCircle(radius, radius, radius, badgePaint);
            canvas.drawText(text, radius, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
