/*
 * A screen whose only control is a back button; its click calls finish and returns to the activity
 * that started it.
 */
package com.ixleria.plugins.moreapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixleria.whereisdonut.R;

/**
 * The more-apps screen. Its list of promoted apps would come from an ad service, which this
 * project does not have, so it shows only its title bar.
 */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		findViewById(R.id.moreapp_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set, so a caller waiting for one gets RESULT_CANCELED.
				finish();
			}
		});
	}
}
