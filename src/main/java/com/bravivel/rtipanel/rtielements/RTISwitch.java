/*
 * Shows a two-state toggle bound to up to three sysvars: one disables it, one shows or hides it,
 * and one sets its checked state. The constructor shrinks the given position to a fixed size of 58
 * by 40 density-independent pixels, centred on the original area. When a checked-state sysvar is
 * set, taps no longer flip the state, so it changes only when sysvarChanged reads the sysvar.
 * addToRelativeLayout must run before orientationChanged, which edits the layout params it
 * installs.
 */
package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

public class RTISwitch extends ToggleButton implements RTIObjectInterface
{
	/**
	 * Not read or written by the methods shown.
	 */
	boolean bSettingChecked = false;
	private int inactive_sysvar;
	private int visible_sysvar;
	private int switch_sysvar;
	private Rect positionRect;
	private boolean disabledDefault;
	
	public RTISwitch(Context context, Rect coords,
			 RTIButtonAppearance aButtonInfo)
	{
		super(context);
		
		setId(aButtonInfo.buttonID);
		inactive_sysvar = aButtonInfo.inactiveSysvar;
		visible_sysvar = aButtonInfo.visibleSysvar;
		switch_sysvar = aButtonInfo.objectSysvar;
		positionRect = aButtonInfo.position;
		
		disabledDefault = aButtonInfo.disabled;
		
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		
		float density = this.getResources().getDisplayMetrics().density;
		
		// Converts dp to pixels; at density 2 this gives 116 by 80.
		float widthPx = 58 * density;
		float heightPx = 40 * density;
		
		// Re-centre the switch at a fixed 58x40dp size within the original position
		if (positionRect != null)
		{	
			// Edits the Rect taken from aButtonInfo in place; with density 2, rect 0,0,200,100
			// becomes 42,10,158,90.
			positionRect.left += (positionRect.width() / 2) - (int)(widthPx / 2f);
			positionRect.top += (positionRect.height() / 2)- (int)(heightPx / 2f);
			positionRect.right = positionRect.left + Math.round(widthPx);
			positionRect.bottom = positionRect.top + Math.round(heightPx);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// Turning off the state list animator removes the platform's press animation,
				// which exists only from this API level; it is applied only when a position is
				// given.
				setStateListAnimator(null);	
        	}
		}
	}

	public void sysvarChanged(int sysvar)
	{
		if (-1 != inactive_sysvar)
		{
			boolean inactive = TWStack.GetVariableBoolValue(inactive_sysvar);
			
			// disabledDefault reverses the sysvar's meaning, so a true value then makes the switch
			// active.
			if(disabledDefault)
				setInactive(!inactive);
			else
				setInactive(inactive);
		}
		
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
		
		if (-1 != switch_sysvar)
		{
			boolean isChecked = TWStack.GetVariableBoolValue(switch_sysvar);
			// The displayed state follows the sysvar each time this runs, overriding earlier taps.
			setChecked(isChecked);
		}
	}
	
	
	@Override
	public void orientationChanged(int screenOrientation) 
	{
		Rect currentRect = this.getViewRect();
		
		boolean invisible = false;
		
		// Verify visiblity of object
		if (currentRect == null || currentRect.isEmpty())
			invisible = true;
		
		if (-1 != visible_sysvar)
		{
			// Set the sysvar to overwrite
			boolean visible = TWStack.GetVariableBoolValue(visible_sysvar);
			// A false visibility sysvar hides the switch; a true one cannot show a switch whose
			// rect is missing or empty.
			invisible = visible == false || invisible;
		}
		setVisibility(invisible?INVISIBLE:VISIBLE);

		if (currentRect != null)
		{
			// Assumes the view was added through addToRelativeLayout, which installs
			// RelativeLayout params.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
			layoutParams.leftMargin = currentRect.left;
			layoutParams.topMargin  = currentRect.top;
			layoutParams.width  = currentRect.width();
			layoutParams.height = currentRect.height();
		}		
	}
	
	@Override
	public Rect getViewRect() 
	{
		return positionRect;
	}


    @Override
    public void addToRelativeLayout(RTIMainPanelActivity anRTIActivity, RelativeLayout p, int screenOrientation, RTIDeviceSize anRTIDeviceSize)
    {
    	Rect windowRect = getViewRect();
    	
		if (windowRect != null)
		{
				
			// Uses the re-centred rect from the constructor, so the on-screen size is the fixed 58
			// by 40 dp.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowRect.width(), windowRect.height());
			params.leftMargin = windowRect.left;
			params.topMargin = windowRect.top;
			p.addView(this, params);
		}
		else
		{
			// No position given: add a hidden 1x1 placeholder
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1,1);
			params.leftMargin = 0;
			params.topMargin = 0;
			p.addView(this, params);
			setVisibility(INVISIBLE);
		}
    }


	@Override
	public void setInactive(boolean inactive) 
	{
		setClickable(!inactive);
	}
	


	@Override
	public void setDelayButtonDown(boolean delayDown) 
	{
	}


	@Override
	public void toggle() 
	{
		// If we use an external sysvar then we dont set the checked state
		if (-1 != switch_sysvar)
			return;
		
		super.toggle();
	}


	@Override
	public boolean getDelayButtonDown() 
	{
		// No Pressed events for this object
		return false;
	}


	@Override
	public void stopProcessing() 
	{
		
	}


	@Override
	public boolean sendButtonEvents() {
		return true;
	}


	@Override
	public boolean shouldSustain() {
		return false;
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
