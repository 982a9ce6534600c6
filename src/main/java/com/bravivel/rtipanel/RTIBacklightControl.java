/*
 * Drives a display backlight from touch, proximity and ambient-light input, and from a set of
 * objects that can hold it at full brightness. A sensor listener and two Handler-posted Runnables
 * share the light-room and active-mode flags. The idle Runnable drops to an idle level after a
 * timeout, MakeScreenActive restores the active level and restarts that timeout, and the
 * brightness Runnable reapplies the level for the current room once a light change settles.
 * InitBacklight must run first to load the levels, register sensors and start the idle timer, and
 * every level goes out through setBrightness to a local socket.
 */
package com.bravivel.rtipanel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.util.Log;

import com.bravivel.rtipanel.rtielements.RTIObjectInterface;

import java.io.IOException;
import java.util.HashSet;

public final class RTIBacklightControl {
    /**
     * Proximity readings below this distance count as something near the panel and wake the
     * screen.
     */
    private final int kiProximityLevelDistance = 77;
    /**
     * Light readings below this value mark the room as dark; readings at or above it mark it as
     * light.
     */
    private final int kiALSThreshold = 25;
    /**
     * Delay in milliseconds before a room change is applied; a further change within it restarts
     * the wait, so only the last one takes effect.
     */
    private final int kiALSHandlerDelay = 1 * 1000;

    /**
     * Static, so it is shared by every instance; while it holds any object, dimming is paused. A
     * HashSet ignores duplicates, so adding the same object twice needs only one removal.
     */
    private static HashSet<RTIObjectInterface> preventBacklightControls = new HashSet<RTIObjectInterface>();

	/**
	 * Non-null only while setBrightness is connecting or writing.
	 */
	private LocalSocket sender = null;
	
    private boolean m_bLightRoom;
	private boolean m_bActiveMode;
	private boolean m_bBacklightDimEnabled;
	private RTIBacklightInfo m_backlightInfo;
	
	Handler idleHandler;
	Handler brightnessHandler;
	Runnable brightnessTimeout;
	Runnable idleTimeout;
	SensorEventListener sensorEventListener;
	
	
	public RTIBacklightControl() {
		m_bLightRoom = true;
		m_bActiveMode = true;
		// Stays false until InitBacklight decides dimming is in use, so the public entry points do
		// nothing before then.
		m_bBacklightDimEnabled = false;
		m_backlightInfo = new RTIBacklightInfo();
		
		// Both handlers post to the Looper of the thread that constructs this object, so the
		// timeouts run on that thread.
		idleHandler = new Handler();
		brightnessHandler = new Handler();
		brightnessTimeout = new Runnable() {
			public void run() {
				
				Log.i("RTIProximity", "brightness timeout");

				if(IsDimmingPaused())
					return;
				
				// Only posted from light-sensor events, which are registered only when bALSEnabled
				// is set, so it picks one of the four ALS levels; e.g. a dark room in idle mode
				// gives iLevelALSIdleDark.
				if(m_bLightRoom)
				{
					if(m_bActiveMode)
					{
						Log.i("RTIProximity", "brightness timeout - setting to light room - active mode brightness");				
						setBrightness(m_backlightInfo.iLevelALSActiveBright);
					}
					else
					{
						Log.i("RTIProximity", "brightness timeout - setting to light room - idle mode brightness");				
						setBrightness(m_backlightInfo.iLevelALSIdleBright);
					}
				}
				else
				{
					if(m_bActiveMode)
					{
						Log.i("RTIProximity", "brightness timeout - setting to dark room - active mode brightness");			
						setBrightness(m_backlightInfo.iLevelALSActiveDark);
					}
					else
					{
						Log.i("RTIProximity", "brightness timeout - setting to dark room - idle mode brightness");			
						setBrightness(m_backlightInfo.iLevelALSIdleDark);
					}
				}
			}
		};
		
		
		idleTimeout = new Runnable() {
			public void run() {
				
				Log.i("RTIProximity", "idle timeout - now inactive");
				
				if(IsDimmingPaused())
					return;
				
				// Without ALS the plain idle level is used; with it, the idle level for the
				// current room.
				int brightness = m_backlightInfo.iLevelIdle;
				
				if(m_backlightInfo.bALSEnabled)
				{
					if(m_bLightRoom)
						brightness = m_backlightInfo.iLevelALSIdleBright;
					else
						brightness = m_backlightInfo.iLevelALSIdleDark;
				}
				
				Log.i("RTIProximity", "idle timeout - setting brightness to " + brightness);				
				setBrightness(brightness);
				// Cleared after the level is sent, so the next MakeScreenActive sees idle mode and
				// restores the active level.
				m_bActiveMode = false;
			}
		};	
		
		sensorEventListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent received) {
				
				if(IsDimmingPaused())
					return;
				
				if(received.sensor.getType() == Sensor.TYPE_PROXIMITY)
				{
			        // values[0] is the reported distance; e.g. 5 is below 77 and wakes the screen,
			        // while a reading of 77 or more does nothing.
			        if (received.values[0] < kiProximityLevelDistance)
			        {
			        	MakeScreenActive();
			        }
				}
				else if (received.sensor.getType() == Sensor.TYPE_LIGHT) {
					
					if (received.values[0] < kiALSThreshold) { //dark
						
						// Acts only on a light-to-dark transition, so steady dark readings do not
						// keep restarting the delay.
						if(m_bLightRoom)
						{
							m_bLightRoom = false;
							Log.i("RTIProximity", "light sensor change - now dark - setting short delay");	
							brightnessHandler.removeCallbacks(brightnessTimeout);
							brightnessHandler.postDelayed(brightnessTimeout, kiALSHandlerDelay);
						}
					} else { //light
						
						if(!m_bLightRoom)
						{
							m_bLightRoom = true;
							
							Log.i("RTIProximity", "light sensor change - now light - setting short delay");	
							
							brightnessHandler.removeCallbacks(brightnessTimeout);
							brightnessHandler.postDelayed(brightnessTimeout, kiALSHandlerDelay);
						}
					}
				}
			}
			
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
}
	
	public boolean GetBacklightDimmingActive() {
		
		return m_bBacklightDimEnabled;
	}
	
	public void InitBacklight(Context context) {
	
        // Refills m_backlightInfo on every call, including the re-initialisation from
        // RemovePreventDimmingObject.
        RTIModel.getBacklightInfo(m_backlightInfo);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (m_backlightInfo.bProximityEnabled) {
        	// Proximity and light share one listener, which tells them apart by sensor type.
        	sensorManager.registerListener(sensorEventListener,
        			sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
        			SensorManager.SENSOR_DELAY_NORMAL);
        }
        
        if (m_backlightInfo.bALSEnabled) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        
        m_bBacklightDimEnabled = true;
        
        // Without ALS, equal active and idle levels leave nothing to dim, so dimming stays off, no
        // idle timer starts and ScreenTouch, MakeScreenActive and onPause return at once.
        if (!m_backlightInfo.bALSEnabled) {
        	
        	if (m_backlightInfo.iLevelActive == m_backlightInfo.iLevelIdle)
        	{
        		m_bBacklightDimEnabled = false;
        	}
        	
            setBrightness(m_backlightInfo.iLevelActive);
        }
        else
        {
        	setBrightness(m_backlightInfo.iLevelALSActiveBright);
        	// Starts from the light-room assumption; the first dark reading flips it and reapplies
        	// the level after the delay.
        	m_bLightRoom = true;
        }
        
        if(m_bBacklightDimEnabled)
        {
        	idleHandler.removeCallbacks(idleTimeout);
        	// iTimeout is in seconds; e.g. 30 posts the idle Runnable after 30000 ms. Removing
        	// first keeps a single pending timeout.
        	idleHandler.postDelayed(idleTimeout, m_backlightInfo.iTimeout * 1000);
        }
	}
	
	public boolean ScreenTouch() {
		
		if(!m_bBacklightDimEnabled)
			return false;
		
		// True only when bIgnoreFirstPress is set and the screen was idle before this touch, i.e.
		// for the touch that wakes the screen.
		boolean bIsIdle = m_backlightInfo.bIgnoreFirstPress ? !m_bActiveMode : false;
		MakeScreenActive();
		return bIsIdle;
	}
	
	public void AddPreventDimmingObject(Context context, RTIObjectInterface preventBacklightControl) {
	
		// With dimming off the object is not recorded, so a later removal finds nothing to remove.
		if(!m_bBacklightDimEnabled)
			return;
		
		preventBacklightControls.add(preventBacklightControl);
		// Runs after the add, so MakeScreenActive sees dimming paused and does not re-arm the idle
		// timer; sensors then stay unregistered until the set empties.
		MakeScreenActive();
		idleHandler.removeCallbacks(idleTimeout);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(sensorEventListener);
	}
	
	public void RemovePreventDimmingObject(Context context, RTIObjectInterface preventBacklightControl) {
	
		preventBacklightControls.remove(preventBacklightControl);
		
		// Also true when the set was already empty before this call, which re-runs InitBacklight.
		if(preventBacklightControls.size() == 0)
		{
			InitBacklight(context);
		}
	}
	
	public boolean IsDimmingPaused(){
		return preventBacklightControls.size() > 0;
	}
	
	public void onPause(Context context) {

		if(!m_bBacklightDimEnabled)
			return;

    	// Leaves the screen at its active level with no idle timer or sensors; within this class
    	// only InitBacklight registers the sensors again.
    	MakeScreenActive();
    	idleHandler.removeCallbacks(idleTimeout);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(sensorEventListener);
	}

	void MakeScreenActive() {
	
		if(!m_bBacklightDimEnabled)
			return;
		
		// The level is sent only on an idle-to-active change, but the idle timer restarts below
		// either way, so each touch or proximity event postpones dimming.
		if(!m_bActiveMode)
		{
			Log.i("RTIProximity", "proximity change - now active");	
			m_bActiveMode = true;
			int brightness = m_backlightInfo.iLevelActive;
			
			if(m_backlightInfo.bALSEnabled)
			{
		        if (m_bLightRoom)
		        	brightness = m_backlightInfo.iLevelALSActiveBright;
		        else
		        	brightness = m_backlightInfo.iLevelALSActiveDark;
			}

			Log.i("RTIProximity", "proximity triggered - setting brightness to " + brightness);	
			setBrightness(brightness);
		}
		
		idleHandler.removeCallbacks(idleTimeout);
	    // While paused the timer is cancelled and not reposted.
	    if(!IsDimmingPaused())
			idleHandler.postDelayed(idleTimeout, m_backlightInfo.iTimeout * 1000);
	}
	
    
    private void setBrightness(int level)
    {
    	try
    	{
    		// The socket is nulled after each write, so every call opens a new connection to the
    		// DimBrightness socket in the reserved namespace.
    		if(sender == null)
    		{
		    	sender = new LocalSocket();
		    	
		    	Log.i("RTIProximity", "SetBrightness - connecting to local host");
		    	sender.connect(new LocalSocketAddress("DimBrightness", LocalSocketAddress.Namespace.RESERVED));
		    	Log.i("RTIProximity", "SetBrightness - connected to local host");
		    	
		    	// Sent as decimal digits with no terminator, e.g. level 120 becomes the characters
		    	// "120", then the stream is closed.
		    	String data = Integer.toString(level);
		    	
		    	  sender.getOutputStream().write(data.getBytes());
		    	  sender.getOutputStream().flush();
		    	  sender.getOutputStream().close();
		    	  sender = null;
    		}
    	}
    	catch (IOException ex)
    	{
    		// A failed connect or write is only logged; the socket is closed and dropped so the
    		// next call starts with a new one.
    		Log.d("RTIProximity", ex.getMessage());
    		try { sender.close(); } catch (IOException e) { }
    		sender = null;
    	}
    }
    
}
