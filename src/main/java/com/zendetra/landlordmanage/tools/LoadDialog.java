/*
 * Keeps one app-wide loading dialog showing a spinning image and a message. Static fields remember
 * the last dialog and activity. Each show call dismisses the current dialog before building and
 * showing a new one, and dismiss() closes whichever dialog is stored.
 */
package com.zendetra.landlordmanage.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;

public class LoadDialog {
    /**
     * Overwritten by every show call. show(Activity) always resets it to the default text.
     */
    static String loadingMessage = "加载中， 请稍候...";
    static Activity currentActivity;
    static Dialog dialog;

    /**
     * Builds the dialog and stores it in the static field without closing any earlier one. The
     * show methods call dismiss() first so the previous dialog is closed before its reference is
     * replaced.
     */
    public static Dialog createLoadingDialog(Activity context, String msg,
                                             boolean enable_cancel) {
        currentActivity = context;
        loadingMessage = msg;
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_loading, null);
        // Only the dialog_view subtree becomes the content, filling the dialog.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        // 加载动画
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.load_animation);
        spaceshipImage.startAnimation(anim);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Not cancelable, so Back does not close the dialog by itself. Back acts only through the
        // listener below, when enable_cancel is true.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        dialog = loadingDialog;
        if (enable_cancel) {
            // Back is consumed: it finishes the activity that last opened a dialog and pops
            // live_activity via exit_activity_slide, instead of just closing the dialog. Other keys
            // go on to the default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        ChangeActivityFunc.exit_activity_slide(LoadDialog.currentActivity);
                        return true;
                    }
                    return false;
                }
            });
        }

        return loadingDialog;

    }

    public static void show(Activity context, String msg) {
        // A null or empty message falls back to the default loading text.
        if (msg == null || msg.length() <= 0)
            msg = "加载中，请稍候...";
        currentActivity = context;
        LoadDialog.loadingMessage = msg;
        // Must run before the new dialog is created, or the old dialog would lose its only stored
        // reference while still visible.
        dismiss();
        dialog = createLoadingDialog(currentActivity, loadingMessage, true);
        dialog.show();
    }

    /**
     * With enable_back_key false, no key listener is attached and the dialog is not cancelable, so
     * Back is ignored while it shows.
     */
    public static void show(Activity context, String msg, boolean enable_back_key) {
        if (msg == null || msg.length() <= 0)
            msg = "加载中，请稍候...";
        currentActivity = context;
        LoadDialog.loadingMessage = msg;
        dismiss();
        dialog = createLoadingDialog(currentActivity, loadingMessage, enable_back_key);
        if (dialog != null)
            dialog.show();
    }

    public static void show(Activity context) {
        loadingMessage = "加载中，请稍候...";
        if (loadingMessage == null || loadingMessage.length() <= 0)
            loadingMessage = "加载中，请稍候...";
        currentActivity = context;
        dismiss();
        dialog = createLoadingDialog(currentActivity, loadingMessage, true);
        if (dialog != null)
            dialog.show();
    }

    /**
     * Does nothing if no dialog exists or it is already hidden. The reference is kept, so a later
     * call is harmless.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
