/*
 * Runs as a single JUnit test under Robolectric: main starts it through JUnitCore, and run passes
 * each non-blank stdin line to command and then to settle. command handles a few built-in words.
 * Any other word calls a public static method of DonutGameActivity by that name: int parameters
 * are parsed, the rest pass as strings, and the last one takes the remainder of the line. settle
 * idles the main looper five times with short sleeps, firing surfaceCreated for newly attached
 * SurfaceViews. Then report prints only what differs from the fields it keeps: the toast, dialog
 * text, started activities, queued downloads and the content's child views.
 */
package com.ixleria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.whereisdonut.DonutGameActivity;
import com.ixleria.whereisdonut.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the native game (the C++ side of libcocos2dcpp), which is not rebuilt. It starts
 * the exchange server's stand-in, launches DonutGameActivity under Robolectric as the launcher
 * would, and then takes typed commands in the C++ game's place (see README), printing after each
 * what changed on the screen. It holds no job's logic: every command goes to the project's classes.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeGame {
	ActivityController<DonutGameActivity> game;
	ActivityController<? extends Activity> other;
	Set<SurfaceView> surfaces = new HashSet<SurfaceView>();
	List<View> views = new ArrayList<View>();
	Toast toast;
	String dialog = "";
	int downloads;

	public static void main(String[] args) {
		for (Failure failure : JUnitCore.runClasses(NativeGame.class).getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(0);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		String[] codes = new String[3];
		Random random = new Random();
		for (int i = 0; i < codes.length; i++) {
			codes[i] = "DONUT" + (1000 + random.nextInt(9000));
		}
		ExchangeServer.start(RuntimeEnvironment.getApplication().getString(R.string.exchangecode_url), codes);
		System.out.println("exchange server: valid codes " + String.join(" ", codes));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		game = Robolectric.buildActivity(DonutGameActivity.class).setup();
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				command(line.trim());
				settle();
			} catch (InvocationTargetException e) {
				System.out.println("error: " + e.getCause());
			} catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException | ReflectiveOperationException e) {
				System.out.println("wrong argument: " + e.getMessage());
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
		}
	}

	void command(String line) throws Exception {
		String[] words = line.split("\\s+", 3);
		switch (words[0]) {
		case "click":
			find(words[1]).performClick();
			return;
		case "type":
			((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
			return;
		case "back":
			View window = window();
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return;
		case "pause":
			game.pause();
			return;
		case "resume":
			game.resume();
			return;
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
			return;
		}
		for (Method method : DonutGameActivity.class.getMethods()) {
			if (method.getName().equals(words[0]) && Modifier.isStatic(method.getModifiers())) {
				Class<?>[] types = method.getParameterTypes();
				String[] args = line.split("\\s+", types.length + 1);
				if (args.length != types.length + 1) {
					throw new IllegalArgumentException(words[0] + " takes " + types.length + " argument(s)");
				}
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i + 1]) : args[i + 1];
				}
				method.invoke(null, values);
				return;
			}
		}
		System.out.println("unknown command: " + words[0]);
	}

	/** The front window: another activity of this app, else the game's showing dialog, else the game. */
	View window() {
		Dialog front = ShadowDialog.getLatestDialog();
		if (other == null && front != null && front.isShowing()) {
			return front.getWindow().getDecorView();
		}
		return (other != null ? other.get() : game.get()).getWindow().getDecorView();
	}

	View find(String name) throws ReflectiveOperationException {
		View view;
		try {
			view = window().findViewById(R.id.class.getField(name).getInt(null));
		} catch (NoSuchFieldException e) {
			// An AlertDialog's buttons have Android's own ids (button1 is its positive button).
			view = window().findViewById(android.R.id.class.getField(name).getInt(null));
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + name + " in the front window");
		}
		return view;
	}

	/** Lets the main looper run, with time for threads of their own to hand back, then reports. */
	void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			attachSurfaces(game.get().getWindow().getDecorView());
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		report();
	}

	/** As the device would, a SurfaceView's holder reports surfaceCreated once it is attached. */
	void attachSurfaces(View view) {
		if (view instanceof SurfaceView && view.isAttachedToWindow() && surfaces.add((SurfaceView) view)) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				attachSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	void report() {
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog front = ShadowDialog.getLatestDialog();
		String shown = front != null && front.isShowing() ? "dialog:" + texts(front.getWindow().getDecorView()) : "";
		if (!shown.equals(dialog)) {
			System.out.println(shown.isEmpty() ? "dialog closed" : shown);
			dialog = shown;
		}
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("started: action=" + intent.getAction() + " data=" + intent.getData() + " component=" + intent.getComponent() + " extras=" + intent.getExtras());
			if (intent.getComponent() != null) {
				try {
					other = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				} catch (ClassNotFoundException e) {
					System.out.println("no such activity here: " + e.getMessage());
				}
			}
		}
		if (other != null && other.get().isFinishing()) {
			System.out.println("finished: " + other.get().getClass().getSimpleName());
			other.pause().stop().destroy();
			other = null;
		}
		DownloadManager manager = (DownloadManager) game.get().getSystemService(Context.DOWNLOAD_SERVICE);
		for (; downloads < shadowOf(manager).getRequestCount(); downloads++) {
			System.out.println("download queued: " + shadowOf(shadowOf(manager).getRequest(downloads)).getUri());
		}
		ViewGroup content = game.get().findViewById(android.R.id.content);
		List<View> now = new ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++) {
			now.add(content.getChildAt(i));
		}
		for (View view : now) {
			if (!views.contains(view)) {
				System.out.println("view added: " + view.getClass().getSimpleName());
			}
		}
		for (View view : views) {
			if (!now.contains(view)) {
				System.out.println("view removed: " + view.getClass().getSimpleName());
			}
		}
		views = now;
	}

	static String texts(View view) {
		String texts = view instanceof TextView && view.isShown() && ((TextView) view).length() > 0 ? " [" + ((TextView) view).getText() + "]" : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return texts;
	}
}
