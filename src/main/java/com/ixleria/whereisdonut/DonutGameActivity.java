/*
 * Hosts the cocos2d-x game and carries the game's requests for platform work. Callers use the
 * static sendMSG_ methods and a few others, which put arguments in a Bundle and post a Message to
 * the static myhandler. Its handleMessage runs on the main thread and dispatches by code to sound,
 * video, dialog, link, download, analytics and exchange-code methods. Results go back to native
 * code as Runnables queued on the GL thread through Cocos2dxGLSurfaceView.queueEvent. myhandler
 * and context are set only in onCreate, so static entry points need onCreate to have run first.
 */
package com.ixleria.whereisdonut;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixleria.nativetools.AndroidToolsForNative;
import com.ixleria.plugins.exchangecode.ExchangeCodeDialog;
import com.ixleria.plugins.fullads.ExitFullADSView;
import com.ixleria.plugins.fullads.FullADSView;
import com.ixleria.plugins.moreapp.MoreActivity;
import com.ixleria.utils.CustomMessage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.io.FileInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DonutGameActivity extends Cocos2dxActivity {
	
	/**
	 * Single player shared by playSound and playEffect. Each new play releases whatever it holds,
	 * so a sound and an effect never play together. Null means nothing is loaded.
	 */
	public MediaPlayer mediaPlayer;
	/**
	 * Created in onCreate. Every static entry point posts through it, so calling one before
	 * onCreate throws a NullPointerException.
	 */
	public static MYhander myhandler;
	/**
	 * Set to this activity in onCreate. Asset paths for sounds are opened through it, and the
	 * exchange-code dialog and the exit toast use it.
	 */
	public static Context context;
	/**
	 * Full-screen overlay added by playVideoCurrent and taken off its parent again when playback
	 * ends or fails.
	 */
	public CustomVideo _videoView;
	/**
	 * True from playVideoCurrent until a completion or error path clears it. While true, back is
	 * not passed on, and onResume and onPause restart and stop the overlay video.
	 */
	public Boolean isVideo;
	/**
	 * Millisecond time of the last showCloseAppDialog call. It starts at class-load time, so a
	 * call within two seconds of loading already opens the dialog.
	 */
	public static long exitdialogtime;
	static {
		// Loads the native game library when the class is loaded, before any activity instance
		// exists.
		System.loadLibrary("cocos2dcpp");
		exitdialogtime = System.currentTimeMillis();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MobclickAgent.updateOnlineConfig(context);
		
		isVideo = false;
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		String device_token = UmengRegistrar.getRegistrationId(DonutGameActivity.this);
		Log.d("device_token", "device_token:"+device_token);
		PushAgent.getInstance(this).onAppStart();
	
		
		// Built on the main thread, so every posted message is handled on the main looper
		// whichever thread sends it.
		myhandler = new MYhander();
		MobClickCppHelper.init(this);
		// No exchange code is pending until a CDKey message with tag 1 arrives.
		tag_CDKey = 0;
	}
	@Override
	public void onResume() {
        // An overlay video stopped in onPause is started again when the activity comes back.
        if(isVideo){
        	_videoView.playVideo();
        }
		MobclickAgent.onResume(this);
        super.onResume();
    }
	@Override
	public void onPause() {
		if(isVideo){
			_videoView.stopVideo();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // While the overlay video plays, back never reaches the inherited key handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && isVideo) {
	        return false;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	    
	}
	@SuppressWarnings("unused")
	class MYhander extends Handler{
		public static final int PLAY_WEDIO = 0;
		public static final int UMENG_ANALYTICS = 1;
		public static final int PLAY_END = 2;
		public static final int EXIT_DIALOG = 3;
		public static final int EXIT_APP = 4;
		public static final int UPDATA_MEDIAIMAGE = 5;
		public static final int SAVE_FB = 6;
		public static final int PLAY_VOID_END = 7;
		public static final int RECORDEND_AND_PLAIED = 8;
		public static final int PLAY_VOICE = 9;
		public static final int START_RECORD = 10;
		public static final int TO_NET_WEIBO = 11;	
		public static final int TO_NET_GRADE = 12;	
		public static final int TO_NET_WEIXING = 13;	
		public static final int TO_NET_QQ = 14;
		public static final int TO_NET_SHOW_MAIL = 15;
		public static final int TO_NET_DONUT_HOME = 16;
		public static final int UMENG_SHARE = 17;
		public static final int PUSH_DOWN_APP = 18;
		public static final int SHOWCANNOTGETMSG = 19;
		public static final int OPEN_URL = 21;
		public static final int PLAY_SOUND = 25;
		public static final int STOP_SOUND = 26;
		public static final int PAUSE_SOUND = 27;
		public static final int RESUME_SOUND = 28;
		public static final int PLAY_EFFECT = 29;
		public static final int MoreAPP = 32;
		public static final int SHOW_MESSAGE = 33;
		public static final int CDKey = 34;
		
		public static final int SUCCESS_CDKey = 35;
		
		public void handleMessage(Message msg) {
			switch(msg.what){
			case PLAY_WEDIO:
				playVideoCurrent();
				break;
			case UMENG_ANALYTICS:
				// Id and type come from the Bundle built by sendMSG_UmengAnalytics. A missing type
				// reads as 0.
				String event_id = msg.getData().getString("event_id");
				int event_type = msg.getData().getInt("event_type");
				UmengAnalytics(event_id, event_type);
				break;
			case PLAY_END:
				// Dividing by 1000 gives whole seconds to compare with a fixed seconds-since-epoch
				// threshold. The test is strictly greater, so a currenttime of 1431706201 shows
				// the ad and 1431706200 reports the end at once. On the ad path, native code hears
				// of the end only from the ad's showEnd callback.
				long currenttime = System.currentTimeMillis()/1000;
				long time = 1431706200;
				if(currenttime > time){
					showFullADS();
				}else{
					// Queued on the GL thread, as every native call in this class is.
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {	
						@Override
						public void run() {
							AndroidToolsForNative.nativePlayMovieEnd();
						}
					});
				}
	
				break;
			case EXIT_DIALOG:
				showCloseAppDialog();
				break;
			case EXIT_APP:
				// System.exit(0) ends the whole process right after finish, so queued messages and
				// native state go with it.
				finish();
				System.gc();
				System.exit(0);
				break;
			case UPDATA_MEDIAIMAGE:
				String imagepath = msg.getData().getString("imagepath");
				updateMediaImage(imagepath);
				break;
			case SAVE_FB:
				// Recording and voice playback go to RecordManager. Only PLAY_VOICE carries data,
				// the path under "path".
				RecordManager.keepdb(DonutGameActivity.this);
				break;
			case PLAY_VOID_END:
				RecordManager.audioPlayerDidFinishPlaying();
				break;
			case RECORDEND_AND_PLAIED:
				RecordManager.audioRecorderDidFinishRecording();
				break;
			case PLAY_VOICE:
				RecordManager.play(msg.getData().getString("path"));
				break;
			case START_RECORD:
				RecordManager.startRecord();
				break;	
			case TO_NET_WEIBO:
				toNetWeibo();
				break;
			case TO_NET_GRADE:
				showGrade();
				break;	
			case TO_NET_WEIXING:
				toNetWeixing();
				break;	
			case TO_NET_QQ:
				toNetQQ();
				break;	
			case TO_NET_SHOW_MAIL:
				toShowMail();
				break;	
			case TO_NET_DONUT_HOME:
				toDonutHome();
				break;	
			case PUSH_DOWN_APP:
				String apppath = msg.getData().getString("app_path");
				pushDownApp(apppath);
				break;	
			case SHOWCANNOTGETMSG:
				// The scene number travels in arg1, not in a Bundle.
				CantOpenScene(msg.arg1);
				break;
				
			case OPEN_URL:
				String url = msg.getData().getString("url");
				openURL(url);
				break;
			case PLAY_SOUND:
				String soundPath = msg.getData().getString("soundPath");
				playSound(soundPath);
				break;
			case STOP_SOUND:
				stopSound();
				break;
			case PAUSE_SOUND:
				pauseSound();
				break;
			case RESUME_SOUND:
				resumeSound();
				break;
			case PLAY_EFFECT:
				String effectPath = msg.getData().getString("effectPath");
				playEffect(effectPath);
				break;
			case MoreAPP:
				moreAppClick();
				break;
			case SHOW_MESSAGE:
				String message = msg.getData().getString("show_message");
				showMessage(message);
				break;
			case CDKey:
				int cdkey_id = msg.getData().getInt("CDKey");
				// Only tag 1 opens the exchange-code dialog and records the tag. Any other tag is
				// ignored and leaves tag_CDKey unchanged.
				switch (cdkey_id) {
				case 1:
					tag_CDKey = 1;
					dialog_CDKey = new ExchangeCodeDialog(context, "解锁：《荒漠动物》\n　　　《自然现象》",callback_CDKey);
					dialog_CDKey.show();
					break;
				default:
					break;
				}
				break;
			case SUCCESS_CDKey:
				// tag_CDKey is read when the Runnable runs on the GL thread, not when it was
				// queued.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run(){
						AndroidToolsForNative.exchangeTheCDKey(tag_CDKey);	
					}
				});
       			break;
			}
		}
	}
	/**
	 * Handles the dialog's server reply. The JSON "code" string is parsed as an integer: 0 is
	 * success, 9605 to 9607 pick specific failure toasts, and anything else shows a general error.
	 */
	public ExchangeCodeDialog.ExchangeCodeCallBack callback_CDKey = new ExchangeCodeDialog.ExchangeCodeCallBack() {
		
		@Override
		public void withReceiver(ExchangeCodeDialog dialog, String data) {
			System.out.println(data);
			try {
				// A reply like {"code":"9606"} shows the invalid-code toast and keeps the dialog
				// open for another try. A JSONException is only printed, so no toast appears.
				int code = Integer.parseInt(new JSONObject(data).getString("code"));
				switch (code) {
				case 0:
					Toast.makeText(DonutGameActivity.this, R.string.exchangecode_success, Toast.LENGTH_LONG).show();
					dialog.dismiss();
					// Unlocking is reported only for tag 1, the one tag for which the CDKey case
					// opens the dialog.
					if (tag_CDKey == 1) {
						myhandler.sendEmptyMessage(MYhander.SUCCESS_CDKey);
					}
					break;
				case 9605:
					Toast.makeText(DonutGameActivity.this, R.string.exchangecode_used, Toast.LENGTH_LONG).show();
					break;
				case 9606:
					Toast.makeText(DonutGameActivity.this, R.string.exchangecode_invalid, Toast.LENGTH_LONG).show();
					break;
				case 9607:
					Toast.makeText(DonutGameActivity.this, R.string.exchangecode_notexits, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(DonutGameActivity.this, R.string.exchangecode_error, Toast.LENGTH_LONG).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void withError(ExchangeCodeDialog dialog, String data) {
			System.out.println(data);
			// Error text from the dialog is shown to the user as it is.
			Toast.makeText(DonutGameActivity.this, data, Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Posts the tag under "CDKey". The dialog itself is built later on the main thread.
	 */
	public static void sendMSG_CDKey(int tag){
		Message msg = Message.obtain();
		msg.what = MYhander.CDKey;
		Bundle bundle = new Bundle();
		bundle.putInt("CDKey", tag);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
	/**
	 * Posts the path under "effectPath" for playEffect on the main thread.
	 */
	public static void sendMSG_PlayEffect(String path){
		Message msg  = Message.obtain();
		msg.what = MYhander.PLAY_EFFECT;
		Bundle b = new Bundle();
		b.putString("effectPath", path);
		msg.setData(b);
		myhandler.sendMessage(msg);
	}
	/**
	 * Plays a one-shot effect through the shared player. A path starting with "/" is opened as a
	 * file; anything else, such as "a.mp3", is opened as an asset name.
	 */
	public void playEffect(String path){
		// Releasing the old player stops any sound or effect still playing.
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				// The stream closes once setDataSource returns, which MediaPlayer allows for a
				// file descriptor.
				try (FileInputStream fis = new FileInputStream(path)) {
					mediaPlayer.setDataSource(fis.getFD());
				}
            } else {

				// An asset lies inside the APK, so it is addressed by the package descriptor plus
				// its start offset and length.
				AssetFileDescriptor assetFileDescriptor = context.getAssets()
						.openFd(path);
				mediaPlayer.setDataSource(assetFileDescriptor
						.getFileDescriptor(), assetFileDescriptor
						.getStartOffset(), assetFileDescriptor.getLength());
				assetFileDescriptor.close();
			}
			// prepare is synchronous, so setting up the decoder blocks the main thread before
			// start.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			// On any failure the player is released and the field cleared, so pauseSound,
			// resumeSound and stopSound become no-ops until a later play succeeds.
			mediaPlayer.release();
			mediaPlayer = null;
			Log.e("MediaPlayer", "error: " + e.getMessage(), e);
		}
		// No completion listener is set here, so a finished effect's player stays held until the
		// next play or stopSound.
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(0.5f, 0.5f);
		}
	}
	/**
	 * Adds a full-screen ad view over the game. Its callback reports the movie end when the ad
	 * calls showEnd.
	 */
	public void showFullADS(){
		Log.v("show ad=s", "show ads");
		FullADSView view = new FullADSView(this);
		view.setCallBack(callback);
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	this.addContentView(view, params);
    	view.makeADS(5,"childrensday_fullads");
	}
	/**
	 * Only route by which a PLAY_END past the threshold reaches native code.
	 */
	public FullADSView.FullADSCallback callback =  new FullADSView.FullADSCallback() {
		
		@Override
		public void showEnd(FullADSView view) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run(){
					AndroidToolsForNative.nativePlayMovieEnd();
				}
			});
		}
	};
	public static void sendMSG_MoreAPPClick(){
		myhandler.sendEmptyMessage(MYhander.MoreAPP);
	}
	/**
	 * Opens the more-apps screen as a separate activity on top of the game.
	 */
	public void moreAppClick(){
		Log.v("click more app", "more app");
		Intent playIntent = new Intent(this, MoreActivity.class);
        startActivity(playIntent);
	}

	public static void sendMSG_PlaySound(String path){
		Message msg  = Message.obtain();
		msg.what = MYhander.PLAY_SOUND;
		Bundle b = new Bundle();
		b.putString("soundPath", path);
		msg.setData(b);
		myhandler.sendMessage(msg);
	}
	/**
	 * Plays a sound using the same file-or-asset rule as playEffect, and also tells native code
	 * when the sound finishes.
	 */
	public void playSound(String path){
		if (mediaPlayer != null) {
			Log.v("MediaPlayer:", "release sound");
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				try (FileInputStream fis = new FileInputStream(path)) {
					mediaPlayer.setDataSource(fis.getFD());
				}
            } else {

				AssetFileDescriptor assetFileDescriptor = context.getAssets()
						.openFd(path);
				mediaPlayer.setDataSource(assetFileDescriptor
						.getFileDescriptor(), assetFileDescriptor
						.getStartOffset(), assetFileDescriptor.getLength());
				assetFileDescriptor.close();
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			mediaPlayer.release();
			mediaPlayer = null;
			Log.e("MediaPlayer", "error: " + e.getMessage(), e);
		}
		// A failed load returns before the listener is set, so native code gets no finished call
		// for it.
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setVolume(0.5f, 0.5f);
		// Native code is told on the GL thread when the sound finishes. The player is released and
		// cleared at that point, as stopSound does.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.release();
				mediaPlayer = null;
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						AndroidToolsForNative.nativePlaySoundFinished();
					}
				});
			}
		});
	}
	public static void sendMSG_pauseSound(){
		myhandler.sendEmptyMessage(MYhander.PAUSE_SOUND);
	}
	/**
	 * Does nothing when no player is loaded, which includes after a sound completed, failed or was
	 * stopped.
	 */
	public void pauseSound(){
		if (mediaPlayer != null) {
			Log.v("MediaPlayer:", "pause sound");
			mediaPlayer.pause();
		}
	}
	public static void sendMSG_resumeSound(){
		myhandler.sendEmptyMessage(MYhander.RESUME_SOUND);
	}
	/**
	 * start continues a paused player from where it stopped. A finished effect's player is still
	 * held, so this restarts that effect from its beginning.
	 */
	public void resumeSound(){
		if (mediaPlayer != null) {
			Log.v("MediaPlayer:", "resume sound");
			mediaPlayer.start();
		}
	}
	public static void sendMSG_stopSound(){
		myhandler.sendEmptyMessage(MYhander.STOP_SOUND);
	}
	/**
	 * Releasing rather than stopping frees the player, so a later resume has nothing to act on.
	 */
	public void stopSound(){
		if (mediaPlayer != null) {
			Log.v("MediaPlayer:", "stop sound");
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public static void sendMSG_showMessage(String message){
		Message msg  = Message.obtain();
		msg.what = MYhander.SHOW_MESSAGE;
		Bundle b = new Bundle();
		b.putString("show_message", message);
		msg.setData(b);
		myhandler.sendMessage(msg);
	}
	/**
	 * Back events with repeat count 0, the normal press and release, are consumed, so back does
	 * not dismiss this dialog.
	 */
	public void showMessage(String message) {
		CustomMessage dialog = new CustomMessage(this, "温馨提示",message);
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}
	
	public static void sendMSG_OpenURL(String url){
		Message msg = Message.obtain();
		msg.what = MYhander.OPEN_URL;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
	public void openURL(String url){
		try {
			// Empty strings are skipped. A null url, a bad URI or no app to open it fails inside
			// the try and is only printed.
			if (url != "" && url.compareTo("") != 0) {
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dialog for the code being redeemed. A new one is built each time a CDKey message with tag 1
	 * arrives.
	 */
	public ExchangeCodeDialog dialog_CDKey;
	/**
	 * 0 until the dialog opens for tag 1, then 1. Read again when the success message runs.
	 */
	public int tag_CDKey;
	
	public static void sendMSG_showGrade(){
		myhandler.sendEmptyMessage(MYhander.TO_NET_GRADE);
	}
	/**
	 * Opens this app's own store page, built from the package name.
	 */
	public void showGrade(){
		myAppAssement();
	}
	
	
	public static void sendMSG_toDonutHome(){
		myhandler.sendEmptyMessage(MYhander.TO_NET_DONUT_HOME);
	}
	public void toDonutHome()
	{
		// Opens a fixed page in whichever app handles ACTION_VIEW.
		String homeUrl = "http://donut.ixleria.com";
		Uri uri = Uri.parse(homeUrl);
		startActivity(new  Intent(Intent.ACTION_VIEW, uri));
	}


	public static void sendMSG_toShowMail(){
		myhandler.sendEmptyMessage(MYhander.TO_NET_SHOW_MAIL);
	}
	public void toShowMail()
	{
		// This method and the next two only show a resource string in a one-button dialog. None of
		// them launches another app.
		new AlertDialog.Builder(this).setTitle(R.string.DialogTitle).setMessage(R.string.mailmsg)
		.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	public static void sendMSG_toNetQQ(){
		myhandler.sendEmptyMessage(MYhander.TO_NET_QQ);
	}
	public void toNetQQ()
	{
		new AlertDialog.Builder(this).setTitle(R.string.DialogTitle).setMessage(R.string.donutqq)
		.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	public static void sendMSG_toNetWeixing(){
		myhandler.sendEmptyMessage(MYhander.TO_NET_WEIXING);
	}
	public void toNetWeixing()
	{
		new AlertDialog.Builder(this).setTitle(R.string.DialogTitle).setMessage(R.string.donutweixin)
		.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	

	public static void sendMSG_toNetWeibo(){
		myhandler.sendEmptyMessage(MYhander.TO_NET_WEIBO);
	}
	public void toNetWeibo()
	{
		String weiboUrl = "http://weibo.com/donutabc";
		Uri uri = Uri.parse(weiboUrl);
		startActivity(new  Intent(Intent.ACTION_VIEW, uri));
	}
	/**
	 * Posts the path under "path". RecordManager plays it on the main thread.
	 */
	public static void playVoice(String path){
		Message msg = Message.obtain();
		msg.what = MYhander.PLAY_VOICE;
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
		
	}
	public static void startRecord(){
		Message msg = Message.obtain();
		msg.what = MYhander.START_RECORD;
		myhandler.sendMessage(msg);
	}
	/**
	 * Runs on the caller's thread, unlike the nearby entry points that post to the handler.
	 */
	public static void foceExit() {
		RecordManager.foceExit();
	}
	public static void sendMSG_UpdateMediaImages(String path){
		Message msg = Message.obtain();
		msg.what = MYhander.UPDATA_MEDIAIMAGE;
		Bundle b = new Bundle();
		b.putString("imagepath", path);
		msg.setData(b);
		myhandler.sendMessage(msg);
	}
	public void updateMediaImage(String path ){
		// Hands the path to the shared AlbumUtils instance, which installs the image into the
		// album.
		AlbumUtils albumUtils =  AlbumUtils.shareAlbumUtils(this);
		albumUtils.installImagetoAlbum(path);
	}
	public static void sendMSG_ColoseAPPDialog(){
		myhandler.sendEmptyMessage(MYhander.EXIT_DIALOG);
	}

	public void showCloseAppDialog()
	{
		// Both branches reset the stamp, so each press is measured from the one before it. A call
		// at 10000 ms with a stamp of 7000 ms shows the toast. A second call at 11500 ms is 1500
		// ms later and opens the dialog.
		long currenttime = System.currentTimeMillis();
		// A second back press within two seconds opens the exit dialog
		if (currenttime - exitdialogtime < 2000) {
			exitdialogtime = System.currentTimeMillis();
			ExitFullADSView dialog = new ExitFullADSView(this, new ExitFullADSView.ExitFullADSDelegate() {
				
				@Override
				public void okbtnClick(ExitFullADSView view) {
					// Confirming dismisses the dialog and starts closeApp, where native code
					// closes first.
					view.dismiss();
					closeApp();

				}
				
				@Override
				public void canclebtnClick(ExitFullADSView view) {
					view.dismiss();
				}
			});
			dialog.show();
		}else {
			exitdialogtime = System.currentTimeMillis();
			Toast.makeText(context, R.string.exittishi, Toast.LENGTH_SHORT).show();
		}

		

	}
	
	public void myAppAssement()
	{
		String mAddress = "market://details?id=" + getPackageName();
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(mAddress));
		startActivity(marketIntent);
	}
	
	/**
	 * Posts EXIT_APP, whose handler finishes the activity and ends the process.
	 */
	public static void sendMSG_Exitapp(){
		myhandler.sendEmptyMessage(MYhander.EXIT_APP);
	}
	/**
	 * Tells native code about the close on the GL thread, and sends the exit message from there
	 * after it, so the exit runs once native code has closed.
	 */
	public static void closeApp(){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				AndroidToolsForNative.nativeCloseApp();
				sendMSG_Exitapp();
			}
		});
	}
	
	/**
	 * Logs the event and posts it. The analytics call itself runs later on the main thread.
	 */
	public static void sendMSG_UmengAnalytics(String event_id, int type){
		Log.d(UmengAnalytics.class.getName(), "event_id:"+event_id+"\t"+"type:"+type);
		Message msg = Message.obtain();
		msg.what = MYhander.UMENG_ANALYTICS;
		Bundle bundle = new Bundle();
		bundle.putString("event_id", event_id);
		bundle.putInt("event_type", type);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
	private void UmengAnalytics(String event_id, int event_type){
		UmengAnalytics.shareUmengAnalytics(this).handerEvent(event_id, event_type);
	}
	
	public static void sendMSG_downApp(String path){
		Message msg = Message.obtain();
		msg.what = MYhander.PUSH_DOWN_APP;
		Bundle bundle = new Bundle();
		bundle.putString("app_path", path);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
	@SuppressLint("NewApi") private void pushDownApp(String path){
		// Queues a background download of the URI over mobile or Wi-Fi networks, hidden from the
		// system Downloads list.
		DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(path);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(false);	
		downloadManager.enqueue(request);
	}
	private void addShortcut(){
		// Asks the launcher, by its install-shortcut broadcast, for a home-screen icon that opens
		// this activity, with duplicate set to false.
		Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcut.putExtra("duplicate", false);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,R.string.app_name);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent launchIntent = new Intent(this,DonutGameActivity.class);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);         
        sendBroadcast(addShortcut);
	}
	public static void sendMSG_CantOpenScene(int scene){
		// arg1 carries the scene number, which CantOpenScene formats into the message.
		Message msg = Message.obtain();
		msg.what = MYhander.SHOWCANNOTGETMSG;
		msg.arg1 = scene;
		myhandler.sendMessage(msg);
	}
	private void CantOpenScene(int scene){
		Resources res = getResources();
		// The resource string is a format string that takes the scene number.
		new AlertDialog.Builder(this).setTitle(R.string.DialogTitle)
		.setMessage(String.format(res.getString(R.string.cannotgetmsg),scene))
		.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	public static void sendMSG_PlayVedio(){
		myhandler.sendEmptyMessage(MYhander.PLAY_WEDIO);
	}
	private void playVedio(){
		 
		// Plays video in a separate activity with request code 3. onActivityResult turns that code
		// into PLAY_END.
		Intent playIntent = new Intent( this, CommonVedioActivity.class);
        startActivityForResult(playIntent, 3);
	}
	private void playVideoCurrent(){
		// Draws the video as a full-screen view over the game instead of opening an activity.
		// Setting isVideo first makes back and pause or resume act on it.
		isVideo = true;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT); 
		_videoView = new CustomVideo(this);
		addContentView(_videoView, params);       
		// This callback is the path that takes the view off and posts PLAY_END, so it has to be
		// set before the video reports its end.
		_videoView.setCallBack(customVideoCallBack);
		_videoView.setLayoutParams(params);
		// Keeps the video surface above the game's GL surface.
		_videoView.setZOrderOnTop(true);
	}
	public void playVideoEnd()
	{
		// Takes the overlay off its parent and posts PLAY_END.
		Log.e("playVideo", "play end");
		((ViewGroup) _videoView.getParent()).removeView(_videoView);
		myhandler.sendEmptyMessage(MYhander.PLAY_END);
	}
	/**
	 * Called by CustomVideo at the end. Clearing isVideo first restores normal back handling and
	 * stops onResume and onPause from reaching the removed view.
	 */
	public CustomVideo.CustomVideoCallback customVideoCallBack = new CustomVideo.CustomVideoCallback() {
		
		@Override
		public void callBack(CustomVideo view) {
			isVideo = false;
			((ViewGroup) _videoView.getParent()).removeView(_videoView);
			myhandler.sendEmptyMessage(MYhander.PLAY_END);
		}
	}; 

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		// Clears isVideo and posts PLAY_END without taking any view off.
		public void onCompletion( MediaPlayer mp ){
			isVideo = false;
			myhandler.sendEmptyMessage(MYhander.PLAY_END);
		}
	};

		private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
			
			// Returning true marks the error as handled, so MediaPlayer does not also call a
			// completion listener. The view is taken off only if one was created.
			public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			
				isVideo = false;
				
				if( _videoView != null ) {
					((ViewGroup) _videoView.getParent()).removeView(_videoView);
				}
				myhandler.sendEmptyMessage(MYhander.PLAY_END);
				
	          	return true;
			}
		};

	
	/**
	 * Same as playVedio() but also puts the video type in the extras under "video_type".
	 */
	private void playVedio(int video_type){
		Intent playIntent = new Intent(this, CommonVedioActivity.class);
		Bundle b = new Bundle();
		b.putInt("video_type", video_type);
		playIntent.putExtras(b);
		startActivityForResult(playIntent, 3);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Log.d("Chirstmas","#######################playend::requestCode:"+requestCode+"resultCode:"+resultCode);
	    // Only request code 3, used by both playVedio variants, counts as a finished video. The
	    // result code is not checked, so a cancelled video also posts PLAY_END.
	    if(requestCode ==3)
	    	myhandler.sendEmptyMessage(MYhander.PLAY_END);
	}
	 
}
