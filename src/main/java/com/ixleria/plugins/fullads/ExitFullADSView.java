/*
 * A two-button dialog that only forwards clicks: OK goes to okbtnClick and cancel to
 * canclebtnClick, each with this dialog. Neither button dismisses it, so closing is the delegate's
 * job.
 */
package com.ixleria.plugins.fullads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixleria.whereisdonut.R;

/**
 * Asks whether to leave the game; the delegate decides what each button does.
 */
public class ExitFullADSView extends Dialog {

	ExitFullADSDelegate delegate;

	public ExitFullADSView(Context context, ExitFullADSDelegate delegate) {
		super(context);
		this.delegate = delegate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitfullads_layout);
		findViewById(R.id.exit_fullads_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.okbtnClick(ExitFullADSView.this);
			}
		});
		findViewById(R.id.exit_fullads_cancle_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.canclebtnClick(ExitFullADSView.this);
			}
		});
	}

	/**
	 * Each method receives the clicked dialog, so one delegate can serve several dialogs and close
	 * the right one.
	 */
	public interface ExitFullADSDelegate {
		void okbtnClick(ExitFullADSView view);
		void canclebtnClick(ExitFullADSView view);
	}
}
