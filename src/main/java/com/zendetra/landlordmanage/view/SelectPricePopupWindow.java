package com.zendetra.landlordmanage.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zendetra.landlordmanage.R;

/**
 * Rent range picker shown full screen as a drop-down (layout popupwindow_select_price). Each range
 * row carries its text as tag ("0" for 全部, "low-high" such as "1000-1500", or "3000以上") and a
 * tap calls the activity's onSelectedPriceEvent(View); a tap beside the list calls its
 * onPricePopWinViewDismissEvent(View). The activity closes the window in both.
 */
public class SelectPricePopupWindow extends PopupWindow {
    private Activity mContext;

    public SelectPricePopupWindow(Activity mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_select_price, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A background, even a transparent one, lets the popup close on back press or on an
        // outside touch on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Dims the host activity window while open; dismiss sets alpha back to 1.
        backgroundAlpha(0.4f);
        super.showAsDropDown(anchor);
    }

    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 复原
     */
    @Override
    public void dismiss() {
        backgroundAlpha(1f);
        super.dismiss();
    }
}
