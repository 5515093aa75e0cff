/*
 * Sets its own title, message and two buttons in the constructor, with itself as the click handler
 * for both. It forwards the choice to the LoginPromptListener and passes itself, so the listener
 * can hide it. setShowing lets a caller show or dismiss it from one boolean.
 */
package com.symevo.cnblogs.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.view.PostDialogHost;

/**
 * Asks to sign in; its two buttons go to the listener, which hides the dialog itself.
 */
public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final PostDialogHost.LoginPromptListener listener;

    public ConfirmDialog(Context context, PostDialogHost.LoginPromptListener listener) {
        super(context);
        this.listener = listener;
        setTitle(R.string.login);
        setMessage(context.getString(R.string.login_required));
        setButton(BUTTON_POSITIVE, context.getString(R.string.login), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button counts as confirm. The negative button, or any other which
        // value, goes to cancel.
        if (which == BUTTON_POSITIVE) {
            listener.onLoginPromptConfirm(this);
        } else {
            listener.onLoginPromptCancel(this);
        }
    }

    public void setShowing(boolean showing) {
        if (showing) {
            show();
        } else {
            dismiss();
        }
    }
}
