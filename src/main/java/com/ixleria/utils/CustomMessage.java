/*
 * A dialog that shows a title and a message in its own layout, with one OK button that dismisses
 * it. Title and text are kept by the constructor and applied in onCreate, which runs on the first
 * show.
 */
package com.ixleria.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixleria.whereisdonut.R;

public class CustomMessage extends Dialog{

	String title;
	String msg;
	public CustomMessage(Context _context, String _title,String _msg) {
		super(_context);
		title=_title;
		msg=_msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cottom_message);
		setTitle(title);
		// As in ComtonDialog, the message text goes into the view with id dialog_title.
		TextView msgs =(TextView) findViewById(R.id.dialog_title);
		msgs.setText(msg);
		findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CustomMessage.this is needed because a plain this here is the click listener.
				CustomMessage.this.dismiss();
			}
		});
	}
}
