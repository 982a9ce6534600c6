/*
 * Presents pages side by side in a horizontal scroller and snaps between them after a swipe. Every
 * added child goes into one horizontal LinearLayout with its width forced to the page width, which
 * starts at the screen width. addToRelativeLayout builds those pages by slicing the loaded window
 * items into window-wide columns by their left edge. Touch events pass through
 * onInterceptTouchEvent, which decides once per gesture whether motion is mostly horizontal or
 * vertical, and then through SwipeOnTouchListener, which picks the target page on release; both
 * share the gesture start point and direction flags kept on the view. Initialize must run before
 * addToRelativeLayout so that page items get the button listener and backlight control.
 */
package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravivel.rtipanel.RTIBacklightControl;
import com.bravivel.rtipanel.RTIDatabaseCache;
import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

import java.util.List;

public class RTISwipeView extends HorizontalScrollView implements RTIObjectInterface
{
	private Context mContext;
	private int inactive_sysvar;
	private int visible_sysvar;
	private int switch_sysvar;
	private Rect positionRect;
	/**
	 * Default display width in pixels, read once at construction; setPageWidth measures its
	 * centring inset against it.
	 */
	private int SCREEN_WIDTH;
	RTIMainPanelActivity m_RTIActivity = null;
	private LinearLayout mLinearLayout;
	/**
	 * Outer listener stored by the overridden setOnTouchListener; SwipeOnTouchListener offers it
	 * each event before doing its own paging.
	 */
	private OnTouchListener mOnTouchListener;
	/**
	 * Listener given to every item placed on a page; set by Initialize.
	 */
	private OnTouchListener mButtonOnTouchListener;
	private SwipeOnTouchListener mSwipeOnTouchListener;
	private boolean disabledDefault;

	private int mMotionStartX;
	private int mMotionStartY;
	private boolean mMostlyScrollingInX = false;
	private boolean mMostlyScrollingInY = false;
	/**
	 * True once this view has taken a horizontal gesture away from its children; actionMove then
	 * feeds the scroller a synthetic down and clears it.
	 */
	private boolean mJustInterceptedAndIgnored = false;
	
	/**
	 * Static, so setSwipeThreshold changes the minimum release distance, in pixels, for every
	 * swipe view at once.
	 */
	private static int DEFAULT_SWIPE_THRESHOLD = 60;
	
	/**
	 * Set and cleared by scrollToPage and onLayout so that a scroll made before layout is repeated
	 * once the content has been measured.
	 */
	protected boolean mCallScrollToPageInOnLayout = false;
	
	private int mCurrentPage = 0;
	
	/**
	 * Scroll distance between pages and the width forced onto each added page.
	 */
	private int mPageWidth = 0;
	private OnPageChangedListener mOnPageChangedListener = null;
	private RTISwipePageControl mPageControl = null;
	private RTIBacklightControl mBacklightControl = null;
	

	public RTISwipeView(
			Context context, 
			Rect coords,
			RTIButtonAppearance aButtonInfo)
	{
		super(context);
		mContext = context;
		initSwipeView();
		this.setId(aButtonInfo.buttonID);
		inactive_sysvar = aButtonInfo.inactiveSysvar;
		visible_sysvar = aButtonInfo.visibleSysvar;
		switch_sysvar = aButtonInfo.objectSysvar;
		positionRect = aButtonInfo.position;

		disabledDefault = aButtonInfo.disabled;
		
	}

	public RTISwipeView(
			Context context, 
			AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initSwipeView();
	}

	public RTISwipeView(
			Context context, 
			AttributeSet attrs, 
			int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initSwipeView();
	}
	
	private void initSwipeView()
	{
		Log.i("SwipeView","Initialising SwipeView");
		mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Uses super.addView because this class's addView overloads redirect into mLinearLayout,
		// which would not exist yet.
		super.addView(mLinearLayout, -1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.setSmoothScrollingEnabled(true);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
        
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display.getWidth gives the whole display width, so pages fill the screen until
		// setPageWidth changes it.
		SCREEN_WIDTH = display.getWidth();
		
		mPageWidth = SCREEN_WIDTH;
		mCurrentPage = 0;
		

		mSwipeOnTouchListener = new SwipeOnTouchListener();
		// Goes to the base method because the override below only records an outer listener and
		// would never install the swipe handling.
		super.setOnTouchListener(mSwipeOnTouchListener);
		
	}
	
	@Override
	public void requestChildFocus(View child, View focused) 
	{
		// Does not call the base method, so a child taking focus cannot scroll the view away from
		// the current page.
		this.requestFocus();
	}
	
	@Override
	public void addView(View child)
	{
		addView(child, -1);
	}
	
	@Override
	public void addView(View child, int index)
	{
        ViewGroup.LayoutParams params;
        
        if (child.getLayoutParams() == null)
		{
        	// Each page gets exactly one page width; the height fills the container.
        	params = new FrameLayout.LayoutParams(mPageWidth, LayoutParams.MATCH_PARENT);
		}
        else
        {
        	params = child.getLayoutParams();
        	// Any width the caller set is replaced, so every page is exactly one page step wide.
        	params.width = mPageWidth;
        }
        
        addView(child, index, params);
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params)
	{	
		// Mutates the caller's params so the page is one page width wide.
		params.width = mPageWidth;
        addView(child, -1, params);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		requestLayout();
		invalidate();
		
		// Children live inside the inner row, so getPageCount and the page walks below count this
		// container's children, not the scroller's.
		mLinearLayout.addView(child, index, params);
	}
	
	
	
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
    {
        super.onLayout(changed, left, top, right, bottom);
        // Repeats a scroll requested before layout, when the inner row had no width to scroll
        // across yet.
        if (this.mCallScrollToPageInOnLayout)
        {
            this.scrollToPage(this.mCurrentPage);
            this.mCallScrollToPageInOnLayout = false;
        }
    }
    
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) 
    {
    	// Returning false stops focus from being handed to page items when focus moves into this
    	// view.
    	return false;
    }
    
    

    
    @Override
    public void setOnTouchListener(OnTouchListener l)
    {
    	// The swipe listener installed in initSwipeView stays in place; this one is only offered
    	// each event first.
    	mOnTouchListener = l;
    }
	
	public void Initialize(
			OnTouchListener aTouchListener, 
			RTIBacklightControl aBacklightControl)
	{
		// Both are stored for addToRelativeLayout, which attaches them to page items and videos as
		// they are created.
		mButtonOnTouchListener = aTouchListener;
		mBacklightControl = aBacklightControl;
	}

	public LinearLayout getChildContainer() 
	{
		return mLinearLayout;
	}
	
	
	public int getSwipeThreshold() 
	{
		return DEFAULT_SWIPE_THRESHOLD;
	}

	/**
	 * Writes the static field, so the new value applies to all instances.
	 */
	public void setSwipeThreshold(int touchSlop) 
	{
		RTISwipeView.DEFAULT_SWIPE_THRESHOLD = touchSlop;
	}
	

	public int getCurrentPage() 
	{
		return mCurrentPage;
	}

	public int getPageCount() 
	{
		// Pages are the inner row's children, so the count is zero until addToRelativeLayout or
		// addView has added some.
		return mLinearLayout.getChildCount();
	}

	public void scrollToPage(int whichPage) 
	{
		scrollToPage(whichPage, false);
	}

	public void smoothScrollToPage(int whichPage) 
	{
		scrollToPage(whichPage, true);
	}
	
	private void scrollToPage(int whichPage, boolean isSmoothScroll) {
		final int oldPage = mCurrentPage;
		
		
		// Steps back one place, so a request one past the end, as goForwards sends on the last
		// page, lands on the last page; with three pages, 3 becomes 2.
		if (whichPage >= getPageCount() && getPageCount() > 0) 
		{
			whichPage--;
		}
		else if (whichPage < 0) 
		{
			whichPage = 0;	
		}
			
		// Target offset is page index times page width; with 800 pixel pages, page 2 scrolls to x
		// 1600.
		if(isSmoothScroll)
			smoothScrollTo(whichPage * mPageWidth, 0);
		else
			scrollTo(whichPage * mPageWidth, 0);
		

		mCurrentPage = whichPage;
		
		// Listeners and the page control hear only real changes, so a snap back to the same page
		// stays silent.
		if (mOnPageChangedListener != null && oldPage != whichPage) {
			mOnPageChangedListener.onPageChanged(oldPage, mCurrentPage);
		}
		
		if (mPageControl != null && oldPage != whichPage) 
		{
			mPageControl.setCurrentPage(mCurrentPage);
		}
		
		// Flips rather than sets the flag, so onLayout repeats the scroll only when the flag is
		// left true.
		mCallScrollToPageInOnLayout = !(mCallScrollToPageInOnLayout);

	}
	

    public int setPageWidth(int aPageWidth) {
    	mPageWidth = aPageWidth;
		// Returns the side inset that centres one page on screen; a 1080 pixel screen with 800
		// pixel pages gives 140.
		return (SCREEN_WIDTH - mPageWidth)/2;
	}
    
    
    public int calculatePageSize(ViewGroup.MarginLayoutParams param)
    {
    	// The page step includes both side margins, so adjacent pages keep their spacing.
    	return setPageWidth(param.leftMargin + param.width + param.rightMargin);
    }

	public int getPageWidth() 
	{
		return mPageWidth;
	}
	
	public void setPageControl(RTISwipePageControl pageControl) 
	{
		mPageControl = pageControl;
		// Syncs the control with pages already added; pages added later are not reported to it.
		mPageControl.setPageCount(getPageCount());
		mPageControl.setCurrentPage(mCurrentPage);
		mPageControl.setOnPageControlClickListener(new RTISwipePageControl.OnPageControlClickListener() 
		{
			public void goForwards() {
				// Past-the-end and negative targets are clamped by scrollToPage.
				smoothScrollToPage(mCurrentPage + 1);
			}
			
			public void goBackwards() {
				smoothScrollToPage(mCurrentPage - 1);
			}
		});
	}
	
	public RTISwipePageControl getPageControl() 
	{
		return mPageControl;
	}

	public void setOnPageChangedListener(OnPageChangedListener pageChangedListener) {
		mOnPageChangedListener = pageChangedListener;
	}
	
	public OnPageChangedListener getOnPageChangedListener() {
		return mOnPageChangedListener;
	}
	

	public static interface OnPageChangedListener {
		public void onPageChanged(int oldPage, int newPage);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		// The base method always runs first so the scroller keeps its own drag tracking for every
		// event, even when this method overrides its answer.
		boolean thisIsIntercepted = super.onInterceptTouchEvent(event);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			
			mMotionStartX = (int) event.getX();
			mMotionStartY = (int) event.getY();
			
			// A flag still set means this down follows an intercepted gesture, such as the
			// synthetic down from actionMove, so the direction found earlier is kept.
			if (!mJustInterceptedAndIgnored){
				
				mMostlyScrollingInX = false;
				mMostlyScrollingInY = false;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE){
			
			
			detectMostlyScrollingDirection(event);
		}

		if (mMostlyScrollingInY){
			
			// Vertical gestures stay with the children, for instance a slider or list on a page.
			return false;
		}
		else if (mMostlyScrollingInX){
			
			// Marks the gesture so actionMove knows to replay a down to the scroller.
			mJustInterceptedAndIgnored = true;
			return true;
		}
		
		
		return thisIsIntercepted;
	}

	
	private void detectMostlyScrollingDirection(MotionEvent event){
		
		// Direction is decided once per gesture; actionUp clears both flags for the next one.
		if (!mMostlyScrollingInX && !mMostlyScrollingInY){
			
		    float dx = Math.abs(mMotionStartX - event.getX());
	        float dy = Math.abs(mMotionStartY - event.getY());

	        // A 5 pixel margin leaves near-diagonal moves undecided; dx 20 and dy 10 decides
	        // horizontal, while dx 12 and dy 10 decides nothing yet.
	        if (dy > dx + 5){
	        	
	        	mMostlyScrollingInY = true;
	        }
	        else if (dx > dy + 5){
	        	
	        	mMostlyScrollingInX = true;
	        }
		}
	}
	
	
	
	private class SwipeOnTouchListener implements OnTouchListener
	{
		private int mDistanceX;
		private int mPreviousDirection;
		
		private boolean mSendingDummyMotionEvent = false;
		private boolean mFirstMotionEvent = true;
		
		public boolean onTouch(View view, MotionEvent event) 
		{
			// Lets the activity claim touches meant for its own controls; returning false leaves
			// the event to the view's normal handling.
			if (m_RTIActivity != null && m_RTIActivity.childControlTouchEvent(view)){
				return false;				
			}			
			
			// The outer listener sees events of gestures this view has not intercepted, plus the
			// synthetic down.
			if (mOnTouchListener != null 
				&& !mJustInterceptedAndIgnored 
				|| mOnTouchListener != null && mSendingDummyMotionEvent){	
				
				if (mOnTouchListener.onTouch(view, event)){
				
					// Even when the outer listener consumes the release, the view still snaps to a
					// page.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						actionUp(event);
					}
						
					return true;
				}
			}
			
			
			// The synthetic down is not tracked here; returning false hands it to the scroller's
			// own touch handling so a drag starts from the original point.
			if (mSendingDummyMotionEvent){
				
				mSendingDummyMotionEvent = false;
				return false;
			}
			

			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN: 
				{
					return actionDown(event);
				}
				case MotionEvent.ACTION_MOVE: 
				{
					return actionMove(event);
				}
				case MotionEvent.ACTION_UP:
				{
					return actionUp(event);
				}
				default:
					break;
			}
			
			
			return false;
		}
		
		private boolean actionDown(MotionEvent event){
			
			
			mMotionStartX = (int) event.getX();
			mMotionStartY = (int) event.getY();
			// Lets actionMove reset the origin on direction reversals; actionUp sets it back to
			// true.
			mFirstMotionEvent = false;
			
			return false;
		}
		
		private boolean actionMove(MotionEvent event){
			
			// Positive when the finger has moved left, the direction that shows later pages; start
			// 500 and current 430 give 70.
			int distanceX = mMotionStartX - (int) event.getX();
			int direction = -1;
			
			if (distanceX < 0) 
			{
				// Direction 1 means the distance grows, or falls by less than 4 pixels; with a
				// stored 60 and a new 70, 56 <= 70, so direction is 1.
				if (mDistanceX + 4 <= distanceX) // hysteresis!
					direction = 1;
			} 
			else 
			{
				if (mDistanceX - 4 <= distanceX) // hysteresis!
					direction = 1;
			}
			
			// On a reversal the origin moves to the current point and the distance restarts at
			// zero, so the release decision uses only the latest stroke.
			if (direction != mPreviousDirection && !mFirstMotionEvent) {
				mMotionStartX = (int) event.getX();
				mDistanceX = mMotionStartX - (int) event.getX();
			}
			else{
				mDistanceX = distanceX;				
			}
			
			mPreviousDirection = direction;
			
			if(mJustInterceptedAndIgnored) 
			{						
				mSendingDummyMotionEvent = true;
				// Replays a down at the gesture start so the scroller, which lost the original
				// down to a child, can begin dragging.
				dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, mMotionStartX, mMotionStartY, event.getPressure(), event.getSize(), event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags()));

				// Cleared only after dispatch, since onInterceptTouchEvent for the synthetic down
				// sees the flag still set and keeps the direction flags.
				mJustInterceptedAndIgnored = false;
				return true;
			}
			return false;			
		}

		private boolean actionUp(MotionEvent event){
					
			
			float currentHorizontalPosition = getScrollX();
			
			// Integer division, so a 2400 pixel row of 800 pixel pages gives 3.
			float pageCount = mLinearLayout.getMeasuredWidth() / mPageWidth;		
			// Fractional page position; a scroll of 1400 over 800 pixel pages is 1.75.
			float currentPage = currentHorizontalPosition / mPageWidth;
			
			// Short drags that match neither case below snap back to the current page.
			int whereToGo = mCurrentPage;
			
			if (mPreviousDirection == 1) {// Scroll right
				
				if (mDistanceX > DEFAULT_SWIPE_THRESHOLD) {
					if (mCurrentPage + 1 < pageCount) {
						// Truncation moves one page on from where the scroll now sits; 0.25
						// becomes page 1.
						whereToGo = (int) (currentPage + 1);
					}
				} else {
					if (Math.round(currentPage) == pageCount - 1) 
					{
						// Near the last page a short rightward drag still targets one past it,
						// which scrollToPage steps back to the last page; with 3 pages, 2.06 gives
						// 3, then 2.
						whereToGo = (int) (currentPage + 1);
					}
				}
			} 
			else // Scroll left
			{
				if (mDistanceX < -DEFAULT_SWIPE_THRESHOLD) 
				{
					// Truncation lands on the page whose left part is showing; 1.75 goes back to
					// page 1.
					whereToGo = (int) (currentPage);
				} 
				else 
				{
					if (Math.round(currentPage) == 0) 
					{
						whereToGo = (int) (currentPage);
					}
				}
			}
			smoothScrollToPage(whereToGo);
			
			mFirstMotionEvent = true;
			// Clears gesture state so the next swipe starts fresh, including the direction flags
			// shared with onInterceptTouchEvent.
			mDistanceX = 0;
			mMostlyScrollingInX = false;
			mMostlyScrollingInY = false;
			
			return true;				
		}
	}




	/**
	 * Only visibility follows a sysvar here; the sysvar argument itself is not read.
	 */
	public void sysvarChanged(int sysvar)
	{
		// Verify visiblity of object
		if (-1 != visible_sysvar)
		{
			// Get the current rectangle which is the current visiblity
			Rect currentRect = getViewRect();
			// Set the visibility
			if (currentRect != null)
			{
				boolean visible = TWStack.GetVariableBoolValue(visible_sysvar);
				setVisibility(visible?VISIBLE:INVISIBLE);
			}
		}
		invalidate();
	}
	
	@Override
	public Rect getViewRect() 
	{
		return positionRect;
	}

	@Override
	public void addToRelativeLayout(
			RTIMainPanelActivity anRTIActivity, 
			RelativeLayout p1, 
			int screenOrientation, 
			RTIDeviceSize anRTIDeviceSize)
	{
		Rect windowRect = getViewRect();
		// Note the activity for any events
		m_RTIActivity = anRTIActivity;
		
		if (windowRect == null)
		{
			// Without a position the view is kept in the layout as a hidden 1x1 placeholder at the
			// origin.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
			params.leftMargin = 0;
			params.topMargin = 0;
			p1.addView(this, params);
			setVisibility(View.INVISIBLE);
		}
		else
		{
			boolean inScaleToDevice = RTIDatabaseCache.getScaleToDeviceFlag();
			List<View> views = RTIModel.loadScrollingWindowItems(
					mContext,
					anRTIActivity, 
					this.getId(),
					screenOrientation,
					inScaleToDevice,
					anRTIDeviceSize);
		
			//Add the pages
			int index = 0;
			// Each pass builds one page from items whose left edge falls in that page's column;
			// the loop ends at the first column that holds no item.
			boolean pageContentFinished = false;
			while (!pageContentFinished)
			{
				RelativeLayout pageLayout = new RelativeLayout(mContext);
				pageLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				
				// Column bounds for this page; with a 400 pixel window, page 1 takes left edges
				// 400 to 799.
				int maxX = (index + 1) * windowRect.width();
				int minX = index * windowRect.width();
				pageContentFinished = true;
				for (View nextView : views)
				{
					if (nextView instanceof RTIObjectInterface)
					{
						try
						{
							RTIObjectInterface objectView = (RTIObjectInterface)nextView;
							Rect objRect = objectView.getViewRect();
							if (objRect != null)
							{
								if ((objRect.left >= minX) && (objRect.left < maxX))
								{
									// Shifts the item's rect into page coordinates before it is
									// placed; the shifted left is then below every later column's
									// minimum, so no item is placed twice.
									objRect.left -= minX;
									objRect.right -= minX;
									objectView.addToRelativeLayout(anRTIActivity, pageLayout, screenOrientation, anRTIDeviceSize);
									nextView.setOnTouchListener(mButtonOnTouchListener);
									// Items on a page are set to delay their down state, since a
									// touch may turn into a swipe.
									objectView.setDelayButtonDown(true);
									// Passes the screen orientation as the sysvar argument to
									// refresh the item's state once it is placed.
									objectView.sysvarChanged(screenOrientation);
									pageContentFinished = false;
									
									if (nextView instanceof RTIBarGraph)
									{										
										RTIBarGraph.OnSeekBarChangeListener listener = anRTIActivity;
										RTIBarGraph progressBar = (RTIBarGraph)nextView;
										progressBar.setOnSeekBarChangeListener(listener);	
									}
									else if (nextView instanceof RTIRTSPVideo)
									{
										((RTIRTSPVideo) nextView).ConstructPlayer(mContext, mButtonOnTouchListener, mBacklightControl);
									}
								}
							}
						}
						catch (Exception e)
						{
							// A failing item is skipped; the page still counts as having content
							// if another item was placed.
							e.printStackTrace();
						}
					}
				}
				if (!pageContentFinished)
				{
					// Goes through this class's addView, which sets the page width to the page
					// step.
					this.addView(pageLayout);
					index++;
				}
			} // end while
			
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The scroller sits at the window rect, while page widths come from mPageWidth, which
			// may differ from the window width.
			params.leftMargin = windowRect.left;
			params.topMargin = windowRect.top;
			params.width = windowRect.width();
			params.height = windowRect.height();
			
			p1.addView(this, params);
		}
	}

	@Override
	public void stopProcessing() 
	{
		// Walks each page and then each item on it, stopping any object that takes part in the
		// processing interface.
		int pages = mLinearLayout.getChildCount();
		for (int i = 0; i < pages; i++)
		{
			View nextView = mLinearLayout.getChildAt(i);
			if (nextView instanceof RelativeLayout)
			{
				RelativeLayout relView = (RelativeLayout)nextView;
				int children = relView.getChildCount();
				for (int j = 0; j < children; j++)
				{
					nextView = relView.getChildAt(j);
					if (nextView instanceof RTIObjectInterface)
					{
						RTIObjectInterface rtiView = (RTIObjectInterface)nextView;
						rtiView.stopProcessing();
					}
				}
			}
		}
	}


	@Override
	public boolean sendButtonEvents() {
		return true;
	}





	@Override
	public boolean getDelayButtonDown() {

		return false;
	}





	@Override
	public void setDelayButtonDown(boolean delayDown) {

		
	}





	@Override
	public boolean shouldDelayChildPressedState() {

		return false;
	}
	


	

	@Override
	public boolean shouldSustain() {
		return false;
	}

	@Override
	public void setInactive(boolean inactive) 
	{
		// Only clickability changes; swiping is still handled by the touch listener.
		setClickable(!inactive);
	}

	@Override
	public void orientationChanged(int screenOrientation) {
		
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		//Stop trackball events for this type of object
		return true;
	}
	
	public void StartChildPlaying()
	{
		int pages = mLinearLayout.getChildCount();
		for (int i = 0; i < pages; i++)
		{
			View nextView = mLinearLayout.getChildAt(i);
			if (nextView instanceof RelativeLayout)
			{
				RelativeLayout relView = (RelativeLayout)nextView;
				int children = relView.getChildCount();
				for (int j = 0; j < children; j++)
				{
					nextView = relView.getChildAt(j);
					if (nextView instanceof RTIRTSPVideo)
					{
						RTIRTSPVideo rtiView = (RTIRTSPVideo)nextView;
						// Same two-level walk as stopProcessing, but only video items are started.
						rtiView.StartPlaying();
					}
				}
			}
		}
	}
	
	public void StopChildPlaying()
	{
		int pages = mLinearLayout.getChildCount();
		for (int i = 0; i < pages; i++)
		{
			View nextView = mLinearLayout.getChildAt(i);
			if (nextView instanceof RelativeLayout)
			{
				RelativeLayout relView = (RelativeLayout)nextView;
				int children = relView.getChildCount();
				for (int j = 0; j < children; j++)
				{
					nextView = relView.getChildAt(j);
					if (nextView instanceof RTIRTSPVideo)
					{
						RTIRTSPVideo rtiView = (RTIRTSPVideo)nextView;
						// Stops every video on every page, not only those on the current page.
						rtiView.StopPlaying(true);
					}
				}
			}
		}
	}

	@Override
	public void networkConnected() 
	{
		
	}

	@Override
	public void networkDisconnected() 
	{
		
	}
}
