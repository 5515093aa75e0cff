/*
 * Binds cursor columns to ImageView widgets. The image URL is read from the column and passed to
 * the shared Universal Image Loader instance, which loads and shows it. Other views, or a missing
 * URL, return false, marking the view as not bound.
 */
package com.symevo.cnblogs.other;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Bind ImageView with images' URL
 */
public class ImageCursorBinder extends FeedAdapters.BinderCursorAdapter {

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageCursorBinder(Context context, FeedAdapters.CursorViewBinder binder) {
        super(context, binder);
    }

    @Override
    public boolean setViewValue(View view, Cursor cur, int columnIndex) {
        if (view instanceof ImageView) {
            String textValue = ImageUrlReader.read(cur, columnIndex);
            // TextUtils.isEmpty counts both null and "" as empty, so neither reaches displayImage.
            if (!TextUtils.isEmpty(textValue)) {
                imageLoader.displayImage(textValue, (ImageView) view);
                return true;
            }
            return false;
        }
        return false;
    }
}
