/*
 * RelativeLayout that hosts a page's controls and relays panel events to them. Stop, network
 * connect, network disconnect and orientation change each go to every direct child that implements
 * RTIObjectInterface. setBackground loads the page's image for the given orientation from RTIModel
 * and applies centering, tiling or stretching. For centered or non-opaque images it also records a
 * fill color, which onDraw paints under the image. ChangePageOrientation notifies the children
 * first and then reloads the background.
 */
package com.bravivel.rtipanel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravivel.rtipanel.rtielements.RTIObjectInterface;

public class RTIMainPanelView extends RelativeLayout {
	/**
	 * A value of 0 means no fill, so a fully transparent color value cannot be used as a fill.
	 */
	private int m_iFillColor;
	
	public RTIMainPanelView( Context ctx) {
		super(ctx);
		m_iFillColor = 0; // no fill color
	}

	private void setBackgroundTransparentAreaColor(int clr)
    {
		m_iFillColor = clr;
    }

	/**
	 * View draws its background before onDraw, so the fill would hide it; drawing the background
	 * drawable again puts the image back over the fill before the default drawing runs.
	 */
	@Override
	public void onDraw (Canvas canvas)
	{
		// With a fill color set, fill first and then draw the background drawable over it
		if( m_iFillColor != 0 )
		{
			canvas.drawColor(m_iFillColor);		// set background color
			
			Drawable bgDrawable = getBackground();
			
			bgDrawable.draw(canvas);
		}
		
		super.onDraw(canvas);
	}
	
	/**
	 * Only direct children are visited; views nested inside a child group are not reached by this
	 * loop.
	 */
	public void stopControlProcessing() {
		for(int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
	        if (child instanceof RTIObjectInterface) {
	        	((RTIObjectInterface)child).stopProcessing();
	        }
        }
	}
	
	public void networkConnected() {
		for(int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
	        if (child instanceof RTIObjectInterface) {
	        	((RTIObjectInterface)child).networkConnected();
	        }
        }
	}
	
	public void networkDisconnected() {
		for(int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
	        if (child instanceof RTIObjectInterface) {
	        	((RTIObjectInterface)child).networkDisconnected();
	        }
        }
	}
	
	public void ChangePageOrientation(int iPage) {
		// The orientation used is whatever the resources report at call time, not a value passed
		// in.
		Configuration configuration = getResources().getConfiguration();

		for(int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
	        if (child instanceof RTIObjectInterface) {
	        	RTIObjectInterface objectInterface = (RTIObjectInterface)child;
	        	if(objectInterface != null)
	        		objectInterface.orientationChanged( configuration.orientation );
	        }
        }
		// Update Page (Panel) Background
		setBackground(iPage, configuration.orientation);
	}
	
	public void setBackground(int iPage,int screenOrientation)
	{
		try
		{
			// The image is looked up per page and orientation, while the mode and color below are
			// per page only. The image is scaled by the model's width and height factors according
			// to the database's scale-to-device flag.
			int iBGID = RTIModel.getPageBackgroundID(iPage, screenOrientation);
			Bitmap bgImage = RTIModel.loadImageByID(iBGID, RTIDatabaseCache.getScaleToDeviceFlag(), RTIModel.getWidthScaleFactor(), RTIModel.getHeightScaleFactor());
			if(bgImage != null)
			{
				BitmapDrawable bgDrawable = new BitmapDrawable(bgImage);
				
				int bgMode = RTIModel.getPageBackgroundMode(iPage);
				
				// Centered images always set the fill color, since they may not cover the whole
				// view.
				if(bgMode == RTIConstants.RTIPANEL_BACKGROUNDMODE_CENTERED)			// fit
				{
					bgDrawable.setGravity(Gravity.CENTER);	// Center
					// Set Fill color for background
					setBackgroundTransparentAreaColor(RTIModel.getPageBackgroundColor(iPage));
				}
				else if(bgMode == RTIConstants.RTIPANEL_BACKGROUNDMODE_TILED)    // tile
				{
					// Tiled and stretched images set a fill only when the drawable reports itself
					// as not opaque.
					if(bgDrawable.getOpacity() != PixelFormat.OPAQUE)	// Check for transparency and set background color
						setBackgroundTransparentAreaColor(RTIModel.getPageBackgroundColor(iPage));
					
					bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);	// Tile x,y repeat
				}
				else if(bgMode == RTIConstants.RTIPANEL_BACKGROUNDMODE_STRETCHED)	// stretch
				{
					// Check for transparency and set background color
					if(bgDrawable.getOpacity() != PixelFormat.OPAQUE)
						setBackgroundTransparentAreaColor(RTIModel.getPageBackgroundColor(iPage));
					
					bgDrawable.setGravity(Gravity.FILL);	// Fill
				}
				setBackgroundDrawable(bgDrawable);
			} 	
			else
			{
				// With no image, the page color becomes a plain color background.
				setBackgroundColor(RTIModel.getPageBackgroundColor(iPage));
			}
				
		} catch (Exception e)
		{
			// Exceptions are only printed; the view then keeps whatever background it had.
			e.printStackTrace();
		}
	}
}
