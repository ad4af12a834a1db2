/*
 * Table header cell built from a fixed layout with a merged title area and an organization-name
 * label, padded in steps of border, which is 1 dp in pixels. The context-and-width constructor
 * sets border and a fixed container width. The other constructors leave border at 0, so their
 * padding calls pad by zero. setTitleText switches between the label and the merged title
 * depending on the text.
 */
package com.zendetra.landlordmanage.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;

public class MergeTitleView extends LinearLayout {
    private LinearLayout leftChildPView, titlePView, orgNamePView;
    private LinearLayout rightChildPView;
    private TextView titleView, orgNameView;
    private View mergeView, containerView;
    private int border;

    public MergeTitleView(Context context, int mwidth, boolean isFirt) {
        super(context);
        // border must be set before initView, because initView calls handlerLeftTitle, which reads
        // it.
        border = (int) convertDpToPixel(1);
        initView(context);
        // The first cell is one border narrower; with mwidth 200 on a 480 dpi screen, border is 3
        // and the width is 197.
        if(isFirt){
            setWidth(mwidth - border);
        }else{
            setWidth(mwidth);
        }
    }

    public MergeTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TableView);
        // Indexes refer to the TableView styleable and must match its declaration order.
        String titleValue = typedArray.getString(10);
        boolean isLeftTitle = typedArray.getBoolean(8, false);
        boolean isRight = typedArray.getBoolean(9, false);
        typedArray.recycle();


        if(isLeftTitle){
            // initView has already applied this padding, so this call sets the same values again.
            handlerLeftTitle();
        }

        if(isRight){
            setChildViewIsRight();
        }

        titleView.setText(titleValue);
    }

    public MergeTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.tabview_merge_title, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        containerView = findViewById(R.id.ll_container);
        orgNameView = (TextView) findViewById(R.id.tv_org_name);
        mergeView = findViewById(R.id.ll_merge_title);
        titlePView = (LinearLayout) findViewById(R.id.ll_title);
        leftChildPView = (LinearLayout) findViewById(R.id.ll_left_child);
        rightChildPView = (LinearLayout) findViewById(R.id.ll_right_child);
        orgNamePView = (LinearLayout) findViewById(R.id.ll_org_name);

        handlerLeftTitle();
    }

    private void handlerLeftTitle(){
        orgNamePView.setPadding(border,border,0,0);
        titlePView.setPadding(border,border,0,0);
        leftChildPView.setPadding(border,border,0,0);
        rightChildPView.setPadding(border,border,0,0);
    }

    /**
     * dp转为px
     * @param dp
     * @return
     */
    private static float convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display metrics, not the view's context; at 480 dpi, 1 dp gives 1 × 3.0
        // = 3 px, rounded.
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }


    private void setWidth(int mWidth){
        // Edits the layout params in place, which takes effect because this runs in the
        // constructor before the first layout.
        containerView.getLayoutParams().width = mWidth;
    }

    /**
     * 设置title的子view显示为右对齐格式
     * */
    public void setChildViewIsRight(){
        // Gives the title a border on all four sides and the left child borders on both sides, and
        // removes all padding from the right child.
        titlePView.setPadding(border,border,border,border);
        leftChildPView.setPadding(border,0,border,0);
        rightChildPView.setPadding(0,0,0,0);
    }

    /**
     * 固定设置title的文字
     * @param titleText 标题文字
     * */
    public void  setTitleText(String titleText){
        // Only this exact title string switches to the organization-name label with bottom
        // padding; any other text shows the merged title view.
        if("县市区".equals(titleText)){
            orgNameView.setVisibility(View.VISIBLE);
            mergeView.setVisibility(View.GONE);
            orgNameView.setText(titleText);
            orgNameView.setPadding(border,border,0,border);
        }else{
            orgNameView.setVisibility(View.GONE);
            mergeView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
    }
}
