package com.symevo.cnblogs.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.symevo.cnblogs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CornerFrameLayoutTest {

    @Test
    public void aPortraitLabelWithoutTextDrawsAsAFilledRectangle() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.orientation, "portrait")
                .addAttribute(R.attr.width, "40px").addAttribute(R.attr.shrinkLength, "20px").build();
        CornerFrameLayout view = new CornerFrameLayout(RuntimeEnvironment.getApplication(), attrs);
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.GREEN, bitmap.getPixel(2, 10));
        assertEquals(Color.GREEN, bitmap.getPixel(37, 10));
        assertEquals(0, bitmap.getPixel(50, 10));
    }
}
