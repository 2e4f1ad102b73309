/*
 * Reads an image from a content URI, Base64-encodes it into ConversationActivity.imageData, and
 * then delivers code 19 to handler9 so the pending message is sent. imageData is cleared first, so
 * after a failure it stays null.
 */
package com.ralbezo.activities;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Message;

import com.ralbezo.util.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class ConversationImageLoader implements Runnable
{
	final ConversationActivity activity;

	private final String uri;
	
	ConversationImageLoader(ConversationActivity activity, String uri)
	{
		this.activity = activity;
		this.uri = uri;
	}
	public void run() 
	{
		try
		{
			activity.imageData = null;
			ContentResolver cr = activity.getContentResolver();
			InputStream is = cr.openInputStream(Uri.parse(uri));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads 8192 bytes at a time until read returns -1, holding the whole image in memory.
			byte[] chunk = new byte[8192];
			int n;
			while ((n = is.read(chunk)) != -1) bos.write(chunk, 0, n);
			byte[] buffer = bos.toByteArray();
			activity.imageData = Base64Codec.encode(buffer);
			Message msg = activity.uiHandler.obtainMessage(19);
        	// handleMessage is called directly, so code 19 is handled on this runnable's thread,
        	// not through the handler's queue.
        	activity.handler9.handleMessage(msg);
		}
		catch (Exception e)
		{
			// On any failure code 19 is still delivered, so the message is sent without an
			// image.
			Message msg = activity.uiHandler.obtainMessage(19);
        	activity.handler9.handleMessage(msg);
		}
	}

}
