package com.bravivel.rtipanel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.activities.RTIStartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the parts of Android that a Robolectric test leaves out when the app runs as a user runs
 * it: the launcher starts RTIStartupActivity, each activity the app starts is created on top of
 * the one that started it, and a finished one hands its result back. It also plays the user: taps,
 * long presses, typing, back, and time passing while the looper runs.
 */
public class Device {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	private boolean started;
	/** Intents the app sent outside itself (other apps, the browser, a share sheet). */
	public final List<Intent> outside = new ArrayList<>();

	public Activity start() {
		if (!started)
			newProcess();
		started = true;
		// The device's media decoder: every sound the app hands to a MediaPlayer plays for 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The device's browser, for web addresses as a phone has
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), RTIStartupActivity.class);
		launch(launcher, null);
		settle();
		return top();
	}

	/**
	 * Robolectric keeps one class loader, and so the app's static fields, for every run in a JVM,
	 * while a device starts a new process with them at their initial values. Those that outlive a
	 * run are set back here, and the project file a run left open is closed. A later start of the
	 * same Device is the launcher tapped again while the process lives on.
	 */
	private static void newProcess() {
		RTIModel.closeDatabase(RuntimeEnvironment.getApplication(), true);
		dataFolder();
		try {
			for (String[] field : new String[][] { { "com.bravivel.rtipanel.RTIApplication", "m_bRegisteredForEvents" },
					{ "com.bravivel.rtipanel.RTIApplication", "m_bSplashShown" },
					{ "com.bravivel.rtipanel.activities.RTIServerListActivity", "m_bFinishInProgress" },
					{ "com.bravivel.rtipanel.TWStack", "m_bLocalUpdateTimerSent" } }) {
				Field f = Class.forName(field[0]).getDeclaredField(field[1]);
				f.setAccessible(true);
				f.set(null, false);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The app's data folder on a device, which the firmware update and the ssh keys name by their absolute paths. */
	public static void dataFolder() {
		new File("/data/user/0/com.bravivel.rtipanel/files").mkdirs();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, Intent request) {
		Class<? extends Activity> cls;
		try {
			String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
			cls = (Class<? extends Activity>) Class.forName(name, true, Device.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			outside.add(intent);
			return;
		}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(controller);
		requests.add(request);
		controller.setup();
	}

	/** Runs what is due on the main looper and follows activity starts and finishes. */
	public void settle() {
		for (int guard = 0; guard < 50; guard++) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			if (top == null)
				return;
			int requested = top.getRequestedOrientation();
			boolean land = top.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			if (LANDSCAPE.contains(requested) && !land || PORTRAIT.contains(requested) && land) {
				rotate();
				continue;
			}
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				launch(next.intent, next.requestCode >= 0 ? next.intent : null);
				continue;
			}
			int finishing = -1;
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).get().isFinishing())
					finishing = i;
			if (finishing < 0)
				return;
			finish(finishing);
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> done = stack.remove(index);
		Intent request = requests.remove(index);
		boolean wasTop = index == stack.size();
		ShadowActivity shadow = shadowOf(done.get());
		int resultCode = shadow.getResultCode();
		Intent result = shadow.getResultIntent();
		done.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
			if (request != null)
				shadowOf(caller.get()).receiveResult(request, resultCode, result);
			caller.resume();
		}
	}

	private static final List<Integer> LANDSCAPE = Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
			ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	private static final List<Integer> PORTRAIT = Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

	/**
	 * Turns the device to the other orientation. Activities that handle the change themselves get
	 * onConfigurationChanged; the others are recreated, as Android does.
	 */
	public void rotate() {
		boolean land = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		for (ActivityController<? extends Activity> controller : stack) {
			controller.configurationChange();
			if (!controller.get().getWindow().getDecorView().isAttachedToWindow())
				controller.visible();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass, on the looper's clock and for the app's own threads. */
	public void waitSeconds(double seconds) {
		long steps = Math.max(1, Math.round(seconds * 10));
		for (long i = 0; i < steps; i++) {
			pass(100);
			settle();
		}
	}

	// ------------------------------------------------------------------ what is on screen

	/** The windows on screen, bottom first: the front activity, then its dialogs and popups. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		List<View> windows = new ArrayList<>();
		Activity top = top();
		if (top == null)
			return windows;
		windows.add(top.getWindow().getDecorView());
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			for (View view : (List<View>) views.get(instance)) {
				boolean isActivity = false;
				for (ActivityController<? extends Activity> c : stack)
					isActivity |= c.get().getWindow().peekDecorView() == view;
				if (!isActivity && view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE
						&& view.getContext() != null && !windows.contains(view))
					windows.add(view);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return windows;
	}

	private View frontWindow() {
		List<View> windows = windows();
		return windows.get(windows.size() - 1);
	}

	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (View window : windows())
			collectTexts(window, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			if (view instanceof CheckBox)
				texts.add((((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + text);
			else if (!text.trim().isEmpty())
				texts.add(text);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Finds a view by its id name, by #number (a panel element's button ID) or by its text, front window first. */
	public View find(String target) {
		List<View> windows = windows();
		int id = target.matches("#\\d+") ? Integer.parseInt(target.substring(1))
				: RuntimeEnvironment.getApplication().getResources().getIdentifier(target, "id",
						RuntimeEnvironment.getApplication().getPackageName());
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = id != 0 ? windows.get(i).findViewById(id) : null;
			if (found == null)
				found = findText(windows.get(i), target);
			if (found != null)
				return found;
		}
		throw new AssertionError("nothing on screen is called \"" + target + "\"; on screen: " + texts());
	}

	private static View findText(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	// ------------------------------------------------------------------ the user

	/**
	 * A tap on a view, a list row, a dialog button or a menu item: touches on the screen, or for a
	 * row of a list or menu, the item click that the list makes of them.
	 */
	public void tap(String target) {
		View view = find(target);
		View row = view;
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			row = (View) parent;
		}
		press(view, 100);
		settle();
	}

	/** Holds a view (or the back key) past the long-press time. */
	public void longPress(String target) {
		if (target.equalsIgnoreCase("back")) {
			frontWindow().dispatchKeyEvent(key(KeyEvent.ACTION_DOWN));
			idle(ViewConfiguration.getLongPressTimeout() + 100);
		} else {
			press(find(target), ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		}
		settle();
	}

	/** A finger on the middle of the view, lifted after the given time. */
	private static void press(View view, long holdMillis) {
		float[] at = point(view, 0.5f, 0.5f);
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, at[0], at[1]);
		idle(holdMillis);
		touch(view, MotionEvent.ACTION_UP, down, at[0], at[1]);
	}

	/** Swipes across a view from its middle, to the left or to the right. */
	public void swipe(String target, String direction) {
		float sign = direction.equalsIgnoreCase("left") ? -1 : 1;
		slide(find(target), 0.5f, 0.5f, 0.5f + sign * 0.45f, 0.5f);
	}

	/** Drags a bar graph's slider from its low end to the given fraction of its range. */
	public void drag(String target, float fraction) {
		View view = find(target);
		if (view.getHeight() > view.getWidth())
			slide(view, 0.5f, 1f, 0.5f, 1f - fraction);
		else
			slide(view, 0f, 0.5f, fraction, 0.5f);
	}

	private void slide(View view, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		float[] from = point(view, fromX, fromY), to = point(view, toX, toY);
		touch(view, MotionEvent.ACTION_DOWN, down, from[0], from[1]);
		for (int step = 1; step <= 10; step++) {
			pass(60);
			touch(view, MotionEvent.ACTION_MOVE, down, from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10);
		}
		touch(view, MotionEvent.ACTION_UP, down, to[0], to[1]);
		settle();
	}

	/** A point of the view, as a fraction of its size, in its window's coordinates. */
	private static float[] point(View view, float fx, float fy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] { at[0] + Math.min(view.getWidth() - 1, view.getWidth() * fx), at[1] + Math.min(view.getHeight() - 1, view.getHeight() * fy) };
	}

	private static void touch(View view, int action, long downTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the time pass on the looper's clock and in real time, where the app's own threads and timers run. */
	private static void pass(long millis) {
		idle(millis);
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void type(String target, String text) {
		((TextView) find(target)).setText(text);
		settle();
	}

	/** The home key: the app goes to the background. */
	public void home() {
		stack.get(stack.size() - 1).pause().stop();
		settle();
	}

	/** Back to the app from the launcher's recent apps. */
	public void returnToApp() {
		stack.get(stack.size() - 1).restart().resume();
		settle();
	}

	public void back() {
		View window = frontWindow();
		window.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN));
		window.dispatchKeyEvent(key(KeyEvent.ACTION_UP));
		settle();
	}

	private static KeyEvent key(int action) {
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0);
	}

	// ------------------------------------------------------------------ the screen as a picture

	/** Draws what the app drew on each surface of the window, where its SurfaceView stands. */
	private static void drawSurfaces(View view, Canvas canvas) {
		if (!view.isShown())
			return;
		if (view instanceof SurfaceView) {
			Bitmap frame = ((ShadowDisplaySurfaceView) Shadow.extract(view)).frame();
			if (frame != null) {
				int[] at = new int[2];
				view.getLocationInWindow(at);
				canvas.drawBitmap(frame, at[0], at[1], null);
			}
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
	}

	public void screenshot(File png) throws IOException {
		View screen = top().getWindow().getDecorView();
		int width = Math.max(1, screen.getWidth()), height = Math.max(1, screen.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		List<View> windows = windows();
		for (int i = 0; i < windows.size(); i++) {
			View window = windows.get(i);
			int[] at = new int[2];
			window.getLocationOnScreen(at);
			if (i > 0) {
				canvas.drawColor(0x99000000);
				if (at[0] == 0 && at[1] == 0) {
					at[0] = (width - window.getWidth()) / 2;
					at[1] = (height - window.getHeight()) / 2;
				}
			}
			canvas.save();
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
			drawSurfaces(window, canvas);
			canvas.restore();
		}
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
