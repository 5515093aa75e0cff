/*
 * Binds the activity's two views by resource id: bind looks each one up in source and casts it
 * into the target field, and unbind nulls both fields so the target stops holding them.
 */
package com.symevo.cnblogs.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symevo.cnblogs.R;

public class MarkdownUsageActivity$$ViewBinder<T extends MarkdownUsageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name labels the error raised when the id is not found.
    view = finder.findRequiredView(source, R.id.tv_source, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.tv_source, "field 'mTextView'");
    view = finder.findRequiredView(source, R.id.web_preview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_preview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mTextView = null;
    target.mWebView = null;
  }
}
