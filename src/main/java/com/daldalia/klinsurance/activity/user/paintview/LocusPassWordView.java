/*
 * Tracks a finger across a 3x3 grid of points and reports the visited sequence. onSizeChanged lays
 * out the points, onTouchEvent drives the shared state (mSelected, mMoving, mError) through
 * checkPoint, and onDraw renders that state; the listener is called at most once per gesture, on
 * lift. Callers may call markError after rejecting a pattern, and the next touch down clears it.
 */
package com.daldalia.klinsurance.activity.user.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：九个点按 0-8 编号（从左到右、从上到下），手指抬起时把连过的点的编号串起来回调，
 * 少于 4 个点时回调 "短"。
 */
public class LocusPassWordView extends View {

	/** 最少连接的点数 */
	private static final int MIN_LENGTH = 4;

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private OnCompleteListener mCompleteListener;
	/**
	 * Centers of the nine points, index i at row i/3 and column i%3; filled in onSizeChanged, so
	 * all zero before the first layout.
	 */
	private final float[][] mPoints = new float[9][2];
	private float mRadius;
	/**
	 * Visited point indices in visit order, never holding the same index twice.
	 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private boolean mError;
	private boolean mMoving;
	private float mMoveX, mMoveY;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.mCompleteListener = listener;
	}

	/** 清除轨迹，回到初始状态 */
	public void reset() {
		mSelected.clear();
		mError = false;
		mMoving = false;
		invalidate();
	}

	/** 把当前轨迹显示为错误状态（红色），下次按下时清除 */
	public void markError() {
		mError = true;
		mMoving = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is a square of the smaller content side, centered in the other direction: at
		// 600x600 with no padding each cell is 200, point 0 sits at (100,100), point 4 at
		// (300,300), and the radius is 60.
		float side = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float cell = side / 3;
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - side) / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - side) / 2;
		for (int i = 0; i < 9; i++) {
			mPoints[i][0] = left + cell * (i % 3) + cell / 2;
			mPoints[i][1] = top + cell * (i / 3) + cell / 2;
		}
		mRadius = cell * 0.3f;
		mCirclePaint.setStrokeWidth(Math.max(2, mRadius / 12));
		mLinePaint.setStrokeWidth(Math.max(3, mRadius / 5));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mError ? Color.rgb(0xe0, 0x3c, 0x3c) : Color.rgb(0x2f, 0x8e, 0xe0);
		mLinePaint.setColor(color);
		mFillPaint.setColor(color);
		// 连线
		for (int i = 1; i < mSelected.size(); i++) {
			float[] a = mPoints[mSelected.get(i - 1)], b = mPoints[mSelected.get(i)];
			canvas.drawLine(a[0], a[1], b[0], b[1], mLinePaint);
		}
		// While the finger is down, a line follows it from the last visited point.
		if (mMoving && !mSelected.isEmpty()) {
			float[] a = mPoints[mSelected.get(mSelected.size() - 1)];
			canvas.drawLine(a[0], a[1], mMoveX, mMoveY, mLinePaint);
		}
		// 九个点
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			mCirclePaint.setColor(selected ? color : Color.GRAY);
			canvas.drawCircle(mPoints[i][0], mPoints[i][1], mRadius, mCirclePaint);
			if (selected) {
				canvas.drawCircle(mPoints[i][0], mPoints[i][1], mRadius / 3, mFillPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		mMoveX = event.getX();
		mMoveY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts clean, which also clears a pattern shown by markError.
			reset();
			mMoving = true;
			checkPoint(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMoving) {
				checkPoint(mMoveX, mMoveY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoving) {
				break;
			}
			mMoving = false;
			// A lift that touched no point ends without calling the listener.
			if (mSelected.isEmpty()) {
				break;
			}
			String password;
			// For example visiting 0,4,8,5 reports "0485"; three or fewer points turn the pattern
			// red and report "短" instead.
			if (mSelected.size() < MIN_LENGTH) {
				mError = true;
				password = "短";
			} else {
				StringBuilder sb = new StringBuilder();
				for (Integer i : mSelected) {
					sb.append(i);
				}
				password = sb.toString();
			}
			invalidate();
			if (mCompleteListener != null) {
				mCompleteListener.onComplete(password);
			}
			// Returns here to skip the shared invalidate below, which was already done.
			return true;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		invalidate();
		return true;
	}

	/** 手指经过某个点时把它加入轨迹；跳过的中间点（同一行、列或对角线）一并加入 */
	private void checkPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - mPoints[i][0], dy = y - mPoints[i][1];
			if (dx * dx + dy * dy <= mRadius * mRadius && !mSelected.contains(i)) {
				if (!mSelected.isEmpty()) {
					int last = mSelected.get(mSelected.size() - 1);
					// Summing the rows and columns of both points gives twice their midpoint; only
					// when both sums are even does a grid point lie exactly between them. From 0
					// to 8: r=2, c=2, so mid is 4; from 0 to 1: c=1, so no midpoint.
					int r = last / 3 + i / 3, c = last % 3 + i % 3;
					int mid = (r / 2) * 3 + c / 2;
					if (r % 2 == 0 && c % 2 == 0 && !mSelected.contains(mid)) {
						mSelected.add(mid);
					}
				}
				// Only the first unvisited point under the finger is taken per call.
				mSelected.add(i);
				return;
			}
		}
	}
}
