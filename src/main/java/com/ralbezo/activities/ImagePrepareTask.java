package com.ralbezo.activities;

import android.graphics.Bitmap;
import android.os.Message;

import com.ralbezo.util.Base64Codec;
import com.ralbezo.util.ImageFileSaver;
import com.ralbezo.util.Util;

/**
 * Encodes the attached bitmap and saves a thumbnail, then signals code 10 to the UI handler.
 */
class ImagePrepareTask implements Runnable
{
	final SendMessageActivity activity;
	ImagePrepareTask(SendMessageActivity activity)
	{
		this.activity = activity;
	}
	public void run() 
	{
		System.gc();
		activity.attachedFilePath = Base64Codec.encode(activity.attachedBitmap);
		//salvo la thumbnail resized su file locale
		ImageFileSaver fileSaver = new ImageFileSaver();
		// The thumbnail comes from the full bitmap with size argument 250.
		Bitmap thumbnail = Util.resizeBitmap(activity.attachedBitmap, 250) ;
		activity.attachmentName = fileSaver.saveThumbnail(thumbnail).toString();
		System.gc();
		// Sent only after attachedFilePath and attachmentName are both set.
		Message msg = activity.uiHandler.obtainMessage(10);
		activity.uiHandler.sendMessage(msg);
	}
}
