/*
 * Pins down the timing windows, error replies and lifecycle corners that the jobs rely on, each
 * starting from a freshly launched game. Timings lean on GameHarness's fixed 3000 ms media length,
 * so 3500 ms of idling always passes the end of a clip.
 */
package com.ixleria.whereisdonut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixleria.plugins.exchangecode.ExchangeCodeDialog;
import com.ixleria.plugins.fullads.FullADSView;
import com.ixleria.stubs.ExchangeServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends GameHarness {
	/**
	 * Only a down event is needed, because onKeyDown is called directly with it.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void exitDialogOpensOnlyWithinTwoSecondsOfTheLastPress() {
		DonutGameActivity.exitdialogtime -= 2000;
		// Two presses back to back: the first, outside the window, shows the toast, and the second
		// opens the dialog.
		DonutGameActivity.sendMSG_ColoseAPPDialog();
		DonutGameActivity.sendMSG_ColoseAPPDialog();
		idle();
		Dialog cancelled = dialog();
		// Cancel closes the dialog without exiting.
		cancelled.findViewById(R.id.exit_fullads_cancle_btn).performClick();
		assertFalse(cancelled.isShowing());
		assertFalse(exitQueued());
		// Moving the time back again turns the next press into a first press, and the latest
		// dialog is still the cancelled one, so no new dialog opened.
		DonutGameActivity.exitdialogtime -= 2000;
		DonutGameActivity.sendMSG_ColoseAPPDialog();
		idle();
		assertSame(cancelled, dialog());
		assertEquals(game.getString(R.string.exittishi), toast());
		DonutGameActivity.sendMSG_ColoseAPPDialog();
		idle();
		// A second press within the window opens a new dialog; its OK closes it, tells native code
		// and queues EXIT_APP.
		Dialog confirmed = dialog();
		confirmed.findViewById(R.id.exit_fullads_ok_btn).performClick();
		assertFalse(confirmed.isShowing());
		assertTrue(logged("Cocos2dxGLSurfaceView", "queueEvent"));
		assertTrue(exitQueued());
	}

	@Test
	public void exchangeRepliesOtherThanSuccessToastAndKeepTheDialog() throws Exception {
		HttpServer server = ExchangeServer.start(game.getString(R.string.exchangecode_url), "GOOD1");
		try {
			DonutGameActivity.sendMSG_CDKey(1);
			idle();
			// The first dialog uses up GOOD1, and its success closes it.
			exchange(dialog(), "GOOD1");
			// A second dialog is opened for the remaining replies.
			DonutGameActivity.sendMSG_CDKey(1);
			idle();
			ExchangeCodeDialog dialog = (ExchangeCodeDialog) dialog();
			// Each reply other than success maps to its own toast and keeps the dialog open for
			// another try.
			assertEquals(game.getString(R.string.exchangecode_used), exchange(dialog, "GOOD1"));
			assertEquals(game.getString(R.string.exchangecode_invalid), exchange(dialog, "a-b"));
			assertEquals(game.getString(R.string.exchangecode_notexits), exchange(dialog, "NONE1"));
			// This reply is passed straight to the callback because the server never sends it, and
			// it must fall back to the generic error toast.
			game.callback_CDKey.withReceiver(dialog, "{\"code\":\"1\"}");
			assertEquals(game.getString(R.string.exchangecode_error), toast());
			// With the server gone the request fails, and withError shows the exception message
			// about the refused connection.
			server.stop(0);
			assertTrue(exchange(dialog, "GOOD2").contains("refused"));
			assertTrue(dialog.isShowing());
			// While one exchange dialog is showing, another request opens no second dialog.
			DonutGameActivity.sendMSG_CDKey(2);
			idle();
			assertSame(dialog, dialog());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void introVideoHoldsBackAndFollowsPauseAndResumeWhilePlaying() {
		DonutGameActivity.sendMSG_PlayVedio();
		idle();
		surfaceCreated(game._videoView);
		MediaPlayer first = game._videoView.mediaPlayer;
		// While the intro plays, onKeyDown returns false; after the clip ends it returns true.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		// Pausing releases the playing player.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Resume makes a new player, and the next surfaceCreated releases that one and opens
		// another, which is the one playing.
		controller.resume();
		MediaPlayer resumed = game._videoView.mediaPlayer;
		surfaceCreated(game._videoView);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(resumed).getState());
		assertTrue(game._videoView.mediaPlayer.isPlaying());
		// After 3500 ms the 3000 ms clip has ended.
		idleFor(3500);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		// Once the clip has ended, pause and resume no longer create a player.
		controller.pause().resume();
		assertNull(game._videoView.mediaPlayer);
	}

	@Test
	public void introVideoThatCannotOpenEndsAtOnce() {
		// With no media info for any source, the shadow player cannot open the clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		DonutGameActivity.sendMSG_PlayVedio();
		idle();
		surfaceCreated(game._videoView);
		// The video is removed at once and PLAY_END is queued, as if the clip had finished.
		assertNull(game._videoView.getParent());
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(DonutGameActivity.myhandler.hasMessages(DonutGameActivity.MYhander.PLAY_END));
	}

	@Test
	public void soundEndTellsNativeCodeAndLaterCallsDoNoHarm() throws Exception {
		DonutGameActivity.sendMSG_PlaySound(JobsTest.soundFile(game));
		// 3500 ms passes the sound's 3000 ms end, which releases the player and queues the native
		// finish call.
		idleFor(3500);
		assertNull(game.mediaPlayer);
		assertTrue(logged("Cocos2dxGLSurfaceView", "queueEvent"));
		// Pause, resume and stop after the end find no player and must change nothing.
		DonutGameActivity.sendMSG_pauseSound();
		DonutGameActivity.sendMSG_resumeSound();
		DonutGameActivity.sendMSG_stopSound();
		idle();
		assertNull(game.mediaPlayer);
	}

	@Test
	public void emptyUrlOpensNothing() {
		// The native side hands over a new string, not the literal "".
		DonutGameActivity.sendMSG_OpenURL(new String(""));
		idle();
		// An empty URL starts no activity.
		assertNull(started());
	}

	@Test
	public void fullScreenAdExitButtonEndsItEarlyOnce() {
		// Sending PLAY_END directly skips the video and shows the ad at once.
		DonutGameActivity.myhandler.sendEmptyMessage(DonutGameActivity.MYhander.PLAY_END);
		idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		FullADSView ad = (FullADSView) content.getChildAt(1);
		// The exit button ends the ad early; the 6000 ms idle then passes the point where the
		// countdown would have ended on its own.
		ad.findViewById(R.id.full_ads_exit).performClick();
		idleFor(6000);
		assertNull(ad.getParent());
		// A single log line on that tag means showEnd, and with it the native call, ran only once.
		assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").size());
	}

	@Test
	public void onlyRequestCodeThreeEndsTheMovie() {
		// Request code 4 is ignored even with RESULT_OK, while 3 ends the movie even when
		// cancelled.
		game.onActivityResult(4, Activity.RESULT_OK, null);
		assertFalse(DonutGameActivity.myhandler.hasMessages(DonutGameActivity.MYhander.PLAY_END));
		game.onActivityResult(3, Activity.RESULT_CANCELED, null);
		assertTrue(DonutGameActivity.myhandler.hasMessages(DonutGameActivity.MYhander.PLAY_END));
	}

	@Test
	public void recordingLimitStopsItAndPlaysItBack() {
		DonutGameActivity.startRecord();
		idle();
		// Idling for MAX_DURATION fires the end-of-recording message, which stops the recorder and
		// plays its file.
		idleFor(RecordManager.MAX_DURATION);
		assertNull(RecordManager.mediaRecorder);
		assertEquals(DataSource.toDataSource(RecordManager.recordPath), shadowOf(RecordManager.mediaPlayer).getDataSource());
		assertTrue(RecordManager.mediaPlayer.isPlaying());
		MediaPlayer recording = RecordManager.mediaPlayer;
		// 3500 ms passes the 3000 ms playback; its end releases the player and clears the field.
		idleFor(3500);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(recording).getState());
		assertNull(RecordManager.mediaPlayer);
	}
}
