/*
 * GridView that sizes itself to its content. When hasScrollBar is set, onMeasure lets its height
 * grow to fit every row, for use inside a scrolling parent. updateGridViewLayoutParams sets the
 * column count and a width summed from the measured first-row items. That width is cached per
 * column count in a static map shared by all instances. When a listener is set, touches that land
 * outside any item go to that listener instead of the normal grid handling.
 */
package com.zendetra.landlordmanage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 流式布局（GridView横向显示按排列方式进行分列）
 * 对于第一行不足字段的，显示到第一行，之后的依次往后进行排列
 *
 */
public class FlowGridView extends GridView {
	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	/**
	 * Defaults to true, which makes onMeasure ignore the parent's height limit.
	 */
	public boolean hasScrollBar = true;
    // 按列数缓存的宽度
    static SparseIntArray gridViewWidth = new SparseIntArray();
	/**
	 * 方法用途：处理GridView触摸到空白位置的事件
	 */
	public interface OnTouchInvalidPositionListener {
		/**
		 * 当GridView触摸到空白位置时回调的方法
		 * 
		 * <b>例子：</b> 当GridView点击到空白处时，如果只想处理MotionEvent.ACTION_UP事件：
		 * <pre><code>FlowGridView flowGridView = (FlowGridView) findViewById(R.id.gridView);
		 * flowGridView.setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {
		 *
		 * 	@Override
		 * 	public boolean onTouchInvalidPosition(int motionEvent) {
		 * 		if (MotionEvent.ACTION_UP == motionEvent) {
		 * 			System.out.println("onTouchInvalidPosition===============");
		 * 		}
		 *
		 * 		return false;// 根据项目实际需求，处理完后，是否继续传递此事件
		 * 	}
		 * });
		 * </code></pre>
		 *
		 * @param motionEvent 点击或滑动事件。<br>
		 * 可能的取值有：<br>
		 * {@link MotionEvent#ACTION_DOWN}、{@link MotionEvent#ACTION_MOVE}、
		 * {@link MotionEvent#ACTION_UP}等。<br>
		 * 详解可参考 {@link MotionEvent}
		 *
		 * @return true表示不继续传递此事件；否则是false
		 */
		boolean onTouchInvalidPosition(int motionEvent);
	}
	/**
	 * 初始化
	 */
	public FlowGridView(Context context) {
		this(context, null);
	}
	/**
	 * 初始化
	 *
	 * @param context
	 * @param attrs
	 */
	public FlowGridView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public FlowGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(hasScrollBar) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, so with AT_MOST
			// the grid measures to the full height of all rows instead of scrolling.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 设置触摸到空白位置的事件监听器
	 *
	 * @param l
	 */
	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener l) {
		mTouchInvalidPosListener = l;
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchInvalidPosListener == null) {// 未设置事件监听，所以不特殊处理
			return super.onTouchEvent(event);
		}
		if (!isEnabled()) {
			// A disabled grid still consumes the event when clickable, as a plain View does, and
			// the listener is not called.
			return isClickable() || isLongClickable();
		}
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// pointToPosition returns INVALID_POSITION for gaps and empty space; the listener's return
		// value then becomes this method's result.
		final int motionPosition = pointToPosition(x, y);
		if (motionPosition == INVALID_POSITION) {
			return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 方法用途：及时更新gridview 的 layoutParam 的宽度等信息 <br>
	 * @param gridView 要更新的gridview
	 * @param num 如果gridView 中的字段很多的话，每行的个数为num个
	 */
	public void updateGridViewLayoutParams(FlowGridView gridView, int num) {
		// An adapter must already be set, or getAdapter() returns null and this line throws.
		int count = gridView.getAdapter().getCount();
		if(count > 0) {
			int columnNum = 0;
			if (count < num) {
				// When count is below num, count % num equals count: count 3 with num 5 gives 3
				// columns, while count 7 with num 5 gives 5.
				columnNum = count % num;
			} else {
				columnNum = num;
			}
			gridView.setNumColumns(columnNum);
            int width = 0;
            // The cache is keyed by column count only, so any two grids with the same count share
            // one width, even with different items.
            int tempColumnNum = gridViewWidth.get(columnNum);
            if (tempColumnNum != 0) {//当前number对应的宽度不为0
                width = tempColumnNum;
            } else {
                int itemCount = 0;
                if (count < num) {
                    itemCount = count;
                } else {
                    itemCount = num;
                }
                for (int i = 0; i < itemCount; i++) {
                    // Each item is built fresh and measured with spec 0 (UNSPECIFIED), so the sum
                    // is the items' natural widths without column spacing or grid padding.
                    View childView = gridView.getAdapter().getView(i, null, gridView);
                    childView.measure(0, 0);
                    width += childView.getMeasuredWidth();
                }
            }
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.width = width;
			gridView.setLayoutParams(params);
            // Only the first width for a column count is kept, and a zero width is never cached,
            // so it is measured again next time.
            if (gridViewWidth.get(columnNum) == 0) {
                gridViewWidth.append(columnNum, width);
            }
		}
	}



}
