/*
 * Starts each job the way the native side does, through DonutGameActivity's static entry points,
 * then runs the main looper and checks what the player would see or what the game stores. A log
 * line containing queueEvent under the Cocos2dxGLSurfaceView tag is read as a call queued for the
 * GL thread, and MobclickAgent and PushAgent lines as analytics calls. The network and media
 * sources are local: ExchangeServer answers codes, MediaRows records media inserts, and every clip
 * lasts 3000 ms as set by GameHarness.
 */
package com.ixleria.whereisdonut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixleria.plugins.exchangecode.ExchangeCodeDialog;
import com.ixleria.plugins.fullads.ExitFullADSView;
import com.ixleria.plugins.fullads.FullADSView;
import com.ixleria.plugins.moreapp.MoreActivity;
import com.ixleria.stubs.ExchangeServer;
import com.ixleria.utils.ComtonDialog;
import com.ixleria.utils.CustomMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;

/** One test a job of shared/jobs.md, each started as the native game starts it. */
public class JobsTest extends GameHarness {

	@Test
	public void job1_startShowsTheEngineAndReportsToAnalytics() {
		ViewGroup content = game.findViewById(android.R.id.content);
		// The engine's view must be the content's first child, because job 2 expects the ad to be
		// added as child 1 above it.
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertNotNull(DonutGameActivity.myhandler);
		// The log text includes the activity's toString, so this proves the call received this
		// activity and not some other context.
		assertTrue(logged("MobclickAgent", "updateOnlineConfig " + game));
		assertTrue(logged("PushAgent", "enable"));
		assertTrue(logged("device_token", "device_token:"));
		assertTrue(logged("PushAgent", "onAppStart"));
		assertTrue(logged("MobClickCppHelper", "init"));
		assertTrue(logged("MobclickAgent", "onResume"));
		// Pausing through the controller runs onPause, which must report as well.
		controller.pause();
		assertTrue(logged("MobclickAgent", "onPause"));
	}

	@Test
	public void job2_introVideoThenFullScreenAdThenMovieEnd() {
		// Sending only queues the request; idle delivers it on the main thread.
		DonutGameActivity.sendMSG_PlayVedio();
		idle();
		// The video opens once its surface exists, and its player must then hold the loading
		// resource.
		surfaceCreated(game._videoView);
		assertEquals(R.raw.loading, shadowOf(game._videoView.mediaPlayer).getSourceResId());
		// 3500 ms covers the 3000 ms clip plus the handler hop; the clip's end removes the video
		// and adds the ad.
		idleFor(3500);
		assertNull(game._videoView.getParent());
		ViewGroup content = game.findViewById(android.R.id.content);
		FullADSView ad = (FullADSView) content.getChildAt(1);
		// About 500 ms into the ad only the first tick has run, so the label shows the full count
		// of 5.
		assertEquals("5秒", ((TextView) ad.findViewById(R.id.full_ads_timer)).getText().toString());
		// The video's end does not yet tell native code anything; that waits for the ad's end.
		assertFalse(logged("Cocos2dxGLSurfaceView", "queueEvent"));
		// 5000 ms more takes the countdown past its last tick, so the ad removes itself and
		// showEnd queues the native call.
		idleFor(5000);
		assertNull(ad.getParent());
		assertTrue(logged("Cocos2dxGLSurfaceView", "queueEvent"));
	}

	static ShadowVideoView videoOf(Activity screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		// Expects the VideoView to be the first child of the screen's root layout.
		return shadowOf((VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
	}

	@Test
	public void job3_videoScreenPlaysAndClosesAtItsEndOrOnError() {
		// Type 1 must pick the loading clip, whose resource id ends the video URI.
		Intent intent = new Intent(game, CommonVedioActivity.class).putExtra("video_type", 1);
		Activity ended = Robolectric.buildActivity(CommonVedioActivity.class, intent).setup().get();
		assertTrue(videoOf(ended).getVideoURIString().endsWith("/" + R.raw.loading));
		assertEquals(ShadowVideoView.START, videoOf(ended).getCurrentVideoState());
		// The listeners are called directly with a null player, so the activity must not rely on
		// that argument.
		videoOf(ended).getOnCompletionListener().onCompletion(null);
		assertTrue(ended.isFinishing());
		// A second instance checks the error path on its own, because the first one is already
		// finishing.
		Activity failed = Robolectric.buildActivity(CommonVedioActivity.class, intent).setup().get();
		videoOf(failed).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(failed.isFinishing());
	}

	@Test
	public void job4_analyticsEventsReportedByType() {
		// Types 0, 1 and 2 map to onEvent, onEventBegin and onEventEnd; all three are queued
		// before a single idle delivers them in order.
		DonutGameActivity.sendMSG_UmengAnalytics("level1", 0);
		DonutGameActivity.sendMSG_UmengAnalytics("level2", 1);
		DonutGameActivity.sendMSG_UmengAnalytics("level2", 2);
		idle();
		assertTrue(logged("MobclickAgent", "onEvent level1"));
		assertTrue(logged("MobclickAgent", "onEventBegin level2"));
		assertTrue(logged("MobclickAgent", "onEventEnd level2"));
	}

	@Test
	public void job5_secondPressWithinTwoSecondsOpensTheExitDialog() {
		// Moving the last press time back 2000 ms puts the first press outside the window, so it
		// only shows the toast.
		DonutGameActivity.exitdialogtime -= 2000;
		DonutGameActivity.sendMSG_ColoseAPPDialog();
		idle();
		assertEquals(game.getString(R.string.exittishi), toast());
		// This press comes well within two seconds of the first, so it opens the exit dialog
		// instead of a second toast.
		DonutGameActivity.sendMSG_ColoseAPPDialog();
		idle();
		Dialog dialog = dialog();
		assertTrue(dialog instanceof ExitFullADSView && dialog.isShowing());
		assertEquals(game.getString(R.string.closeAppMsg), ((TextView) dialog.findViewById(R.id.exit_fullads_context)).getText().toString());
	}

	@Test
	public void job6_exitAppQueuesTheExit() {
		// No idle is needed here, because exitQueued itself runs the queue up to EXIT_APP.
		DonutGameActivity.sendMSG_Exitapp();
		assertTrue(exitQueued());
	}

	/**
	 * The device's media provider as an app of this target finds it: it keeps the row as given.
	 * Robolectric's own refuses the path column (_data), which only newer targets may not set.
	 */
	public static class MediaRows extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();
		public boolean onCreate() { return true; }
		/**
		 * Each insert appends a row and returns uri/n, where n is the new row count, so the first
		 * row gets id 1.
		 */
		public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
		/**
		 * Query and the other operations do nothing, since the test only inspects inserts.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void job7_pictureCopiedToTheAlbum() throws Exception {
		MediaRows media = new MediaRows();
		// Registering under MediaStore.AUTHORITY makes the app's media inserts land in media.rows.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		// A copy that fails, here of a missing file, leaves no file, row or broadcast.
		DonutGameActivity.sendMSG_UpdateMediaImages(new File(game.getCacheDir(), "missing.png").getPath());
		idle();
		File picture = new File(game.getCacheDir(), "a.png");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		DonutGameActivity.sendMSG_UpdateMediaImages(picture.getPath());
		idle();
		// The success toast is checked right after idle; the broadcast is awaited because it comes
		// back from another thread.
		assertEquals(game.getString(R.string.savaarbsucc), toast());
		await(() -> !shadowOf(game.getApplication()).getBroadcastIntents().isEmpty());
		// Exactly one broadcast, so the earlier failed copy sent none.
		assertEquals(1, shadowOf(game.getApplication()).getBroadcastIntents().size());
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, shadowOf(game.getApplication()).getBroadcastIntents().get(0).getAction());
		// The copy lands in a DonutABC folder on external storage, and a single file there means
		// the failed copy left nothing.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DonutABC").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith("a.png"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved[0].toPath()));
		ContentValues row = media.rows.get(0);
		assertEquals(saved[0].getName(), row.getAsString(MediaStore.Images.Media.TITLE));
		assertEquals(saved[0].getName(), row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		// The saved name begins with the DATE_TAKEN value and ends with the source's name.
		assertTrue(saved[0].getName().startsWith(row.getAsString(MediaStore.Images.Media.DATE_TAKEN)));
		assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals(saved[0].getPath(), row.getAsString(MediaStore.Images.Media.DATA));
		// SIZE is the copied byte count, 3 for this file.
		assertEquals(3L, (long) row.getAsLong(MediaStore.Images.Media.SIZE));
		// Only one row exists, so the missing file added none.
		assertEquals(1, media.rows.size());
	}

	@Test
	public void job8_recordsPlaysAndStopsOnForceExit() {
		// idle lets anything the call queued run before the recorder's state is checked.
		DonutGameActivity.startRecord();
		idle();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(RecordManager.mediaRecorder).getState());
		// One DB_INTERVAL lets the first SAVE_FB tick run; the test expects the shadow's peak to
		// read 0, which keepdb stores as 0.
		idleFor(RecordManager.DB_INTERVAL);
		assertEquals(0f, PreferenceManager.getDefaultSharedPreferences(game).getFloat("db", -1), 0);
		// The voice plays while the recording still runs, so foceExit must then end both.
		DonutGameActivity.playVoice(RecordManager.recordPath);
		idle();
		MediaPlayer voice = RecordManager.mediaPlayer;
		assertTrue(voice.isPlaying());
		// The checks follow without any idle, so both must be released at once and not through a
		// queued message.
		DonutGameActivity.foceExit();
		assertNull(RecordManager.mediaRecorder);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
		// Nothing of the recording is left pending: no loudness, no playback at its limit.
		assertFalse(DonutGameActivity.myhandler.hasMessages(DonutGameActivity.MYhander.SAVE_FB));
		// Idling past MAX_DURATION proves the removed end-of-recording message does not come back
		// to play the file.
		idleFor(RecordManager.MAX_DURATION);
		assertNull(RecordManager.mediaPlayer);
	}

	@Test
	public void job9_linksOpenTheirPages() {
		// started pops each intent in turn, so every check sees only the link just sent.
		DonutGameActivity.sendMSG_toNetWeibo();
		idle();
		assertEquals("http://weibo.com/donutabc", started().getDataString());
		DonutGameActivity.sendMSG_toDonutHome();
		idle();
		assertEquals("http://donut.ixleria.com", started().getDataString());
		// A plain URL goes out as ACTION_VIEW with the URL as its data.
		DonutGameActivity.sendMSG_OpenURL("http://localhost/page");
		idle();
		Intent url = started();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://localhost/page", url.getDataString());
	}

	static void assertContactDialog(Context context, int text) {
		// Idles first so the queued show runs, then takes the newest AlertDialog; its positive
		// button must close it.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(text), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void job10_contactDialogsShowTheirTextAndClose() {
		// Each contact job shows an AlertDialog whose message is one fixed string resource.
		DonutGameActivity.sendMSG_toNetQQ();
		assertContactDialog(game, R.string.donutqq);
		DonutGameActivity.sendMSG_toShowMail();
		assertContactDialog(game, R.string.mailmsg);
		DonutGameActivity.sendMSG_toNetWeixing();
		assertContactDialog(game, R.string.donutweixin);
	}

	@Test
	public void job11_gradeOpensTheStorePage() {
		DonutGameActivity.sendMSG_showGrade();
		idle();
		// The store page is a market: URI naming the app's own package.
		assertEquals("market://details?id=com.ixleria.whereisdonut", started().getDataString());
	}

	@Test
	public void job12_downloadRequestQueued() {
		DonutGameActivity.sendMSG_downApp("http://localhost/app.apk");
		idle();
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		assertEquals("http://localhost/app.apk", shadowOf(request).getUri().toString());
		// Both network types must be allowed; the flags are combined with a bitwise or.
		assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		// The request is hidden from the system's downloads list.
		assertFalse(shadowOf(request).getVisibleInDownloadsUi());
	}

	@Test
	public void job13_lockedSceneNamesItsNumber() {
		DonutGameActivity.sendMSG_CantOpenScene(3);
		idle();
		// The scene number passed in must appear in the message, so 3 shows as 3.
		assertEquals("第3个场景还没有解锁哦！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	static String soundFile(Context context) throws Exception {
		File sound = new File(context.getCacheDir(), "sound.mp3");
		// One byte is enough, because the shadow player takes the length from GameHarness's
		// provider, 3000 ms, and never reads the file.
		Files.write(sound.toPath(), new byte[] {0});
		return sound.getPath();
	}

	@Test
	public void job14_soundPlaysPausesResumesAndStops() throws Exception {
		DonutGameActivity.sendMSG_PlaySound(soundFile(game));
		idle();
		assertTrue(game.mediaPlayer.isPlaying());
		// Sounds play at half volume on each side.
		assertEquals(0.5f, shadowOf(game.mediaPlayer).getLeftVolume(), 0);
		DonutGameActivity.sendMSG_pauseSound();
		idle();
		assertFalse(game.mediaPlayer.isPlaying());
		DonutGameActivity.sendMSG_resumeSound();
		idle();
		assertTrue(game.mediaPlayer.isPlaying());
		DonutGameActivity.sendMSG_stopSound();
		idle();
		// Stopping releases the player and nulls the field; pausing and resuming keep the same
		// player.
		assertNull(game.mediaPlayer);
	}

	@Test
	public void job15_effectReplacesThePlayingSound() throws Exception {
		DonutGameActivity.sendMSG_PlaySound(soundFile(game));
		idle();
		MediaPlayer sound = game.mediaPlayer;
		DonutGameActivity.sendMSG_PlayEffect(soundFile(game));
		idle();
		// An effect does not mix with the current sound: it stops it and takes over
		// game.mediaPlayer, also at half volume.
		assertNotSame(sound, game.mediaPlayer);
		assertFalse(sound.isPlaying());
		assertTrue(game.mediaPlayer.isPlaying());
		assertEquals(0.5f, shadowOf(game.mediaPlayer).getRightVolume(), 0);
	}

	@Test
	public void job16_moreAppsOpensAndItsBackButtonCloses() {
		DonutGameActivity.sendMSG_MoreAPPClick();
		idle();
		Intent intent = started();
		assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent, as the system would build it, before its
		// back button is pressed.
		Activity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		more.findViewById(R.id.moreapp_back_btn).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void job17_messageClosesOnItsButtonNotOnBack() {
		DonutGameActivity.sendMSG_showMessage("你好");
		idle();
		Dialog dialog = dialog();
		assertTrue(dialog instanceof CustomMessage);
		// The title is fixed by the caller and does not come from the message.
		assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
		assertEquals("你好", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// A full back press, down then up, leaves the dialog showing, so it closes only through
		// its button.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_ok_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void job18_validCodeUnlocksThroughTheGlThread() throws Exception {
		// The server listens at the URL from the string resource and accepts GOOD1 as the valid
		// code.
		HttpServer server = ExchangeServer.start(game.getString(R.string.exchangecode_url), "GOOD1");
		try {
			// Tag 1 opens the unlock dialog, whose message must start with the expected unlock
			// text.
			DonutGameActivity.sendMSG_CDKey(1);
			idle();
			Dialog dialog = dialog();
			assertTrue(dialog instanceof ExchangeCodeDialog);
			assertTrue(((TextView) dialog.findViewById(R.id.exchangecode_dialog_msg)).getText().toString().startsWith("解锁"));
			// exchange waits for the reply's toast; a success must also dismiss the dialog and
			// hand the unlock to the GL thread.
			assertEquals(game.getString(R.string.exchangecode_success), exchange(dialog, "GOOD1"));
			assertFalse(dialog.isShowing());
			assertTrue(logged("Cocos2dxGLSurfaceView", "queueEvent"));
		} finally {
			// stop(0) closes the server without waiting, so its port is free for the next test.
			server.stop(0);
		}
	}

	@Test
	public void job19_closeDialogRatesCancelsOrExits() {
		// Each of the three instances is built directly and tests one button.
		ComtonDialog rate = new ComtonDialog(game, "提示", "要走了吗？");
		rate.show();
		assertEquals("要走了吗？", ((TextView) rate.findViewById(R.id.dialog_title)).getText().toString());
		// The min button opens the store page and closes the dialog.
		rate.findViewById(R.id.dialog_min_btn).performClick();
		assertEquals("market://details?id=com.ixleria.whereisdonut", started().getDataString());
		assertFalse(rate.isShowing());
		ComtonDialog cancel = new ComtonDialog(game, "提示", "要走了吗？");
		cancel.show();
		cancel.findViewById(R.id.dialog_cancle_btn).performClick();
		assertFalse(cancel.isShowing());
		// Cancel only closes the dialog and queues no exit.
		assertFalse(exitQueued());
		ComtonDialog exit = new ComtonDialog(game, "提示", "要走了吗？");
		exit.show();
		exit.findViewById(R.id.dialog_ok_btn).performClick();
		assertFalse(exit.isShowing());
		// OK tells native code to close, which shows as a queued GL event, and also queues
		// EXIT_APP.
		assertTrue(logged("Cocos2dxGLSurfaceView", "queueEvent"));
		assertTrue(exitQueued());
	}
}
