package com.zendetra.landlordmanage.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * 侧滑菜单布局：a list row whose first child is the content and whose other children are menu
 * buttons laid out to the right of it, outside the visible area. Dragging the row to the left
 * reveals the buttons; on release the menu snaps fully open or closed depending on how far (or how
 * fast) it was dragged.
 * <ul>
 * <li>Only one menu is open at a time: touching another row closes the open one.</li>
 * <li>While the menu is open, a tap on the visible part of the content only closes the menu; the
 * content's own click listeners do not fire.</li>
 * <li>A plain tap that no child handles is passed on as the item click of a ListView parent.</li>
 * <li>{@link #setSwipeEnable(boolean)} false turns dragging off (and closes an open menu), so the row
 * behaves as plain content.</li>
 * </ul>
 */
public class SwipeMenuLayout extends ViewGroup {

    /** 动画时长（毫秒） */
    private static final int ANIM_DURATION = 250;

    /** The layout whose menu is currently open, if any. */
    private static SwipeMenuLayout sOpenedLayout;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private boolean mSwipeEnable = true;

    /** Total width of the menu children, i.e. the largest scroll offset. */
    private int mMenuWidth;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    /** The current gesture started on the visible content while the menu was open. */
    private boolean mTapClosesMenu;

    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Turns swiping on or off. Turning it off closes an open menu at once.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
        if (!swipeEnable && getScrollX() != 0) {
            quickClose();
        }
    }

    public boolean isSwipeEnable() {
        return mSwipeEnable;
    }

    /**
     * True when the menu is fully or partly shown.
     */
    public boolean isMenuOpen() {
        return getScrollX() > 0;
    }

    /**
     * Animates the menu fully open, closing any other open menu first.
     */
    public void smoothExpand() {
        if (sOpenedLayout != null && sOpenedLayout != this) {
            sOpenedLayout.smoothClose();
        }
        sOpenedLayout = this;
        animateScrollTo(mMenuWidth);
    }

    /**
     * Animates the menu closed.
     */
    public void smoothClose() {
        if (sOpenedLayout == this) {
            sOpenedLayout = null;
        }
        animateScrollTo(0);
    }

    /**
     * Closes the menu without animation.
     */
    public void quickClose() {
        if (sOpenedLayout == this) {
            sOpenedLayout = null;
        }
        cancelAnimator();
        scrollTo(0, 0);
    }

    // ---------------------------------------------------------------- measure / layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        View content = count > 0 ? getChildAt(0) : null;

        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            contentWidth = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentHeight = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }

        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());

        // Menu buttons keep their own width and are as tall as the row unless they ask otherwise.
        mMenuWidth = 0;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            int availableHeight = Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin);
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
            }
            menu.measure(childWidthSpec, childHeightSpec);
            mMenuWidth += menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        setMeasuredDimension(width, height);

        // Keep an open menu within the (possibly changed) menu width.
        if (getScrollX() > mMenuWidth) {
            scrollTo(mMenuWidth, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            left = childLeft + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onGestureStart(ev);
                // A tap on the content of an open row only closes the menu, so its children
                // must not get it.
                return mTapClosesMenu;
            case MotionEvent.ACTION_MOVE:
                return startDragIfNeeded(ev);
            default:
                return mDragging || mTapClosesMenu;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return super.onTouchEvent(ev);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event (or it was intercepted).
                if (!mDragging && !mTapClosesMenu) {
                    onGestureStart(ev);
                    mVelocityTracker.addMovement(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfNeeded(ev);
                }
                if (mDragging) {
                    float x = ev.getX();
                    int target = getScrollX() + (int) (mLastX - x);
                    scrollTo(Math.max(0, Math.min(mMenuWidth, target)), 0);
                    mLastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    settle(mVelocityTracker.getXVelocity());
                } else if (mTapClosesMenu) {
                    smoothClose();
                } else {
                    performTap();
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle(0);
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * A tap that no child took. Because this layout consumes the gesture to be able to drag, a
     * ListView (or other AdapterView) parent would not see the tap, so its item click is
     * performed here with the row's position; otherwise the layout's own click runs.
     */
    private void performTap() {
        ViewParent parent = getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(this, position, adapterView.getItemIdAtPosition(position));
                return;
            }
        }
        performClick();
    }

    private void onGestureStart(MotionEvent ev) {
        cancelAnimator();
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mDragging = false;
        if (sOpenedLayout != null && sOpenedLayout != this) {
            sOpenedLayout.smoothClose();
        }
        // The content is visible left of (width - scrollX) while the menu shows.
        mTapClosesMenu = getScrollX() > 0 && mDownX < getWidth() - getScrollX();
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
    }

    /**
     * Starts dragging once the finger has moved horizontally further than the touch slop and more
     * than vertically. Returns whether a drag is in progress.
     */
    private boolean startDragIfNeeded(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mMenuWidth > 0) {
            mDragging = true;
            mLastX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                // Keep the list from scrolling vertically while the row is dragged.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    /**
     * Snaps open or closed after a drag: a fast fling decides by its direction, otherwise the menu
     * opens when at least half of it is showing.
     */
    private void settle(float xVelocity) {
        if (xVelocity <= -mMinFlingVelocity * 4) {
            smoothExpand();
        } else if (xVelocity >= mMinFlingVelocity * 4) {
            smoothClose();
        } else if (getScrollX() * 2 >= mMenuWidth && mMenuWidth > 0) {
            smoothExpand();
        } else {
            smoothClose();
        }
    }

    private void endGesture() {
        mDragging = false;
        mTapClosesMenu = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    // ---------------------------------------------------------------- animation

    private void animateScrollTo(int targetX) {
        cancelAnimator();
        int startX = getScrollX();
        if (startX == targetX) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(startX, targetX);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row leaving the screen (or being recycled) comes back closed.
        if (sOpenedLayout == this) {
            sOpenedLayout = null;
        }
        cancelAnimator();
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
