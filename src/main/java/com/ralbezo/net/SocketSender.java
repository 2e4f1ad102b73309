/*
 * Sends one newline-terminated string over a new TCP socket to port 30100 on the given host and
 * returns the first reply line without its newline. Each call opens, writes, reads and closes the
 * socket held in a shared field, so calls on one instance must not overlap. Failures become
 * RalbezoException codes: 1 for a SecurityException, 2 for connect or write errors and 3 for read
 * errors.
 */
package com.ralbezo.net;

import android.util.Log;

import com.ralbezo.error.RalbezoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketSender extends BaseRequest {
    private static String TAG = SocketSender.class.getCanonicalName();
	private final int port = 30100;
	/** Read timeout in milliseconds; RequestSender sets the payload's timeout. */
	int timeout = 15000;
	
	/* Socket used to write and read to the server ther cmds */
    private Socket socket = null;
	/** Stream used to read the accept result from the socket */
	private DataInputStream input = null;
	/** Stream used to write the message to the socket */
	private DataOutputStream output = null;
	private String host = null;
	
	public SocketSender(String host) {
		this.host = host;
	}
	
	public String send(String data, boolean isKeepAlive) throws RalbezoException {
		try {
			socket = new Socket(host, port);
		} catch (SecurityException e) {
			/* INTERNET permission is missing */
			throw new RalbezoException(1);
		} catch (Exception e) {
			throw new RalbezoException(2);
		}
		try {
			// A failure here is only logged, and the read below then relies on the socket's
			// default timeout.
			socket.setSoTimeout(timeout);
		} catch (SocketException e) {
			Log.e(TAG, "Error settin timeout for the socket", e);
		}
		try {
			DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
	        // Appended so the request ends in a newline, matching the line-based reply read below.
	        data+="\n";
			byte[] buf = data.getBytes();
			outputStream.write(buf, 0, buf.length);
			outputStream.flush();
		} catch (Exception e) {
			Log.e(TAG, "Error writing data to the socket", e);
			throw new RalbezoException(2);
		}
		try {
			Thread.sleep(100);
			DataInputStream inputStream = new DataInputStream(socket.getInputStream());
			int currentChar;
			StringBuffer str = new StringBuffer();
			// Stops at the first newline or at end of stream, so a reply without a newline is
			// returned whole and an immediate newline yields an empty string; each byte becomes
			// one char.
			while ((currentChar = inputStream.read()) != -1 && (currentChar != '\n')) {
				str.append((char)currentChar);
			}
			data = new String(str);
		} catch (Exception e) {
			Log.e(TAG, "Error: "+e);
			close();
			throw new RalbezoException(3);
		}
		close();
		return data;
	}
	
	/**
	 * Closes the socket
	 */
	public void close() {
		// IO errors during shutdown or close are ignored.
		try {
			if(input!=null)
				socket.shutdownInput();
			if(output!=null)
				socket.shutdownOutput();
			if(socket!=null)
				socket.close();
		} catch(IOException e) {}
	}
}
