/*
 * Keeps one recorder and one player in static fields shared by every caller, so there is never
 * more than one recording or one voice at a time. startRecord clears both, starts the recorder and
 * schedules two messages on DonutGameActivity.myhandler: RECORDEND_AND_PLAIED after MAX_DURATION
 * and SAVE_FB after DB_INTERVAL, which keepdb then reschedules. stopRecorder removes both messages
 * before it releases the recorder, so no tick and no playback can fire for a recording that is
 * gone.
 */
package com.ixleria.whereisdonut;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

/**
 * Records the microphone and plays voices for the game. The messages run on the main thread,
 * through DonutGameActivity.myhandler.
 */
public class RecordManager {
	/** A recording ends by itself after this many milliseconds. */
	public static final int MAX_DURATION = 10000;
	/** While recording, the loudness is kept this often, in milliseconds. */
	public static final int DB_INTERVAL = 100;
	/**
	 * Null whenever no recording runs; keepdb stops its loop when it finds null.
	 */
	public static MediaRecorder mediaRecorder;
	public static MediaPlayer mediaPlayer;
	/**
	 * Set by startRecord and kept after the recording stops, so the last file can still be played
	 * back.
	 */
	public static String recordPath;

	/**
	 * Records into one file in the game's files folder, so each recording replaces the last.
	 */
	public static void startRecord(){
		// Clears any earlier recording and voice, together with their pending messages, so old
		// messages cannot fire against the new recording.
		foceExit();
		recordPath = new File(DonutGameActivity.context.getFilesDir(), "record.3gp").getAbsolutePath();
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(recordPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			Log.e("MediaRecorder", "error: " + e.getMessage(), e);
			// On any setup failure the recorder is released and nulled and no messages are
			// scheduled, so no loudness is stored and no automatic end comes.
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}
		DonutGameActivity.myhandler.sendEmptyMessageDelayed(DonutGameActivity.MYhander.RECORDEND_AND_PLAIED, MAX_DURATION);
		DonutGameActivity.myhandler.sendEmptyMessageDelayed(DonutGameActivity.MYhander.SAVE_FB, DB_INTERVAL);
	}

	/**
	 * Keeps the loudness of the running recording under "db" in the default preferences, where
	 * the game reads it, and comes back after DB_INTERVAL.
	 */
	public static void keepdb(Context context){
		if (mediaRecorder == null) {
			return;
		}
		int amplitude = mediaRecorder.getMaxAmplitude();
		// Converts the peak amplitude to decibels relative to 1, so a peak of 100 gives 40 and
		// 1000 gives 60. A peak of 0 is stored as 0 instead of negative infinity.
		float db = amplitude > 0 ? (float) (20 * Math.log10(amplitude)) : 0;
		// apply writes asynchronously: a reader in the same process sees the new value at once,
		// but the disk copy may lag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("db", db).apply();
		DonutGameActivity.myhandler.sendEmptyMessageDelayed(DonutGameActivity.MYhander.SAVE_FB, DB_INTERVAL);
	}

	/**
	 * Ends the recording and plays its file back at once; play also replaces any voice that was
	 * playing.
	 */
	public static void audioRecorderDidFinishRecording(){
		stopRecorder();
		play(recordPath);
	}

	/**
	 * Plays the file at path, in place of any voice that played; its end posts PLAY_VOID_END.
	 */
	public static void play(String path){
		// Releasing the previous player first means a second play never leaves two voices
		// sounding.
		audioPlayerDidFinishPlaying();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (Exception e) {
			Log.e("MediaPlayer", "error: " + e.getMessage(), e);
			// If setDataSource or the synchronous prepare fails, the half-built player is released
			// and the field nulled, and no PLAY_VOID_END is ever posted.
			audioPlayerDidFinishPlaying();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion only posts a message; the player stays in the field until
				// audioPlayerDidFinishPlaying releases it.
				DonutGameActivity.myhandler.sendEmptyMessage(DonutGameActivity.MYhander.PLAY_VOID_END);
			}
		});
		mediaPlayer.start();
	}

	/**
	 * Does nothing when no player exists, so it may be called any number of times.
	 */
	public static void audioPlayerDidFinishPlaying(){
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static void foceExit(){
		stopRecorder();
		audioPlayerDidFinishPlaying();
	}

	/**
	 * Removing the messages first means neither the loudness tick nor the end-of-recording
	 * playback can run after this, even when no recorder exists.
	 */
	private static void stopRecorder(){
		DonutGameActivity.myhandler.removeMessages(DonutGameActivity.MYhander.SAVE_FB);
		DonutGameActivity.myhandler.removeMessages(DonutGameActivity.MYhander.RECORDEND_AND_PLAIED);
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was recorded yet; the recorder is released all the same.
				Log.e("MediaRecorder", "error: " + e.getMessage(), e);
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
}
