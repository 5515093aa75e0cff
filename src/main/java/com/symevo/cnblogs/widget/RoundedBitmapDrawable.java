/*
 * Draws a bitmap clipped to a rounded rectangle, with a margin of borderWidth cut from both the
 * bitmap and the drawable's bounds. The constructor fixes the shader and the source rectangle.
 * onBoundsChange maps that source onto the inset bounds through the shader's local matrix. draw
 * only fills the rounded destination rectangle with the shader paint, so bounds must be set before
 * anything appears.
 */
package com.symevo.cnblogs.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 将Bitmap绘制为圆角矩形的Drawable，四周按borderWidth内缩，BitmapShader使用CLAMP模式。
 */
public class RoundedBitmapDrawable extends Drawable {
  protected final float cornerRadius;
  protected final int inset;

  protected final BitmapShader shader;
  protected final RectF srcRect;
  protected final RectF dstRect = new RectF();

  protected final Paint paint;

  public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius, int borderWidth) {
    this.cornerRadius = cornerRadius;
    this.inset = borderWidth;

    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    // The part of the bitmap used is inset by borderWidth on every side; for example, a 100x80
    // bitmap with border 4 gives (4,4)-(96,76).
    srcRect = new RectF(borderWidth, borderWidth, bitmap.getWidth() - borderWidth,
        bitmap.getHeight() - borderWidth);

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setShader(shader);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);

    // Uses the size of the bounds, not their offset, inset by the same amount as the source.
    dstRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

    Matrix m = new Matrix();
    // FILL scales each axis on its own, so aspect ratio is not kept. A 92x72 source mapped onto a
    // 192x72 destination scales x by about 2.09 and y by 1.
    m.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
    shader.setLocalMatrix(m);
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawRoundRect(dstRect, cornerRadius, cornerRadius, paint);
  }

  @Override
  public int getOpacity() {
    // Rounded corners leave transparent pixels, so the drawable reports TRANSLUCENT.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }
}
