package com.zendetra.landlordmanage.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.CameraMenuAdapter;
import com.zendetra.landlordmanage.bean.OrganizeCameras;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头菜单: the cameras of one organisation in a popup list (popwin_menu, rows by
 * CameraMenuAdapter) in the middle of the screen. A tap closes the menu and reaches the listener
 * with the row's position, which is the index in the list given to {@link #setData(List)}.
 */
public class CamearsListMenu extends PopupWindow {

    private Activity mContext;
    private ListView menuView;
    private CameraMenuAdapter adapter;
    private List<OrganizeCameras> list = new ArrayList<OrganizeCameras>();

    public CamearsListMenu(Activity context, final AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.popwin_menu, null);
        setContentView(view);
        menuView = (ListView) view.findViewById(R.id.lv_menu);
        adapter = new CameraMenuAdapter(mContext, list);
        menuView.setAdapter(adapter);
        menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // 宽度为屏幕的4/5
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        setWidth(w * 4 / 5);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /** Shows these cameras (in this order) the next time the menu is shown. */
    public void setData(List<OrganizeCameras> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    /** Shows the menu in the middle of the screen and dims the screen behind it. */
    public void show() {
        if (isShowing() || mContext.isFinishing()) {
            return;
        }
        backgroundAlpha(0.4f);
        showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }
}
