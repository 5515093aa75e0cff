/*
 * Shows a dialog with no title and a transparent window that holds only a square StatusView in its
 * loading state.
 */
package com.symevo.cnblogs.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.symevo.cnblogs.R;

public class LoadingDialogFragment extends DialogFragment {
    StatusView loadingView;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before setContentView adds content.
        dialog.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        loadingView = new StatusView(getActivity());

        loadingView.setStatusText(R.string.loading).showLoading();
        // Using one dimension for both width and height keeps the loading view square.
        int widthHeight = getResources().getDimensionPixelSize(R.dimen.empty_width);
        dialog.setContentView(loadingView, new ViewGroup.LayoutParams(widthHeight, widthHeight));
        return dialog;
    }
}
