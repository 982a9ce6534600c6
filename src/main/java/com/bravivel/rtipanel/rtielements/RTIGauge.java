package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

/**
 * Gauge class (horizontal and vertical) - used to draw and handle Gauges
 * @see RTIObjectInterface
 */
public class RTIGauge extends ProgressBar implements RTIObjectInterface{
    /**
     * This is the same Rect object as the appearance's position. The constructor moves its left or
     * top edge in place.
     */
    private Rect positionRect;
    private int bargraph_sysvar;
    private int visible_sysvar;
    private int maximum;
    private int minimum;
    private int steps;
    private boolean m_bVertical;

    /**
     * Contructor for RTIGauge
     * @param context - context of ProgressBar
     * @param position dimensions of ProgressBar
     * @param progBarDatum - holds information about this element
     */
    public RTIGauge (Context context, Rect position, RTIButtonAppearance progBarDatum) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        // Vertical means taller than wide. orientationChanged recomputes this from the current
        // rect.
        m_bVertical = (position != null && position.width() < position.height());

        // Progress is always on a 0..100 scale. Sysvar values are mapped onto it by
        // scaleValueToPosition.
        setMaximum(100);

        RTIBarGraphParams barGraphParams = new RTIBarGraphParams();
        RTIModel.getBarGraphParameters(progBarDatum.buttonID, barGraphParams);
        minimum = barGraphParams.minimum;
        maximum = barGraphParams.maximum;
        steps = barGraphParams.steps;
        setId(progBarDatum.buttonID);
        visible_sysvar = progBarDatum.visibleSysvar;
        bargraph_sysvar = progBarDatum.objectSysvar;
        positionRect = progBarDatum.position;

        setProgressDrawable(getResources().getDrawable(R.drawable.rti_progress));

        // 20dp width progress bar
        int newWidth = (int) (20 * getResources().getDisplayMetrics().density);
        if (positionRect != null) {
            if (positionRect.height() > positionRect.width()) {
                positionRect.left = positionRect.left + positionRect.width() / 2 - newWidth / 2;
            } else {
                positionRect.top = positionRect.top + positionRect.height() / 2 - newWidth / 2;
            }
        }

        this.setClickable(false);
        this.setVerticalScrollBarEnabled(true);
        this.setIndeterminate(false);
        this.setProgress(50);
        this.setMaximum(100);
    }

    /**
     * Maps minimum..maximum onto 0..100. Example: with min 0 and max 200, the value 50 gives 25.0.
     * Values outside the range map outside 0..100.
     */
    private double scaleValueToPosition(int sysvarVal) {
        return (100 * ((double)(sysvarVal - minimum)) / (maximum - minimum));
    }

    /**
     *  If the sysvar of an element changes we want to make an update
     * @param sysvarID - sysvar value
     */
    public void sysvarChanged(int sysvarID)
    {
        if(-1 != bargraph_sysvar) {
            double scalePost = scaleValueToPosition(TWStack.GetVariableIntValue(bargraph_sysvar));
            // Rounded to the nearest whole percent rather than truncated.
            this.setProgress((int)Math.round(scalePost));
            this.invalidate();
        }

        if (-1 != visible_sysvar) {
            // Update Visible
            if(getViewRect() != null)
                setVisibility(TWStack.GetVariableBoolValue(visible_sysvar) ? VISIBLE : INVISIBLE);
        }
    }

    /** Orientation has changed - resize gauge (if needed)
     * - Used when detecting a change in orientation
     * @param orientation - device orientation
     */
    public void orientationChanged(int orientation) {
        boolean curVis;
        Rect rect = getViewRect();
        boolean bInvisible = (rect == null || rect.isEmpty());
        // Here curVis means "visible". The gauge is hidden when it has no area or when its visible
        // sysvar is false.
        curVis = !bInvisible;
        if(curVis && -1 != visible_sysvar && !TWStack.GetVariableBoolValue(visible_sysvar)) {
            curVis = false;
        }
        if(!curVis)
            setVisibility(INVISIBLE);
        else
            setVisibility(VISIBLE);
        m_bVertical = false;

        if(rect != null) {
            if(rect.width() < rect.height()) {
                m_bVertical = true;
            }
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParam.leftMargin = rect.left;
            layoutParam.topMargin = rect.top;
            if(m_bVertical) {
                // The thin axis wraps, and the long axis takes the rect length.
                layoutParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParam.height = rect.height();
            } else {
                layoutParam.width = rect.width();
                layoutParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Returns a Rect of where the progress bar is located
     * - Used when detecting a change in orientation
     * @return returns a Rect of where the progress bar is located
     */
    public Rect getViewRect() {
        return positionRect;
    }

    /**
     * Adds progress bar to Relative Layout - to be redrawn
     * @param activity - activity which this is added to
     * @param relLayout - the relative layout to which this view is being added to
     * @param mainLayoutSysvar - main layout sysvar (if one is exists)
     */
    public void addToRelativeLayout(RTIMainPanelActivity activity, RelativeLayout relLayout,
                                   final int mainLayoutSysvar, RTIDeviceSize deviceSize) {
        Rect rect = getViewRect();
        if(rect != null) {
            // The wrap axis follows orientation, matching the sizes used in orientationChanged.
            if(m_bVertical) {
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rect.height());
                layoutParam.leftMargin = rect.left;
                layoutParam.topMargin = rect.top;
                relLayout.addView(this, layoutParam);
            } else {
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(rect.width(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParam.leftMargin = rect.left;
                layoutParam.topMargin = rect.top;
                relLayout.addView(this, layoutParam);
            }

        } else {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(1,1);
            layoutParam.leftMargin = 0;
            layoutParam.topMargin = 0;
            relLayout.addView(this, layoutParam);
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Progress bar's onDraw method
     * @param c - canvas on which to draw
     */
    @Override
    protected void onDraw(Canvas c) {
        if (m_bVertical) {
            // rotate progress bar to make it vertical
            c.rotate(-90);
            c.translate(-getHeight(), 0);
        }
        super.onDraw(c);
    }

    /**
     * Progress bar's onMeasure method
     * @param widthMeasureSpec - width
     * @param heightMeasureSpec - height
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_bVertical) {
            // swap measurement sizes to make up for vertical/horizontal change
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            // width width, height height
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Progress bar's onSizeChanged method
     * @param width - width
     * @param height - height
     * @param oldw - old width
     * @param oldh - old height
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        if (m_bVertical) {
            // swap values to make up for vertical/horizontal change
            super.onSizeChanged(height, width, oldh, oldw);
        } else {
            super.onSizeChanged(width, height, oldw, oldh);
        }
    }

    /**
     * Wrapper function that sets the Gauge's progress and invalidates
     *
     * @param iProgress - Progress that the Gauge will be set to
     */
    synchronized public void setProgressAndThumb(int iProgress) {
        if(m_bVertical) {
            // onSizeChanged refreshes the drawing for the rotated layout
            setProgress(iProgress);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        } else {
            setProgress(iProgress);
        }
    }

    /**
     * Sets the maximum value that the Gauge will or can display
     *
     * @param iMax - Maximum value that the Gauge will display
     */
    synchronized private void setMaximum(int iMax){
        setMax(iMax);
    }

    /**
     * Gets the maximum value that the Gauge can display
     *
     * @return Returns the maximum value that the Gauge can display
     */
    synchronized public int getMaximum() {
        return getMax();
    }

    /**
     * RTIObjectInterface's setInactive method
     */
    public void setInactive(boolean inactive) {
        // The argument is ignored; a gauge is never clickable.
        this.setClickable(false);
    }

    /**
     * RTIObjectInterface's getDelayButtonDown method
     * - Return if the button down state is delayed so scroll events can be easily determined
     * @return returns false
     */
    public boolean getDelayButtonDown() {
        return false;
    }

    /**
     * RTIObjectInterface's setDelayButtonDown method
     * - Progress bars will not have any delay so scroll events can be easily determined
     * @param val - ignored
     */
    public void setDelayButtonDown(boolean val)
    {}

    public void networkConnected() {}
    public void networkDisconnected() {}

    /**
     * RTIObjectInterface's sendButtonEvents method
     */
    public boolean sendButtonEvents() {
        // Gauges report no press events.
        return false;
    }

    public boolean shouldSustain()
    {
        return false;
    }

    public void stopProcessing() {}

}
