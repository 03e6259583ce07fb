package com.ixleria.whereisdonut;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CustomVideo extends SurfaceView{
	/**
	 * Static, so every instance plays with the context of the most recently built view.
	 */
	private static Context m_context;
	public SurfaceHolder surfaceHolder;
	public MediaPlayer mediaPlayer;
	public CustomVideoCallback m_callBack;

	public CustomVideo(Context context) {
		super(context);
		m_context = context;
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
			// Playback starts only once the surface exists, because setDisplay needs a created
			// holder.
			public void surfaceCreated(SurfaceHolder holder) {
				CustomVideo.this.playVideo();
			}
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	public void playVideo() {
		// A surface created again, or a resume, starts a new player, so the one before is released.
		stopVideo();
		try {
			mediaPlayer = MediaPlayer.create(m_context, R.raw.loading);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.start();
		} catch (Exception e) {
		}
		// create returns no player when the video can't be opened; the video then ends at once.
		if (mediaPlayer == null) {
			m_callBack.callBack(this);
			return;
		}

		// On completion the player is released and cleared before the callback runs. A callback
		// must be set before playback ends.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.release();
				mediaPlayer = null;
				m_callBack.callBack(CustomVideo.this);
			}
		});
	}

	public void stopVideo() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void setCallBack(CustomVideoCallback callback){
		m_callBack = callback;

	}
	
	public interface CustomVideoCallback{
		public void callBack(CustomVideo surface);
	}

}
