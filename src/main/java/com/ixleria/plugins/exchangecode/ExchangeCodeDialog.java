/*
 * Shows a message, a text field and two buttons; OK turns the typed code into a GET URL and
 * fetches it on a new thread while a progress bar shows. The fetching thread never touches views:
 * answer posts back through a Handler made with the dialog, which hides the bar and then calls
 * withReceiver or withError. The dialog never dismisses itself after an answer, so the callback
 * receives it and decides whether it stays open.
 */
package com.ixleria.plugins.exchangecode;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.whereisdonut.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks for an exchange code and sends it to the exchange server (string exchangecode_url). The
 * reply's body, or the failure's message, goes to the callback on the main thread.
 */
public class ExchangeCodeDialog extends Dialog {

	String msg;
	ExchangeCodeCallBack callBack;
	EditText editText;
	ProgressBar progressBar;
	/**
	 * Made with no Looper argument, so it posts to the thread that builds the dialog; the dialog
	 * must be built on the main thread for answer's view work to land there.
	 */
	Handler handler = new Handler();

	public ExchangeCodeDialog(Context context, String msg, ExchangeCodeCallBack callBack) {
		super(context);
		this.msg = msg;
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangecode);
		((TextView) findViewById(R.id.exchangecode_dialog_msg)).setText(msg);
		editText = (EditText) findViewById(R.id.exchangecode_editText);
		progressBar = (ProgressBar) findViewById(R.id.exchangecode_progressbar);
		findViewById(R.id.exchange_code_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exchange(editText.getText().toString());
			}
		});
		findViewById(R.id.exchange_code_cancle_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The request runs on its own thread, and the progress bar shows until its answer is back.
	 */
	private void exchange(String code) {
		// Uri.encode percent-escapes the code, so a code of a&x=1 goes out as a%26x%3D1 and cannot
		// add query parameters of its own.
		final String url = getContext().getString(R.string.exchangecode_url) + "?code=" + Uri.encode(code);
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					// Any IOException goes to withError with its message, which can be null. That
					// includes an HTTP error status, because getInputStream throws for it.
					answer(true, get(url));
				} catch (IOException e) {
					answer(false, e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Both branches run on the Handler's thread after the progress bar is hidden; received chooses
	 * between the reply body and the exception message.
	 */
	private void answer(final boolean received, final String data) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				if (received) {
					callBack.withReceiver(ExchangeCodeDialog.this, data);
				} else {
					callBack.withError(ExchangeCodeDialog.this, data);
				}
			}
		});
	}

	/**
	 * Reads the whole body into memory 1024 bytes at a time and decodes it as UTF-8, whatever
	 * charset the server declares; disconnect sits in finally, so it runs on success and on
	 * failure.
	 */
	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			inputStream.close();
			return outputStream.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Each method gets the dialog so the receiver can dismiss it or keep it open for another try;
	 * withError's data is an exception message, not a reply body.
	 */
	public interface ExchangeCodeCallBack {
		void withReceiver(ExchangeCodeDialog dialog, String data);
		void withError(ExchangeCodeDialog dialog, String data);
	}
}
