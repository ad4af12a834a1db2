/*
 * EditText that draws a thin opaque blue line along its bottom edge after its normal content. It
 * has only the two-argument constructor, so it needs an AttributeSet, as when inflated from XML.
 */
package com.zendetra.landlordmanage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {

    private Paint mPaint;

    public LineEditText(Context context, AttributeSet attrs) {

        super(context, attrs);

        mPaint=new Paint();
        mPaint.setStyle(Paint.Style.STROKE);// 设置非填充

        mPaint.setColor(0xFF0000FF);
    }


    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Drawing at height-1 keeps the line inside the view's bounds; drawing after super.onDraw
        // puts it over the text and background.
        canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1,mPaint);
        // 在EditText的底部画出直线
    }

}
