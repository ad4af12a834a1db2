/*
 * Popup menu that lists adapter items in a ListView, a third of the screen width minus 30 pixels
 * wide. Its showAsDropDown dims the host activity's window to 0.4 alpha and installs a dismiss
 * listener that restores full alpha.
 */
package com.zendetra.landlordmanage.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.MenuAdapter;

public class MenuPopWindow extends PopupWindow {

	private Activity mContext;
	private ListView menuView;
	private MenuAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	public MenuPopWindow(Activity context, MenuAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		mContext = context;
		this.adapter = adapter;
		this.onItemClickListener = onItemClickListener;
		// init must run after the adapter and listener fields are assigned, because it passes them
		// to the ListView.
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popwin_menu, null);
		this.setContentView(view);
		menuView = (ListView) view.findViewById(R.id.lv_menu);
		menuView.setOnItemClickListener(onItemClickListener);
		menuView.setAdapter(adapter);
		// 获取屏幕宽度
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的宽
		this.setWidth(w/3 - 30);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x000000ff);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}


	public void showAsDropDown(View anchor) {
		backgroundAlpha(0.4f);
		// Each call replaces any dismiss listener set earlier, so the alpha restore always runs on
		// dismiss.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
			
		});
		super.showAsDropDown(anchor);
	   }
	
	
     /**
	 * 功能描述：设置窗口背景透明度
	 * 
	 */
	private void backgroundAlpha(float bgAlpha) {
		 // The alpha applies to the activity's window; the popup is a separate window and keeps
		 // its own opacity.
		 WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		   lp.alpha = bgAlpha;
		   mContext.getWindow().setAttributes(lp);
	}

}
