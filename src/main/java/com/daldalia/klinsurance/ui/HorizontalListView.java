/*
 * A horizontally scrolling list that builds a view for every adapter item and places the views
 * side by side, scrolling by shifting its own scroll offset. A data change sets mDataChanged. The
 * next onMeasure rebuilds all children, and onLayout positions them and applies any pending
 * setSelection. Drags and flings move the offset through the Scroller, and every offset is clamped
 * between 0 and getMaxScrollX().
 */
package com.daldalia.klinsurance.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表：把适配器的所有子视图从左到右排开，可拖动、快速滑动。
 * 点击列表（未被子视图自身消费的点击）时回调 setOnClickListener 设置的监听。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure pass builds the children.
	 */
	private boolean mDataChanged = true;
	/**
	 * Item index to scroll to at the next layout, or -1 for none.
	 */
	private int mPendingSelection = -1;
	private int mSelectedPosition = -1;
	private OnClickListener mClickListener;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop, mMinFling, mMaxFling;
	private float mDownX, mLastX;
	private boolean mDragging;

	/**
	 * Any adapter change only flags a rebuild and requests layout; the views are recreated on the
	 * next measure.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is removed from the old adapter first, so that adapter no longer triggers
		// rebuilds here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		// Stops any fling and returns to the start, since old offsets do not fit the new content.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return mSelectedPosition >= 0 && mSelectedPosition < getChildCount() ? getChildAt(mSelectedPosition) : null;
	}

	/** 滚动到指定位置；位置不小于总数时滚动到末尾 */
	@Override
	public void setSelection(int position) {
		mPendingSelection = Math.max(position, 0);
		// Example with 5 items: setSelection(2) scrolls child 2 to the left edge as far as the end
		// allows; setSelection(9) scrolls to the end and leaves no selected view.
		mSelectedPosition = mAdapter != null && position < mAdapter.getCount() ? position : -1;
		requestLayout();
	}

	/** AdapterView 不允许设置点击监听，这里保存下来，点击列表时回调 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mClickListener = listener;
	}

	/** 重新生成全部子视图 */
	private void fillChildren() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The null convertView means each item gets a new view from the adapter; no views are
			// reused.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// The true flag adds the child without requesting another layout, which matters
			// because this runs inside onMeasure.
			addViewInLayout(child, -1, lp, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int vPadding = getPaddingTop() + getPaddingBottom();
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(heightSize - vPadding, 0), MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Unless a width is fixed, each child takes its natural width, so the content can be
			// wider than the view and is reached by scrolling.
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
			child.measure(widthSpec, heightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Example: with AT_MOST 200, padding 10 and a tallest child of 150, the height is 160; a
		// tallest child of 195 is capped at 200.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight + vPadding, heightSize) : maxHeight + vPadding;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Child left edge minus the left padding puts that item flush with the padding; a position
		// past the end scrolls to the maximum.
		if (mPendingSelection >= 0) {
			scrollTo(mPendingSelection < getChildCount() ? getChildAt(mPendingSelection).getLeft() - getPaddingLeft()
					: getMaxScrollX(), 0);
			mPendingSelection = -1;
		}
		// Re-clamps because the content may have shrunk below the current offset.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int getMaxScrollX() {
		int content = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		// Example: with no padding, three 200-pixel children and a width of 450, the result is
		// 150; content narrower than the view gives 0.
		return Math.max(content - getWidth(), 0);
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, getMaxScrollX()));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch that lands during a fling counts as a drag, so it stops the fling and is
			// taken from the children instead of clicking one.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			break;
		}
		return mDragging;
	}

	private void startDrag(float x) {
		mDragging = true;
		// Resetting mLastX here stops the first scroll step from jumping by the slop distance.
		mLastX = x;
		if (getParent() != null) {
			// Keeps an enclosing scroll container from taking over the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			if (mDragging) {
				// When the finger moves left, mLastX - x is positive, so the offset grows and the
				// content moves left.
				scrollTo(clamp(getScrollX() + (int) (mLastX - ev.getX())), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFling) {
					// Velocity is negated because a rightward finger speed means scrolling back
					// toward offset 0.
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
					postInvalidate();
				}
			} else if (mClickListener != null) {
				playSoundEffect(SoundEffectConstants.CLICK);
				mClickListener.onClick(this);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// ACTION_UP falls into this case, so both ways a gesture can end clear the drag flag
			// and recycle the tracker.
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
