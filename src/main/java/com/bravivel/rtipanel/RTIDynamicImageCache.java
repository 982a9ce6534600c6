/*
 * Caches images fetched from URLs held in panel variables, keyed by variable ID. addSubscriptions
 * sets which variables to follow and registers m_sysvarHandler with TWStack for variable-change
 * notifications. A change to a followed variable starts a download on a new thread, and the result
 * is posted back to the main looper to imageArrived. imageArrived stores or drops the image and
 * then messages every registered update handler. The image map, the handler list and the
 * subscriptions are static, so all instances share them.
 */
package com.bravivel.rtipanel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Images whose URL comes from a "%DI" variable. When a subscribed variable changes, the image at
 * its URL is fetched, decoded and kept by variable, and every registered handler gets a Message
 * whose data holds the variable under "SysvarID".
 */
public class RTIDynamicImageCache {
	private static final HashMap<Integer, Bitmap> m_images = new HashMap<Integer, Bitmap>();
	private static final ArrayList<Handler> m_updateHandlers = new ArrayList<Handler>();
	/**
	 * Brings each download's result back to the main thread, where the variable-change handler
	 * also runs.
	 */
	private static final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private static List<Integer> m_subscriptions = new ArrayList<Integer>();

	private final Handler m_sysvarHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int sysvarID = msg.getData().getInt(TWStack.NotificationElement.k_SYSVARID);
			if (m_subscriptions.contains(sysvarID))
				fetchImage(sysvarID);
		}
	};

	public void addSubscriptions(List<Integer> sysvars) {
		// Replaces any earlier list rather than adding to it; null gives an empty list.
		m_subscriptions = (sysvars == null) ? new ArrayList<Integer>() : sysvars;
		TWStack.AddMessageHandler(m_sysvarHandler, TWStack.NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE);
	}

	public static Bitmap getImage(int sysvarID) {
		return m_images.get(sysvarID);
	}

	public static void flushCache() {
		m_images.clear();
	}

	public static void AddSysvarImageUpdateHandler(Handler handler) {
		if (!m_updateHandlers.contains(handler))
			m_updateHandlers.add(handler);
	}

	public static void RemoveSysvarImageUpdateHandler(Handler handler) {
		m_updateHandlers.remove(handler);
	}

	private static void fetchImage(final int sysvarID) {
		// The URL is read on the calling thread, before the download thread starts.
		final String url = TWStack.GetVariableImageURLValue(sysvarID);
		new Thread(new Runnable() {
			public void run() {
				Bitmap image = null;
				try {
					// A null or empty URL, or a failed fetch, leaves image null, and imageArrived
					// then drops the cached image.
					if (url != null && !url.isEmpty()) {
						InputStream in = new URL(url).openStream();
						image = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (Exception e) {
					Log.i("RTIDynamicImageCache", "Unable to fetch " + url + ": " + e);
				}
				final Bitmap fetched = image;
				m_mainHandler.post(new Runnable() {
					public void run() {
						imageArrived(sysvarID, fetched);
					}
				});
			}
		}).start();
	}

	private static void imageArrived(int sysvarID, Bitmap image) {
		if (image != null)
			m_images.put(sysvarID, image);
		else
			m_images.remove(sysvarID);
		// Iterates over a copy, so a handler added or removed while messages go out cannot disturb
		// the loop.
		for (Handler handler : new ArrayList<Handler>(m_updateHandlers)) {
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			data.putInt(TWStack.NotificationElement.k_SYSVARID, sysvarID);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
