/*
 * Inflates a title, a content text and a divider from view_layout_textview_statistics into this
 * layout and exposes their text. An extra setter shows the content underlined. Styled attributes
 * are read only in the two-argument constructor used for XML inflation.
 */
package com.zendetra.landlordmanage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;

public class TextViewLinearLayoutStatistics extends LinearLayout {
    private TextView tv_title, tv_content;
    private View ll_line;

    public TextViewLinearLayoutStatistics(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TextViewLinearLayoutStatistics(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Indices 1, 2 and 6 give the title, the hint and the divider visibility, with the divider
        // shown by default.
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

    public TextViewLinearLayoutStatistics(Context context) {
        super(context);
        initView(context);
    }

    public void setDesc(String title, String hint) {
        tv_content.setHint(hint);
        tv_title.setText(title);
    }

    /**
     * Plain text set here replaces any underline applied by setDownLineText.
     */
    public void setText(String text) {
        tv_content.setText(text);
    }

    public void setDownLineText(String text){
        // Wraps the text in <u> and parses it with Html.fromHtml, so the content is drawn
        // underlined. Markup inside text is parsed as well. getText later returns the characters
        // without the underline.
        tv_content.setText(Html.fromHtml("<u>"+text+"</u>"));
        tv_content.getPaint().setAntiAlias(true);
    }

    public String getText() {
        return tv_content.getText().toString();
    }


    public String getTitle() {
        return tv_title.getText().toString();
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_layout_textview_statistics, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_line = findViewById(R.id.ll_line);
    }
}
