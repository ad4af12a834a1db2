package com.zendetra.landlordmanage.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听: watches the visible height of an activity's window (its content is resized
 * or panned by the soft keyboard) and reports when the keyboard comes up or goes down.
 * <p>
 * A shrink of the visible height by more than {@link #MIN_KEYBOARD_HEIGHT_PX} pixels counts as the
 * keyboard showing, with the shrink as its height; growing back by more than that counts as it
 * hiding. Smaller changes (e.g. the status bar) only update the reference height.
 */
public class SoftKeyBoardListener {

    /** Smallest height change taken for the keyboard. */
    static final int MIN_KEYBOARD_HEIGHT_PX = 200;

    /** Gets the keyboard's changes; height is the keyboard's height in pixels. */
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private final View rootView;
    /** Visible height of the window at the last report (0 until the first layout). */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                onVisibleHeight(r.height());
            }
        });
    }

    /**
     * Reacts to a new visible height of the window: the first one is only remembered.
     */
    void onVisibleHeight(int visibleHeight) {
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        if (rootViewVisibleHeight == visibleHeight) {
            return;
        }
        int change = rootViewVisibleHeight - visibleHeight;
        if (change > MIN_KEYBOARD_HEIGHT_PX) {
            if (listener != null) {
                listener.keyBoardShow(change);
            }
        } else if (-change > MIN_KEYBOARD_HEIGHT_PX) {
            if (listener != null) {
                listener.keyBoardHide(-change);
            }
        }
        rootViewVisibleHeight = visibleHeight;
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.listener = onSoftKeyBoardChangeListener;
    }

    /**
     * Starts watching the activity's window for the keyboard; the listener gets every change
     * until the window goes away.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
    }
}
