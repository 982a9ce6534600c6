/*
 * Shows an integer system variable as a seek bar and, while the user drags it, sends the chosen
 * value to a driver. The constructor reads limits and a function call from RTIModel and turns the
 * parameter strings into the parameters array. Progress always runs 0–100, and the two scale
 * methods map it to and from the minimum..maximum range. touchDown starts a repeating send timer.
 * valueChanged records new values, and timerFired sends them. touchUp stops sending, sends a final
 * command and starts a done timer, which clears blockChanges and resyncs the thumb through the
 * Handler. A taller-than-wide bar is drawn as a horizontal one, with its width and height swapped
 * and the canvas rotated.
 */
package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.RTIFunctionCallParams;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RTIBarGraph extends AppCompatSeekBar implements RTIObjectInterface
{
	/**
	 * Set by addToRelativeLayout; onTouchEvent lets the activity claim a touch through
	 * childControlTouchEvent, and while this is null every touch goes to the bar.
	 */
	RTIMainPanelActivity m_RTIActivity = null;
    /**
     * A Handler created with no arguments is bound to the looper of the thread that builds the
     * view, so doneTimerFired, running on a Timer thread, can have handleMessage move the thumb on
     * that thread.
     */
    private RTIBarGraphHandler mHandler = new RTIBarGraphHandler();

    private boolean m_bVertical = true;
	
	private static final int kParameterArraySize = 5;
    /**
     * Holds at most five driver parameters; the constructor indexes it by each parameter string's
     * position.
     */
    private TWStack.DriverParameterInfo parameters[] = new TWStack.DriverParameterInfo[kParameterArraySize];
    
    /**
     * Set in touchDown and cleared by doneTimerFired one second after touchUp; while set,
     * sysvarChanged leaves the thumb where the finger put it instead of jumping to incoming
     * feedback.
     */
    private boolean blockChanges = false;
	/**
	 * True while code moves the thumb, so valueChanged ignores those progress changes and never
	 * sends them back to the driver.
	 */
	private boolean m_bSettingThumbPosition = false;
    private Timer doneTimer = null;
    private Timer sendTimer = null;
    int scaledValue;
    /**
     * Latest scaled value waiting to be sent; sendUpdate marks that timerFired has not yet sent
     * it.
     */
    private int sendValue;
    private boolean sendUpdate; // do we have an update to send?
    private int bargraph_sysvar;
    private int visible_sysvar;
    private int inactive_sysvar;

    /**
     * Slot that receives the live value; stays 0 when no "D:" parameter is present.
     */
    private int dynamic_parameter;
    private int output_step;
    private int repeat_interval;
    private int minimum;
    private int maximum;
    private int steps;
    private int driver;
    private int ordinal;
    private int processor;

	private boolean disabledDefault;

	private Rect positionRect;
    
    public RTIBarGraph(Context context, Rect frame, RTIButtonAppearance buttonProperties)
    {
        super(context, null);

        // A null frame counts as horizontal.
        m_bVertical = frame != null && frame.width() < frame.height();
        
        //
		// extract the bar graph parameters from the model
		//
        RTIBarGraphParams barGraphParams = new RTIBarGraphParams();
        RTIModel.getBarGraphParameters(buttonProperties.buttonID, barGraphParams);
        minimum = barGraphParams.minimum; 
        maximum = barGraphParams.maximum; 
        steps = barGraphParams.steps;
        // Pre-filling every slot means a parameter string that matches no prefix still leaves a
        // usable object at its position.
        for (int i = 0; i < kParameterArraySize; i++)
        {
    	 	parameters[i] = new TWStack.DriverParameterInfo();
        }
        sendTimer = null;
        sendUpdate = false;
        blockChanges = false;

        // A function id of -1 means no driver, and driver -1 stops touchUp and timerFired from
        // sending; processor, output_step and repeat_interval then keep their defaults until the
        // clamps below.
        if (-1 == barGraphParams.function_id) 
        {
        	driver = -1; ordinal = -1; 
		}
        else
        {
            RTIFunctionCallParams functionCallInfo = new RTIFunctionCallParams();
        	RTIModel.getFunctionCall(barGraphParams.function_id, functionCallInfo);
        	
        	driver = functionCallInfo.driver_id;
        	ordinal = functionCallInfo.function_ordinal;
        	processor = functionCallInfo.processor_address;
        	output_step = functionCallInfo.dynamic_step;
        	
        	repeat_interval = functionCallInfo.repeat_rate;
        	
        	//
        	// convert the parameter strings to values
        	//
        	int index = 0;
        	// Example: ["I:5", "D:", "S:abc"] gives slot 0 int 5, slot 1 the dynamic int
        	// (dynamic_parameter = 1) and slot 2 string "abc"; index advances for every string, so
        	// positions stay aligned.
        	for (String parameter : functionCallInfo.parameters)
        	{
        		if (parameter.equalsIgnoreCase("D:"))
        		{
        			parameters[index] = new TWStack.DriverParameterInfo();
        	 		parameters[index].SetType(TWStack.SysVarType.SYSVAR_INT);
 	 		   		dynamic_parameter = index;
        		}
        		else if (parameter.startsWith("I:"))
        		{
        			parameters[index] = new TWStack.DriverParameterInfo();
        	 		parameters[index].SetType(TWStack.SysVarType.SYSVAR_INT);
           			// Integer.parseInt throws NumberFormatException on non-numeric text after
           			// "I:", which propagates out of the constructor.
           			parameters[index].intValue = Integer.parseInt(parameter.substring(2));
        		}
        		else if (parameter.startsWith("S:"))
        		{
        			parameters[index] = new TWStack.DriverParameterInfo();
        	 		parameters[index].SetType(TWStack.SysVarType.SYSVAR_STRING);
        			parameters[index].stringValue = parameter.substring(2);
        		}
        		else if (parameter.equalsIgnoreCase("B:true"))
        		{
        			parameters[index] = new TWStack.DriverParameterInfo();
         	 		parameters[index].SetType(TWStack.SysVarType.SYSVAR_BOOL);
        			parameters[index].boolValue = true;
        		}
        		else if (parameter.equalsIgnoreCase("B:false"))
        		{
        			parameters[index] = new TWStack.DriverParameterInfo();
        	 		parameters[index].SetType(TWStack.SysVarType.SYSVAR_BOOL);
        	 		parameters[index].boolValue = false;
        		}
        		++index;
        	}
	    }

        //
        // enforce a minimum repeat interval and output step
        //
    	if (repeat_interval<100) { 	repeat_interval = 100; }
        // A zero step would make the snapping division in scalePositionToValue divide by zero; the
        // 100 ms floor above bounds how often timerFired can send.
        if (output_step==0){ output_step = 1; }

        //
        // read the sysvars and set up the appearance
        //
        inactive_sysvar = buttonProperties.inactiveSysvar;
        visible_sysvar = buttonProperties.visibleSysvar;
        bargraph_sysvar = buttonProperties.objectSysvar;
        positionRect = buttonProperties.position;

        // When true, the inactive sysvar's meaning is inverted in sysvarChanged.
        disabledDefault = buttonProperties.disabled;

        Drawable thumb = getResources().getDrawable(R.drawable.rti_seek_thumb);
        setThumb(thumb);
        Drawable pDrawable = getResources().getDrawable(R.drawable.rti_progress);
        setProgressDrawable(pDrawable);
        // Progress is always 0..100; sysvar values reach it only through scaleValueToPosition.
        setMaximum(100);
        setId(buttonProperties.buttonID);

        // thumb offset scaled by the display density
        final float factor = getResources().getDisplayMetrics().density;

        // 8 dp in pixels, e.g. density 2.0 gives 16 px, and the padding below becomes (int)(16 *
        // 0.65) = 10 px on each side.
        final int thumbOffset = (int) (8.0f * factor);
        setThumbOffset(thumbOffset);
        
        // pad by a fraction of the thumb offset
        double bar_offset = thumbOffset;
        bar_offset = bar_offset * 0.65;
        setPadding((int)bar_offset, 0, (int)bar_offset, 0);
  
        if (getResources() != null)
    	{
        	int sliderHeight = thumb.getIntrinsicHeight();
        	
        	// center the thumb across the bar
        	if (positionRect != null)
        	{
        		// positionRect is the same object as buttonProperties.position, so this shift
        		// changes it too; only left or top moves, e.g. width 100 and thumb height 40 give
        		// left += 50 - 20 = 30.
        		if (positionRect.height() > positionRect.width())
        		{
        			positionRect.left += positionRect.width()/2 - sliderHeight/2;
            	}
            	else
            	{
            		positionRect.top += positionRect.height()/2 - sliderHeight/2;
               	}
        	}
    	}
    }

	/**
	 * Replaces the progress drawable with a grey rounded background inset 13 px on every side,
	 * layered under a blue rounded fill clipped horizontally from the left; the colours are fixed
	 * in the body.
	 */
	public void setSeekBarProgress(int red, int green, int blue, int red2, int green2)
	{
		GradientDrawable fillGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(0, 0, 170), Color.rgb(0, 0, 204), Color.rgb(0, 0, 221)});
		fillGradient.setCornerRadius(4f);

		ClipDrawable fillDrawable = new ClipDrawable(fillGradient, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(93, 93, 90), Color.rgb(116, 118, 116), Color.rgb(157, 158, 157)});
		background.setCornerRadius(4f);

		InsetDrawable bgInset = new InsetDrawable(background, 13, 13, 13 ,13);

		Drawable progress = new LayerDrawable(new Drawable[] {bgInset, fillDrawable});
		setProgressDrawable(progress);
	}


    /**
     * The argument is not consulted: every configured sysvar is re-read on each call, and -1 marks
     * an unconfigured one.
     */
    public void sysvarChanged(int sysvar)
    {
     	try
    	{
            // Cleared after the catch block, so an exception during the update cannot leave
            // valueChanged muted.
            m_bSettingThumbPosition = true;
            
            if (-1 != bargraph_sysvar && !blockChanges)
            	setProgressAndThumb((int) scaleValueToPosition(TWStack.GetVariableIntValue(bargraph_sysvar)));

            if (-1 != inactive_sysvar)
            {
            boolean inactive = TWStack.GetVariableBoolValue(inactive_sysvar);
            // Example: with disabledDefault true, a false sysvar makes the bar inactive.
            setInactive(disabledDefault ? !inactive : inactive);
            }
            // Without a view rect the bar stays hidden as addToRelativeLayout left it, whatever
            // the sysvar says.
            if (-1 != visible_sysvar && getViewRect() != null)
            {
                setVisibility(TWStack.GetVariableBoolValue(visible_sysvar) ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
            }
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
       m_bSettingThumbPosition = false;
    }
 
    /**
     * Needs the bar already added by addToRelativeLayout: it edits the existing layout params in
     * place, and getLayoutParams is null before that.
     */
    public void orientationChanged(int orientation)
    {
    	boolean hidden = false;
        Rect rect = getViewRect();
        if (rect == null || rect.isEmpty())
            hidden = true;
        if (-1 != visible_sysvar && !TWStack.GetVariableBoolValue(visible_sysvar))
            hidden = true;
        if (hidden)
            setVisibility(RelativeLayout.INVISIBLE);
        else
            setVisibility(RelativeLayout.VISIBLE);
        
        //
        // update the orientation and the position in the layout
        //
		m_bVertical = false;
        if (rect != null)
        {
        	if (rect.width() < rect.height())
        	{
        		m_bVertical = true;
        	}

    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
        	params.leftMargin = rect.left;
        	params.topMargin = rect.top;
        	if (m_bVertical)
        	{
        		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            	params.height = rect.height();
        	}
        	else
        	{
            	params.width = rect.width();
            	params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        	}
        }
    }

    /**
     * Values are recorded only while sendTimer exists, i.e. between touchDown and touchUp;
     * repeating the same value does not set sendUpdate again.
     */
    public synchronized void valueChanged( int value )
    {
    	if (m_bSettingThumbPosition)
            return;
        
        try
        {
        	if (sendTimer != null)
            {
        		int scaledValue = scalePositionToValue(value);
                if (sendValue != scaledValue)
                {
                    sendValue = scaledValue;
                    sendUpdate = true;
                }
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * Cancelling a pending done timer keeps blockChanges set across quick repeated touches, and
     * sendTimer is only created when absent, so repeated downs do not stack timers.
     */
    public synchronized void touchDown()
    {
    	try
    	{
    		blockChanges = true;
            if (doneTimer != null)
            {
                doneTimer.cancel();
                doneTimer.purge();
                doneTimer = null;
            }

            if (null == sendTimer)
            {
                sendTimer = new Timer("RTIBarGraphTouchTimer");
                TimerTask sendTimerTask = new TimerTask()
                {
                	@Override
                    public void run()
                    {
                    	timerFired();
                    }
                };
                // The first send happens one repeat_interval after the touch, then every
                // repeat_interval.
                sendTimer.schedule(sendTimerTask, repeat_interval, repeat_interval);
            }

            sendUpdate = false;
            // Seeds the pending value from the current thumb; a tap landing on the sysvar's value
            // sends nothing until the bar moves.
            sendValue = scalePositionToValue(getProgress());
            if (TWStack.GetVariableIntValue(bargraph_sysvar) != sendValue)
                sendUpdate = true;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    public synchronized void touchUp()
    {
    	try
    	{
            if (sendTimer != null)
            {
                sendTimer.cancel();
                sendTimer.purge();
                sendTimer=null;
            }
            if (-1 != driver)
            {
                int scaledValue = scalePositionToValue(getProgress());
                parameters[dynamic_parameter].intValue = scaledValue;
                // The final value is sent from the thumb position, not from sendValue, with true
                // as the fourth argument, unlike the periodic sends.
                TWStack.SendDriverCommand( driver, ordinal, processor, true, parameters );
            }
            if (doneTimer != null)
            {
                doneTimer.cancel();
                doneTimer.purge();
                doneTimer = null;
            }

            doneTimer = new Timer("RTIBarGraphTouchUpTimer");
            TimerTask doneTimerTask = new TimerTask()
            {
            	@Override
                public void run()
                {
                	doneTimerFired();
                }
            };
            // Scheduled as repeating, but doneTimerFired cancels it on its first run, so it acts
            // once after 1000 ms.
            doneTimer.schedule(doneTimerTask, 1000, 1000);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * Resyncs the thumb from the sysvar after a touch ends; message content is ignored.
     */
    class RTIBarGraphHandler extends Handler
    {
    	@Override
        public void handleMessage(Message msg)
    	{
            if (-1 != bargraph_sysvar)
            {
                m_bSettingThumbPosition = true;
                int val = TWStack.GetVariableIntValue(bargraph_sysvar);
                setProgressAndThumb((int) scaleValueToPosition(val));
                m_bSettingThumbPosition = false;
            }
        }
    }    

	public void addToRelativeLayout(RTIMainPanelActivity rtiMainPanelActivity, RelativeLayout interfaceLayout, int layoutID, RTIDeviceSize deviceSize)
	{	
        Rect viewRect = getViewRect();
    	
        m_RTIActivity = rtiMainPanelActivity;
        
		if (viewRect != null)
		{
	        // A vertical bar takes the rect's height and wraps its width; a horizontal bar does
	        // the reverse.
	        if (m_bVertical)
	        {
	    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, viewRect.height());
	        	params.leftMargin = viewRect.left;
	    		params.topMargin = viewRect.top;
	    		interfaceLayout.addView(this, params);
	        }
	        else
	        {
	        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewRect.width(), RelativeLayout.LayoutParams.WRAP_CONTENT);
	        	params.leftMargin = viewRect.left;
	    		params.topMargin = viewRect.top;
	    		interfaceLayout.addView(this, params);
	        }
		}
		else // if no view rect, then add using a 1x1 rectangle, and make it hidden...
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        	params.leftMargin = 0;
    		params.topMargin = 0;
    		interfaceLayout.addView(this, params);
    		this.setVisibility(RelativeLayout.INVISIBLE);
        }
	}

    public void stopProcessing()
    {
        if (null != this.sendTimer)
        {
            this.sendTimer.cancel();
            this.sendTimer.purge();
            this.sendTimer = null;
        }
        if (null != this.doneTimer)
        {
            this.doneTimer.cancel();
            this.doneTimer.purge();
            this.doneTimer = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	if (m_bVertical)
    	{
    		// Swapping makes the superclass lay out a horizontal bar whose length is the view's
    		// height.
    		super.onSizeChanged(h, w, oldh, oldw);
    	}
    	else
    	{
    		super.onSizeChanged(w, h, oldw, oldh);
    	}
    }
    
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {  
    	if (m_bVertical)
    	{
    		// The specs are measured swapped, and the result is swapped back so the view reports
    		// its real vertical size.
    		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
       		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    	}
    	else
    	{
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }

	protected void onDraw(Canvas canvas)
	{		
		// a vertical bar is drawn as a horizontal one rotated by -90 degrees
		if (m_bVertical)
		{
			canvas.scale(1.0f, 1.0f);
			// After translating by -height and rotating, a horizontal point (x, y) lands at (y,
			// height - x), so the bar's start is at the bottom and its end at the top.
			canvas.rotate(-90);
			canvas.translate(-getHeight(), 0);
		}
		else
		{
			canvas.scale(1.0f, 1.0f);
		}
	
    	super.onDraw(canvas);
	}

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        	return false;
        	

    	// Returning false lets the activity take the gesture when childControlTouchEvent claims
    	// it.
    	if (m_RTIActivity != null && m_RTIActivity.childControlTouchEvent(this))
    	{
    		return false;
    	}

    	if (!m_bVertical)
    	{
    		return super.onTouchEvent(event);
    	}
        else
        {
            // map the touch position along the rotated bar to a progress value
            switch (event.getAction())
            {
            	case MotionEvent.ACTION_DOWN:
            	case MotionEvent.ACTION_MOVE:
            	{
			        // Example: height 200 and padding 10 give length 180; a touch at y = 55 gives
			        // clickPos 45 and progress 100 - (int)(100 * 45 / 180) = 75, so the top maps
			        // to the maximum.
			        float padding = getPaddingLeft();
 			        float width = getHeight() - (padding * 2);
 
 			        float clickPos = event.getY() - padding;
			        if (clickPos < 0)
			        	clickPos = 0;
			        if (clickPos > width)
			        	clickPos = width;
            		setProgress(getMax() - (int) (getMax() * clickPos / width));
        			onSizeChanged(getWidth(), getHeight(), 0, 0);
			        
            		if (event.getAction() == MotionEvent.ACTION_DOWN)
            		{
            			touchDown();
            		}
                	break;
            	}
     
	            case MotionEvent.ACTION_UP:
	            {
	            	float padding = getPaddingLeft();
	 		        float width = getHeight() - (padding * 2);
	 
	 		        float clickPos = event.getY() - padding;
			        if (clickPos < 0)
			        	clickPos = 0;
				    if (clickPos > width)
				    	clickPos = width;
				    setProgress(getMax() - (int) (getMax() * clickPos / width));
					onSizeChanged(getWidth(), getHeight(), 0, 0);
				    	
	            	touchUp();
	            	break;
	            }
            	// A cancelled gesture is treated as a release, so the final value is still sent
            	// and the done timer starts.
            	case MotionEvent.ACTION_CANCEL:
            		touchUp();
                	break;
                default:
                	break;
            }
            // A vertical bar consumes every event it is handed, including ones it ignores.
            return true;
        }
    }

    synchronized private void setProgressAndThumb(int iProgress)
    {
    	if (m_bVertical)
    	{
            // The onSizeChanged call refreshes the thumb for the rotated layout.
            setProgress(iProgress);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
    	}
    	else
    	{
    		setProgress(iProgress);
    	}
    }
    
    synchronized private void setMaximum(int max)
    {
    	setMax(max);
    }
    
    public synchronized int getMaximum()
    {
    	return getMax();
    }

    private double scaleValueToPosition(int value)
    {
    	// Example: minimum 0, maximum 255, value 51 gives 51 * 100 / 255 = 20.
    	return (double) (value - minimum) * 100 / (maximum - minimum);
    }
    
    /**
     * Example: minimum 0, maximum 255, position 50 gives 127.5, rounded to 128; with output_step
     * 10 the floor is 120, dif 8 > 5, so the result is 130. A dif of exactly half a step, such as
     * 125, stays at 120, and results above maximum are clamped.
     */
    private int scalePositionToValue(double position)
    {
        // calculate the result in floating point
        double doubleResult = (position * (maximum - minimum) / 100 + minimum);
        int intResult =  (int)Math.round(doubleResult);
 
        // adjust for steps (also leave at maximum if necessary)
        if (output_step!=1)
        {
            // snap down to a step counted from the minimum
            int floorResult = (((intResult - minimum) /output_step )*output_step ) + minimum;
            // how much bigger is the actual value than the floor result?
            int dif = (intResult - minimum) - (floorResult - minimum);
            intResult = floorResult;
            if (dif > (output_step/2))
            	intResult += output_step;
            if (intResult > maximum)
            	intResult = maximum;
        }
        return (intResult);
    }
    
    /**
     * Runs on the send timer's thread; synchronized with valueChanged so sendValue and sendUpdate
     * are read and cleared together, and only a value changed since the last send goes out.
     */
    private synchronized void timerFired()
    {
    	try
    	{
            if (sendUpdate)
            {
                if (-1 != driver)
                {
                    parameters[dynamic_parameter].intValue = sendValue;
                    TWStack.SendDriverCommand(driver, ordinal, processor, false, parameters);
                }
                sendUpdate = false;
            }
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
	}

    private synchronized void doneTimerFired()
    {
        // touchDown may have cancelled and cleared this timer while this run waited for the lock;
        // returning keeps blockChanges set for the new touch.
        if (doneTimer == null)
        	return;

        try
        {
            blockChanges = false;
            if (-1 != bargraph_sysvar)
            {	
            	// An empty message is enough, because handleMessage reads the sysvar itself.
            	Message sysvarMessage = new Message();
 
            	mHandler.sendMessage(sysvarMessage);
            }
            doneTimer.cancel();
            doneTimer.purge();
            doneTimer=null;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

	@Override
	public Rect getViewRect() 
	{
        // The rect as shifted by the constructor, or null when the button properties had none.
        return positionRect;
	}

	@Override
	public void setInactive(boolean state)
	{
		// Once disabled, onTouchEvent returns false before any other handling.
		setEnabled(!state);
		setClickable(!state);
	}

	@Override
	public boolean sendButtonEvents() 
	{
		// The bar sends no plain button events, does not sustain and never delays button-down; the
		// remaining callbacks need no action.
		return false;
	}

	@Override
	public boolean shouldSustain() 
	{
		return false;
	}

	@Override
	public boolean getDelayButtonDown() 
	{
		return false;
	}

	@Override
	public void setDelayButtonDown(boolean value) 
	{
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
