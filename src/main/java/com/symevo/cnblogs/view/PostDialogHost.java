package com.symevo.cnblogs.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.callback.DraftSource;
import com.symevo.cnblogs.widget.ConfirmDialog;

/**
 * The editor's markdown source tab; the text starts as the saved draft (the input hint when none is
 * saved) and outlives the tab's view.
 */
public class PostDialogHost extends Fragment implements DraftSource {

    /**
     * The answers of the sign-in ConfirmDialog.
     */
    public interface LoginPromptListener {
        void onLoginPromptConfirm(ConfirmDialog dialog);

        void onLoginPromptCancel(ConfirmDialog dialog);
    }

    EditText editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CharSequence text = editor == null ? getActivity().getSharedPreferences("draft_post", Context.MODE_PRIVATE)
                .getString("draft", getString(R.string.input_markdown_hint)) : editor.getText();
        editor = new EditText(getActivity());
        editor.setGravity(Gravity.TOP);
        editor.setText(text);
        return editor;
    }

    @Override
    public String getContent() {
        return editor == null ? null : editor.getText().toString();
    }
}
