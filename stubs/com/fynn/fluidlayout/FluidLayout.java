// Stand-in for the outside library FluidLayout (class FluidLayout): a small working replacement
// written from this app's callers.
package com.fynn.fluidlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right (in reading order) and starts a new line when the next child
 * does not fit the width. Child margins are honoured. {@link #setGravity(int)} sets how each line
 * is aligned horizontally (start, centre or end) and how children of different heights sit
 * within their line (top, centre or bottom); the default is top-start.
 */
public class FluidLayout extends ViewGroup {
    private int mGravity = Gravity.START | Gravity.TOP;

    public FluidLayout(Context context) {
        this(context, null);
    }

    public FluidLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FluidLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A missing horizontal part means start, a missing vertical part means top. */
    public void setGravity(int gravity) {
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.START;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        if (gravity != mGravity) {
            mGravity = gravity;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int maxLineWidth = 0;
        int totalHeight = 0;
        int childState = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + w > available) {
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }
        maxLineWidth = Math.max(maxLineWidth, lineWidth);
        totalHeight += lineHeight;

        int width = Math.max(maxLineWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(totalHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, childState),
                resolveSizeAndState(height, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int absGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        int horizontal = absGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = absGravity & Gravity.VERTICAL_GRAVITY_MASK;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        int count = getChildCount();
        int top = getPaddingTop();
        int lineStart = 0;
        while (lineStart < count) {
            // Collect one line: [lineStart, lineEnd).
            int lineWidth = 0;
            int lineHeight = 0;
            int lineEnd = lineStart;
            while (lineEnd < count) {
                View child = getChildAt(lineEnd);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    if (lineWidth > 0 && lineWidth + w > available) {
                        break;
                    }
                    lineWidth += w;
                    lineHeight = Math.max(lineHeight,
                            child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                }
                lineEnd++;
            }

            int x;
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                x = getPaddingLeft() + (available - lineWidth) / 2;
            } else if (horizontal == Gravity.RIGHT) {
                x = getPaddingLeft() + available - lineWidth;
            } else {
                x = getPaddingLeft();
            }
            for (int i = lineStart; i < lineEnd; i++) {
                // In right-to-left layouts the first child of a line sits at its right end.
                View child = getChildAt(rtl ? lineEnd - 1 - (i - lineStart) : i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int cw = child.getMeasuredWidth();
                int ch = child.getMeasuredHeight();
                int space = lineHeight - ch - lp.topMargin - lp.bottomMargin;
                int y = top + lp.topMargin;
                if (vertical == Gravity.CENTER_VERTICAL) {
                    y += space / 2;
                } else if (vertical == Gravity.BOTTOM) {
                    y += space;
                }
                int cl = x + lp.leftMargin;
                child.layout(cl, y, cl + cw, y + ch);
                x = cl + cw + lp.rightMargin;
            }
            top += lineHeight;
            lineStart = lineEnd;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /** Child layout parameters: width, height and margins. */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
