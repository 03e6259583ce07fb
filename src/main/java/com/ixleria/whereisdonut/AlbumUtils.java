/*
 * Copies an image file into a DonutABC folder on external storage, registers the copy with the
 * media store and shows a toast. One shared instance, made by shareAlbumUtils and cleared by
 * relaseShare, holds the activity used for the content resolver, the broadcast and the toast. The
 * copy runs on a new background thread.
 */
package com.ixleria.whereisdonut;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AlbumUtils {
	private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final String IMAGE_MIME_TYPE = "image/png";
	public static AlbumUtils _albumUtils;
	
	public static AlbumUtils shareAlbumUtils(Context context){
		if(_albumUtils==null)
			_albumUtils=new AlbumUtils(context);
		return _albumUtils;
	}
	public static void relaseShare(){
		if(_albumUtils!=null)
			_albumUtils=null;
	}
	
	
	Activity context;
	private AlbumUtils(Context context){
		// The context passed to shareAlbumUtils must be an Activity, or this cast throws.
		this.context=(Activity) context;
	}
	
	public void installImagetoAlbum(String imagepath){
		final File imagefile = new File(imagepath);
		String filename = imagefile.getName();
		
		// The copy's name is this millisecond time followed by the source name, so 123 and a.png
		// give 123a.png. The same time is stored as the date taken.
		final long dateTaken = System.currentTimeMillis();
		// The size is read from the source on the calling thread and recorded as the copy's size.
		long size= imagefile.length();
		final String path = Environment.getExternalStorageDirectory()+"/DonutABC/";
		final String  savename = dateTaken + filename;

		Thread thread = new Thread(){
			public void run(){
				File file = new File(path,savename);
				String savedpath = file.getAbsolutePath();
				try {
					
					File dir = new File(path);
					if (!dir.exists()){
						dir.mkdirs();
					}
					if(file.createNewFile()){
						try (OutputStream outputStream= new FileOutputStream(file);
								InputStream inputStream = new FileInputStream(imagefile)) {
							byte[] buffer = new byte[1024];
							int len=0;
							while ((len = inputStream.read(buffer)) != -1){
								outputStream.write(buffer,0,len);
							}
						}
					}

				} catch (Exception e) {
					// A failed copy leaves no partial file and no media row or broadcast.
					file.delete();
					return;
				}
				ContentValues values = new ContentValues(7);
				values.put(Images.Media.TITLE, savename);
				values.put(Images.Media.DISPLAY_NAME,savename);
				values.put(Images.Media.DATE_TAKEN, dateTaken);
				values.put(Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
				values.put(Images.Media.DATA, savedpath);
				values.put(Images.ImageColumns.SIZE, size);
				context.getContentResolver().insert(STORAGE_URI, values);
				// Sends a media-mounted intent with the folder's file URI so that the folder gets
				// scanned.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory()+"/DonutABC/")));
			}
		};
		thread.start();
		// The toast is shown as soon as the thread starts, before the copy ends.
		Toast toast = Toast.makeText(context,
				R.string.savaarbsucc, Toast.LENGTH_LONG);
		toast.show();
	}
}
