/*
 * Base for the Robolectric tests. Before each test it fixes every media source at 3000 ms, so
 * completions come at known times, and then builds DonutGameActivity up to the resumed state. The
 * static helpers drive the main looper by hand: idle runs what is due now, idleFor advances the
 * clock, and await polls for work that other threads hand back. Every check reads Robolectric
 * shadows, so tests can see toasts, dialogs, started intents, log lines and queued handler
 * messages without a device.
 */
package com.ixleria.whereisdonut;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches DonutGameActivity as the host does, with every media source playing for 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	ActivityController<DonutGameActivity> controller;
	DonutGameActivity game;

	@Before
	public void launch() {
		// MediaInfo(3000, 0) means a 3000 ms duration and no preparation delay, so a source
		// prepares at once and completes 3 s after it starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// setup runs create, start, postCreate, resume and visible, so every test begins with the
		// game resumed.
		controller = Robolectric.buildActivity(DonutGameActivity.class).setup();
		game = controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Runs the main looper until done holds, for what a thread of its own hands back. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times at 20 ms, about 10 s, and idles the main looper on each pass so
		// results posted by other threads get delivered; the test fails if done still does not
		// hold.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Types code into the exchange dialog, sends it, and answers the toast that the reply shows. */
	static String exchange(Dialog dialog, String code) throws InterruptedException {
		// Counting the toasts before the click lets the wait tell the reply's toast apart from one
		// shown earlier.
		int shown = ShadowToast.shownToastCount();
		((EditText) dialog.findViewById(R.id.exchangecode_editText)).setText(code);
		dialog.findViewById(R.id.exchange_code_ok_btn).performClick();
		await(() -> ShadowToast.shownToastCount() > shown);
		return toast();
	}

	/** Whether EXIT_APP is queued, once what was queued before it has run; it is dropped, since it ends the process. */
	static boolean exitQueued() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs queued tasks one at a time and stops as soon as EXIT_APP is queued, so that message
		// itself never runs; it also stops when nothing is due.
		while (!DonutGameActivity.myhandler.hasMessages(DonutGameActivity.MYhander.EXIT_APP) && !main.isIdle()) {
			main.runOneTask();
		}
		boolean queued = DonutGameActivity.myhandler.hasMessages(DonutGameActivity.MYhander.EXIT_APP);
		DonutGameActivity.myhandler.removeMessages(DonutGameActivity.MYhander.EXIT_APP);
		return queued;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	Intent started() {
		// Each call pops the next recorded start, so two calls see two different intents; it
		// returns null when none is left.
		return shadowOf(game).getNextStartedActivity();
	}

	/** Whether a log line of tag holds text. */
	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	/** The host's part: a SurfaceView's holder reports surfaceCreated. */
	static void surfaceCreated(SurfaceView view) {
		// Robolectric makes no real surface, so a test calls this to fire surfaceCreated on every
		// callback the view has registered with its holder.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}
}
