package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of dots under a swipe view: one a page, the current one filled. A tap on the right half
 * asks for the next page, one on the left half for the previous one.
 */
public class RTISwipePageControl extends View {
	public interface OnPageControlClickListener {
		void goForwards();
		void goBackwards();
	}

	private int mPageCount = 0;
	private int mCurrentPage = 0;
	private OnPageControlClickListener mListener = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RTISwipePageControl(Context context) {
		super(context);
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
		invalidate();
	}

	public void setOnPageControlClickListener(OnPageControlClickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
			if (event.getX() > getWidth() / 2)
				mListener.goForwards();
			else
				mListener.goBackwards();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		float spacing = radius * 3;
		float x = (getWidth() - spacing * (mPageCount - 1)) / 2f;
		for (int page = 0; page < mPageCount; page++) {
			mPaint.setColor(page == mCurrentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + page * spacing, getHeight() / 2f, radius, mPaint);
		}
	}
}
