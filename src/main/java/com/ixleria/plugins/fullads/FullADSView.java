/*
 * A FrameLayout inflated with an image, a timer label and an exit button. makeADS sets the image
 * and runs the countDown Runnable, which posts itself on this view every 1000 ms until seconds
 * reaches 0. Both that path and the exit button end in endADS, which cancels any pending tick
 * before detaching.
 */
package com.ixleria.plugins.fullads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.whereisdonut.R;

/**
 * A full-screen ad laid over the content. It counts its seconds down and, at 0 or on its exit
 * button, removes itself and calls showEnd once.
 */
public class FullADSView extends FrameLayout {

	FullADSCallback callBack;
	TextView timer;
	int seconds;

	public FullADSView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fulladsitem, this);
		timer = (TextView) findViewById(R.id.full_ads_timer);
		findViewById(R.id.full_ads_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endADS();
			}
		});
	}

	public void setCallBack(FullADSCallback callback) {
		callBack = callback;
	}

	/**
	 * Shows the drawable named image for the given seconds.
	 */
	public void makeADS(int seconds, String image) {
		ImageView imageView = (ImageView) findViewById(R.id.full_ads_image);
		// getIdentifier looks the drawable up by name at run time and yields 0 when no drawable of
		// that name exists.
		imageView.setImageResource(getResources().getIdentifier(image, "drawable", getContext().getPackageName()));
		this.seconds = seconds;
		// The first tick runs at once, so the full count shows immediately. With seconds 5 the
		// label reads 5, 4, 3, 2, 1 and the ad ends about 5000 ms later; with 0 it ends at once.
		countDown.run();
	}

	private Runnable countDown = new Runnable() {

		@Override
		public void run() {
			if (seconds == 0) {
				endADS();
				return;
			}
			// The label is set before the decrement, so it never shows 0.
			timer.setText(getResources().getString(R.string.full_ads_timer, seconds));
			seconds--;
			postDelayed(this, 1000);
		}
	};

	/**
	 * Removing the callback first stops a tick that is still pending from calling endADS again
	 * after an early exit.
	 */
	private void endADS() {
		removeCallbacks(countDown);
		// Only the first end finds a parent, so showEnd runs once.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
			callBack.showEnd(this);
		}
	}

	public interface FullADSCallback {
		void showEnd(FullADSView view);
	}
}
