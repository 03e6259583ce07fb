/*
 * Shows a dialog with a message and three buttons, loading its layout in onCreate and sending
 * every button's clicks to one shared listener. OK dismisses and closes the app, the min button
 * calls myAppAssement on the owning activity and then dismisses, and cancel only dismisses.
 */
package com.ixleria.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixleria.whereisdonut.DonutGameActivity;
import com.ixleria.whereisdonut.R;

public class ComtonDialog extends Dialog{

	String title;
	Context context;
	String msg;
	public ComtonDialog(Context _context, String _title,String _msg) {
		super(_context);
		title=_title;
		context=_context;
		msg=_msg;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cottom_dialog);
		setTitle(title);
		// The message goes into the view with id dialog_title, while the title string becomes the
		// window title.
		TextView msgs =(TextView) findViewById(R.id.dialog_title);
		msgs.setText(msg);
		Button okBtn =(Button) findViewById(R.id.dialog_ok_btn);
		Button minBtn=(Button) findViewById(R.id.dialog_min_btn);
		Button cancleBtn =(Button) findViewById(R.id.dialog_cancle_btn);
		okBtn.setOnClickListener(customDialogListener);
		minBtn.setOnClickListener(customDialogListener);
		cancleBtn.setOnClickListener(customDialogListener);
	}

	android.view.View.OnClickListener customDialogListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// OK dismisses the dialog, then closes the native side and exits, as the exit dialog does.
			case R.id.dialog_ok_btn:
				ComtonDialog.this.dismiss();
				DonutGameActivity.closeApp();
				break;
			case R.id.dialog_min_btn:
				// The context passed to the constructor must be a DonutGameActivity, or this cast
				// throws.
				DonutGameActivity ac = (DonutGameActivity) context;
				ac.myAppAssement();
				ComtonDialog.this.dismiss();
				break;
			case R.id.dialog_cancle_btn:
				ComtonDialog.this.dismiss();
				break;
			}
		}
	};
}
