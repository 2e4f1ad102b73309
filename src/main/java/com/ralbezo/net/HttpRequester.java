/*
 * Posts a string as a form-urlencoded body to b.php on a given host using Apache HttpClient and
 * returns the response body as a string. Failures become RalbezoException codes: 1 when a
 * SecurityException is raised, 2 when the post fails or the status is not 200, and 3 when reading
 * the body fails. The body is read by its known length when one is available, otherwise byte by
 * byte until end of stream. The input stream is closed before a normal return.
 */
package com.ralbezo.net;

import android.util.Log;

import com.ralbezo.error.RalbezoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class HttpRequester extends BaseRequest {
    private static String TAG = HttpRequester.class.getCanonicalName();
		
	/**
	 * Overwritten by the constructor, which builds the URL from the host it is given.
	 */
	private String url="http://m.messaging.example/b.php";
	/** Read timeout in milliseconds; RequestSender sets the payload's timeout. */
	int timeout = 15000;
	/** Stream used to read the response */
	private DataInputStream input = null;
	/** Stream used to write the request */
	private DataOutputStream output = null;
	
	public HttpRequester(String host) {
		this.url = "http://"+host+"/b.php";
	}
	
	/**
	 * Lombok's SneakyThrows lets exceptions declared by the called code leave send without a
	 * throws clause.
	 */
	@SneakyThrows
	public String send(String data, boolean isKeepAlive, boolean tryOptionalDomainIfError) {
    	String resultString = null;
    	
    	HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        // The connection must open within 30 seconds; each read then waits at most timeout
        // milliseconds.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
    	HttpResponse response = null;
		try {
			post.setHeaders(new BasicHeader[] {
					new BasicHeader("Content-Type", "application/x-www-form-urlencoded"), 
					new BasicHeader("Connection", "keep-alive"),
					new BasicHeader("Keep-Alive", "180")
			});
			// getBytes uses the platform default charset; a null data throws here, and the catch
			// below reports that as code 2.
			post.setEntity(new ByteArrayEntity(data.getBytes()));
			response = client.execute(post);
        } 
		catch (SecurityException e) {
			// handleSecurityException always throws code 1, so execution never continues from
			// here.
			handleSecurityException(e);
		} 
		catch (Exception e) {
			Log.e(TAG, "Exception trying to post the data", e);
			throw new RalbezoException(2);
        }
		if(response!=null) {
			StatusLine status = response.getStatusLine();
			if(status.getStatusCode()!=200) {
				Log.e(TAG, "Error in http connection: "+status.getStatusCode());
				throw new RalbezoException(2);
			}
			else {
				try {
					Thread.sleep(100);
					input = new DataInputStream(response.getEntity().getContent());
					int dataSize = -1;
					try {
						dataSize = (int) response.getEntity().getContentLength(); // Returns a negative integer when the size of the content cannot be determined in advance (chunk transfer for example)
					} catch (Exception e) {}
					// Falls back to the Content-Length header when the entity reports -1; a
					// missing header or an unparsable value leaves -1.
					if(dataSize==-1) {
						try { dataSize = Integer.parseInt(response.getLastHeader("Content-Length").getValue()); } 
						catch (Exception e) {}
					}
					// A zero or unknown length reads single bytes until end of stream, and each
					// byte becomes one char.
					if(dataSize<=0) {
						StringBuffer str = new StringBuffer();
						int currChar;
					    while((currChar = input.read())!=-1) {
					       str.append((char)currChar);
					    }
					    resultString = new String(str);
					} else {
						// A known length fills exactly that many bytes, and readFully throws if
						// the stream ends early, which surfaces as code 3. For example,
						// Content-Length 12 gives a 12-byte array.
						byte[] responseData = new byte[dataSize];
						input.readFully(responseData);
						resultString = new String(responseData);
					}
				} 
				catch (Exception e) {
					Log.e(TAG, "Error during the message sending", e);
					throw new RalbezoException(3);
				}
			}
		}
		close();
		// Turns a null result into an empty string, so a normal return never yields null.
		if(resultString == null || resultString.equals(""))
			resultString = "";
        return resultString;
	}


	private void handleSecurityException(SecurityException e)
			throws RalbezoException {
		/* INTERNET permission is missing */
		e.printStackTrace();
		throw new RalbezoException(1);
	}

	/**
	 * Closes the streams
	 */
	public void close() {
		// Errors while closing are ignored, and the fields keep their references after closing.
		try {
			if(input!=null)
				input.close();
			if(output!=null)
				output.close();
		} catch(IOException e) {}
	}
}
