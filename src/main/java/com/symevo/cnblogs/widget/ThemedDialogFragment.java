package com.symevo.cnblogs.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.symevo.cnblogs.R;

/**
 * 自定义的DialogFragment：
 * <p>
 * <ul>
 * <li>从Theme中获取Dialog的样式</li>
 * <li>默认的Dialog是居中，本对话框改为底部显示</li>
 * </ul>
 */
public class ThemedDialogFragment extends DialogFragment {
  Callback callback;

  // dialog styled by the theme's shareDialog attribute
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The dialog theme comes from the shareDialog attribute of the current theme.
    TypedValue tv = new TypedValue();
    getActivity().getTheme().resolveAttribute(R.attr.shareDialog, tv, true);
    return new Dialog(getActivity(), tv.resourceId);
  }

  /**
   * Full width, content height, pinned to the bottom with 0.6 dim; writes into the window's
   * attribute object.
   */
  private void styleWindow(Dialog dialog) {
    Window window = dialog.getWindow();
    WindowManager.LayoutParams attr = window.getAttributes();
    attr.width = WindowManager.LayoutParams.MATCH_PARENT;
    attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
    attr.gravity = Gravity.BOTTOM;
    attr.dimAmount = 0.6f;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // styleWindow dereferences the window, so getDialog() must give a dialog that has one here.
    styleWindow(getDialog());
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Fires after super.onDestroyView(), and only when a callback is set; setCallback(null) turns it off.
    if (callback != null) callback.onShow();
  }

  public interface Callback {
    void onShow();
  }
}
