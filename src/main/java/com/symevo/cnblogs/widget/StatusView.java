/*
 * Compact status panel that stacks an image, a spinner and a text vertically on a rounded
 * background. initViews builds the three children with fixed ids, and the setters and show/hide
 * methods look them up by those ids on each call. Each show method picks which children are
 * visible and makes the panel itself visible. hideContent hides all of them and the panel.
 */
package com.symevo.cnblogs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symevo.cnblogs.R;

public class StatusView extends LinearLayout {

  /**
   * Told when the user taps the status to act on it, e.g. to load again.
   */
  public interface OnActionListener {
    void onClick(View v);
  }

  public StatusView(Context context) {
    this(context, null);
  }

  public StatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public StatusView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  void initViews() {
    // Clears existing children so running initViews again does not add a second set.
    removeAllViews();
    ImageView statusImage = new ImageView(getContext());
    statusImage.setId(R.id.status_image);
    statusImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));
    statusImage.setScaleType(ImageView.ScaleType.CENTER);
    statusImage.setImageResource(R.drawable.ic_default);
    addView(statusImage);

    ProgressBar progressBar = new ProgressBar(getContext());
    progressBar.setId(R.id.status_progress);
    addView(progressBar);

    TextView statusText = new TextView(getContext());
    statusText.setId(R.id.status_text);
    statusText.setTextColor(getResources().getColor(R.color.grey_efeff4));
    statusText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));
    statusText.setGravity(Gravity.CENTER);
    addView(statusText);
    setGravity(Gravity.CENTER);
    setOrientation(VERTICAL);
    setBackgroundResource(R.drawable.toast_shape);
    // Starts with the spinner and text showing and the image hidden.
    statusImage.setVisibility(GONE);
  }

  /**
   * A tap on the status tells the listener.
   */
  public void setOnActionListener(final OnActionListener listener) {
    // Wraps the listener in a click listener on the whole panel; a later call replaces the earlier
    // one.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClick(v);
      }
    });
  }

  /**
   * Setters return this so calls can chain, for example setStatusText(id).showImage().
   */
  public StatusView setStatusText(int resId) {
    ((TextView) findViewById(R.id.status_text)).setText(resId);
    return this;
  }

  public StatusView setStatusText(CharSequence text) {
    ((TextView) findViewById(R.id.status_text)).setText(text);
    return this;
  }

  public StatusView setStatusImageResource(int resId) {
    ((ImageView) findViewById(R.id.status_image)).setImageResource(resId);
    return this;
  }

  public StatusView setStatusImageDrawable(Drawable drawable) {
    ((ImageView) findViewById(R.id.status_image)).setImageDrawable(drawable);
    return this;
  }

  /**
   * Shows the spinner only.
   */
  public void showLoading() {
    findViewById(R.id.status_progress).setVisibility(VISIBLE);
    findViewById(R.id.status_image).setVisibility(GONE);
    findViewById(R.id.status_text).setVisibility(GONE);
    setVisibility(VISIBLE);
  }

  /**
   * Shows the spinner with text, but no image.
   */
  public void showLoadingWithText() {
    findViewById(R.id.status_progress).setVisibility(VISIBLE);
    findViewById(R.id.status_text).setVisibility(VISIBLE);
    findViewById(R.id.status_image).setVisibility(GONE);
    setVisibility(VISIBLE);
  }

  /**
   * Shows the image and text, but no spinner.
   */
  public void showImage() {
    findViewById(R.id.status_progress).setVisibility(GONE);
    findViewById(R.id.status_text).setVisibility(VISIBLE);
    findViewById(R.id.status_image).setVisibility(VISIBLE);
    setVisibility(VISIBLE);
  }

  /**
   * The panel itself goes GONE, so it takes no layout space.
   */
  public void hideContent() {
    findViewById(R.id.status_progress).setVisibility(GONE);
    findViewById(R.id.status_text).setVisibility(GONE);
    findViewById(R.id.status_image).setVisibility(GONE);
    setVisibility(GONE);
  }
}
