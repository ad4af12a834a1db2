/*
 * Row that shows a title and an icon from a fixed layout. Only the two-argument constructor reads
 * XML attributes for the title, the icon resource and an optional icon size.
 */
package com.zendetra.landlordmanage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;

public class IconImageViewItemRight extends RelativeLayout {

    private ImageView iv_icon;
    private TextView tv_title;

    public IconImageViewItemRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public IconImageViewItemRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Indexes refer to entries of the shared LotterycenterAttrs styleable and must match its
        // declaration order.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LotterycenterAttrs);
        String iconTitle = obtainStyledAttributes.getString(1);
        float width = obtainStyledAttributes.getDimension(19,0);
        float height = obtainStyledAttributes.getDimension(20,0);
        tv_title.setText(iconTitle);

        int iconId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        // With no icon attribute, iconId is 0 and setBackgroundResource(0) clears the background.
        iv_icon.setBackgroundResource(iconId);
        // The size applies only when both dimensions are positive; editing the params here takes
        // effect at the first layout.
        if(width > 0  && height > 0){
            iv_icon.getLayoutParams().width = (int)width;
            iv_icon.getLayoutParams().height = (int)height;
        }
    }

    public IconImageViewItemRight(Context context) {
        super(context);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        inflate(context, R.layout.view_layout_icon_item_right, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }
}
