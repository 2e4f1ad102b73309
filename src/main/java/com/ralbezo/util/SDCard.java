/*
 * Writes bitmaps as JPEG files under fixed external-storage folders and deletes files by their
 * file Uri. saveBitmapAsJPEG creates the folder, compresses at quality 85 and returns the file's
 * Uri. It returns Uri.EMPTY when the file can't be opened, flushed or closed. The two wrappers
 * choose a folder and a random name.
 */
package com.ralbezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

public class SDCard {

	private Context context;
	
	public static final String RALBEZO_SMS_IMAGES_DIR = "/sdcard/.Ralbezo/";
	public static final String RALBEZO_SMS_THUMBS_DIR = "/sdcard/.Ralbezo/Thumbs/";
		
	private static final String LOG_TAG = SDCard.class.getCanonicalName();
	
	public Uri saveBitmapAsJPEG(Bitmap bmp, String folderPath, String fileNameJPG){
		
		File dir = new File(folderPath);
		
		// The result of mkdirs is ignored; if the folder can't be made, opening the stream below
		// fails and the method returns Uri.EMPTY.
		dir.mkdirs();
		
		File f = new File(folderPath, fileNameJPG);
		OutputStream fOut;
		
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage());
			return Uri.EMPTY;
		} 

		bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
		
		try {
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
			return Uri.EMPTY;
		}
		
		return Uri.fromFile(f);
	}
	
	public Uri saveBitmapAsJPEGinDefaultPathWithRandomName(Bitmap bmp){
		return saveBitmapAsJPEG(bmp, RALBEZO_SMS_IMAGES_DIR, getRandomFileName());
	}
	
	public Uri saveBitmapAsJPEGinThumbsPathWithRandomName(Bitmap bmp){
		return saveBitmapAsJPEG(bmp, RALBEZO_SMS_THUMBS_DIR, getRandomFileName());
	}
	
	public String getRandomFileName(){
		// Gives names like "Ralbezo-4821.jpg". No check is made against existing files, so a name
		// already on disk is overwritten.
		return String.format("Ralbezo-%s.jpg", Util.getRandomNumber(new Random(), 1000, 100000));
	}
	
	public boolean deleteFileFromUri(Uri u){
		boolean deleted = false;
		
		try {

			// A malformed Uri string ends in the catch below and yields false. A Uri that isn't an
			// absolute file: URI makes the File constructor throw IllegalArgumentException to the
			// caller.
			File f = new File(new URI(u.toString()));
			deleted = f.delete();
			
		} catch (URISyntaxException e) {
			// return false
		}
		
		// False also when the file doesn't exist or can't be removed.
		return deleted;
	}
	
}
