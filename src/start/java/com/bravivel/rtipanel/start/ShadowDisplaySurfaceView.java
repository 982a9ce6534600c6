package com.bravivel.rtipanel.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The device's display surface for a SurfaceView: once the view is attached and laid out, the
 * surface is created at the view's size and what the app draws on it is kept in a bitmap, which
 * Device's screenshots show in place of the view. Robolectric's own holder has no surface.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView real;
	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		real.post(() -> {
			int width = Math.max(1, real.getWidth()), height = Math.max(1, real.getHeight());
			for (SurfaceHolder.Callback callback : holder.callbacks) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
			}
		});
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** What the app last drew on the surface, or null. */
	public Bitmap frame() {
		return holder.bitmap;
	}

	private class Holder implements SurfaceHolder {
		final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
		volatile Bitmap bitmap;

		public void addCallback(Callback callback) { callbacks.add(callback); }
		public void removeCallback(Callback callback) { callbacks.remove(callback); }
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Surface getSurface() { return null; }
		public Rect getSurfaceFrame() { return new Rect(0, 0, real.getWidth(), real.getHeight()); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }

		public synchronized Canvas lockCanvas() {
			int width = Math.max(1, real.getWidth()), height = Math.max(1, real.getHeight());
			if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			real.postInvalidate();
		}
	}
}
