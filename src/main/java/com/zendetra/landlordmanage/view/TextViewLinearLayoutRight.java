/*
 * Inflates a title, a content text and a divider from view_layout_textview_right into this layout
 * and exposes their text. Styled attributes are read only in the two-argument constructor used for
 * XML inflation.
 */
package com.zendetra.landlordmanage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;

public class TextViewLinearLayoutRight extends LinearLayout {
    private TextView tv_title, tv_content;
    private View ll_line;

    public TextViewLinearLayoutRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TextViewLinearLayoutRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Indices 1, 2 and 6 give the title, the hint and the divider visibility. A missing index
        // 6 leaves the divider visible, and false hides it with INVISIBLE, keeping its space.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LotterycenterAttrs);
        String title = typedArray.getString(1);
        String hint = typedArray.getString(2);
        boolean display = typedArray.getBoolean(6, true);
        typedArray.recycle();
        tv_title.setText(title);
        tv_content.setHint(hint);
        if (display) {
            ll_line.setVisibility(View.VISIBLE);
        } else {
            ll_line.setVisibility(View.INVISIBLE);
        }
    }

    public TextViewLinearLayoutRight(Context context) {
        super(context);
        initView(context);
    }

    public void setDesc(String title, String hint) {
        tv_content.setHint(hint);
        tv_title.setText(title);
    }

    public void setText(String text) {
        tv_content.setText(text);
    }

    /**
     * Returns only the content text; a field showing just its hint gives an empty string.
     */
    public String getText() {
        return tv_content.getText().toString();
    }


    private void initView(Context context) {
        View.inflate(context, R.layout.view_layout_textview_right, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_line = findViewById(R.id.ll_line);
    }
}
