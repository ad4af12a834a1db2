/*
 * Compound view that pairs an image with a title from a fixed layout. The two-argument constructor
 * sets the title text, title color, background image and optional image size from XML attributes.
 * getImageView gives callers the ImageView so they can set its content later.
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

public class ImageViewRelativeLayout extends RelativeLayout {

    private ImageView iv_src;
    private TextView tv_title;

    public ImageViewRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ImageViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LotterycenterAttrs);
        String iconTitle = obtainStyledAttributes.getString(1);
        // A missing color attribute yields 0, which is fully transparent, so the title is
        // invisible unless a color is given in XML.
        int titleColor = obtainStyledAttributes.getColor(17, 0);
        float width = obtainStyledAttributes.getDimension(19,0);
        float height = obtainStyledAttributes.getDimension(20,0);
        tv_title.setText(iconTitle);
        tv_title.setTextColor(titleColor);

        int iconId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        // The background is set only when a resource is given; otherwise the layout's own
        // background stays.
        if (iconId != 0) {
            iv_src.setBackground(getResources().getDrawable(iconId));
        }
        // Both dimensions must be positive for either to apply; the change takes effect at the
        // first layout.
        if(width > 0  && height > 0){
            iv_src.getLayoutParams().width = (int)width;
            iv_src.getLayoutParams().height = (int)height;
        }
    }

    public ImageViewRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        inflate(context, R.layout.view_layout_image_textview, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_src = (ImageView) findViewById(R.id.iv_src);
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }

    public ImageView getImageView(){
        return iv_src;
    }
}
