// Stand-in for the outside library BubbleSeekBar (class BubbleSeekBar): a small working replacement
// written from this app's callers.
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar that shows its current value in a bubble above the thumb while the user drags it.
 * Range and start value come from the usual attributes (android:max, android:min on API 26+,
 * android:progress) or the SeekBar setters; {@link #getProgress()} gives the chosen value.
 * Room for the bubble is added to the top padding.
 */
public class BubbleSeekBar extends SeekBar {
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private final RectF mBubble = new RectF();
    private final float mBubblePadding;
    private final float mBubbleGap;
    private boolean mDragging;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mBubblePadding = 6 * density;
        mBubbleGap = 4 * density;
        mBubblePaint.setColor(0xFF3F51B5);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        int bubbleHeight = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * mBubblePadding
                + mBubbleGap);
        setPadding(getPaddingLeft(), getPaddingTop() + bubbleHeight, getPaddingRight(),
                getPaddingBottom());
    }

    /** Whether the value bubble is showing (the user is dragging the thumb). */
    public boolean isBubbleShowing() {
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (!isEnabled()) {
            return handled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                invalidate();
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mDragging) {
            return;
        }
        String text = String.valueOf(getProgress());
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float centerX = thumbCenterX();
        float halfWidth = Math.max(mTextBounds.width() / 2f + mBubblePadding,
                textHeight / 2f + mBubblePadding);
        float bottom = getPaddingTop() - mBubbleGap;
        float top = bottom - textHeight - 2 * mBubblePadding;
        // keep the bubble inside the view
        float left = Math.max(0, Math.min(centerX - halfWidth, getWidth() - 2 * halfWidth));
        mBubble.set(left, Math.max(0, top), left + 2 * halfWidth, bottom);
        float radius = mBubble.height() / 2f;
        canvas.drawRoundRect(mBubble, radius, radius, mBubblePaint);
        float baseline = mBubble.centerY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, mBubble.centerX(), baseline, mTextPaint);
    }

    /** The x of the thumb's centre in view coordinates. */
    private float thumbCenterX() {
        Drawable thumb = getThumb();
        if (thumb != null && !thumb.getBounds().isEmpty()) {
            return getPaddingLeft() - getThumbOffset() + thumb.getBounds().exactCenterX();
        }
        int min = android.os.Build.VERSION.SDK_INT >= 26 ? getMin() : 0;
        int range = getMax() - min;
        float fraction = range > 0 ? (getProgress() - min) / (float) range : 0f;
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + fraction * track;
    }
}
