/*
 * Plays the raw loading video full screen in a VideoView centred in a RelativeLayout, and finishes
 * the activity when playback completes or fails.
 */
package com.ixleria.whereisdonut;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class CommonVedioActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The launching intent must carry extras, or this call throws; the value read is not kept.
		this.getIntent().getExtras().getInt("video_type");

		VideoView videoView = new VideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(videoView, params);
		// The video is addressed by an android.resource URI built from the package name and the
		// raw resource id.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.loading));
		setContentView(layout);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra){
		// A playback error ends the activity in the same way that completion does.
		finish();
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
}
