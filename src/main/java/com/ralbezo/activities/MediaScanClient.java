/*
 * Asks the media scanner to index one file: the constructor connects, the connection callback
 * scans the stored path with its MIME type, and completion disconnects. Scanning waits for the
 * connection callback because scanFile needs a live connection, and the connection is made
 * asynchronously.
 */
package com.ralbezo.activities;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient { 
    private MediaScannerConnection scanner; 
    private Context context;
	private String mimeType;
	private String path;
    
    public MediaScanClient(Context context, String path, String mimeType) {
    	this.context = context; 
    	this.path = path;
    	this.mimeType = mimeType;
        scanner = new MediaScannerConnection(context, this); 
        scanner.connect(); 
    } 
    
    public void onMediaScannerConnected() {
        scanner.scanFile(path, mimeType); 
    } 
    
    public void onScanCompleted(String path, Uri uri) {
    	scanner.disconnect();
    }
}
