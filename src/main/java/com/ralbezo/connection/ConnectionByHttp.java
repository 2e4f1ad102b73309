/*
 * Posts a payload to a fixed script path on the given server over HTTP and returns the response
 * body as a string. A non-200 status or a failed post becomes a connection error, a
 * SecurityException becomes an authorization error, and a failed read becomes a send-data error.
 * The response stream is kept in m_dis so disconnect can close it once reading ends; an empty or
 * missing body is returned as an empty string.
 */
package com.ralbezo.connection;

import android.util.Log;

import com.ralbezo.error.RalbezoException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class ConnectionByHttp extends ConnectionGeneric {
	
	private static String LOG_TAG = ConnectionByHttp.class.getCanonicalName();
	
	/**
	 * Overwritten by the constructor, which builds the URL from the destination server.
	 */
	private String m_url_to_send = "http://m.gateway.example/b.php";
	private DataInputStream m_dis = null;
	private DataOutputStream m_dos = null;
	
	public ConnectionByHttp(String dest_server) {
		m_url_to_send = "http://" + dest_server + "/b.php";
	}
	
	public String sendData(String payload, boolean threeTimesRetry, boolean forceKeepAlive) throws RalbezoException {
		
		boolean validResponse = false;
		int contentLenght = -1;
		int attempts = 0;
		String ralbezoResponse = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(m_url_to_send);
		// Connecting may take up to 30 seconds, while each socket read waits at most 7.5 seconds
		// before failing.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 7500);
		HttpResponse response = null;
		
		try {

			BasicHeader typeHeader = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
			BasicHeader connectionHeader = new BasicHeader("Connection", "keep-alive");
			BasicHeader keepAliveHeader = new BasicHeader("Keep-Alive", "180");
			httppost.setHeaders(new BasicHeader[]{typeHeader, connectionHeader, keepAliveHeader});
			// The payload is sent as raw bytes in the platform default charset under a
			// form-urlencoded content type.
			HttpEntity entity = new ByteArrayEntity(payload.getBytes());
			httppost.setEntity(entity);
			response = httpclient.execute(httppost);
		}catch(SecurityException se){
			// manageSecurityException always throws, so execution never continues past this point
			// with a null response.
			manageSecurityException(se);
		}catch(Exception e){
			Log.e(LOG_TAG, "Exception trying to post the data", e);
			throw new RalbezoException(EXCEPTION_KO_CONNECTION);
		}
		
		if(response!=null){
			StatusLine responseStatus = response.getStatusLine();
			if(responseStatus.getStatusCode()!=200){
				Log.e(LOG_TAG, "Error in http connection: " + responseStatus.getStatusCode());
				throw new RalbezoException(EXCEPTION_KO_CONNECTION);
			}
			else {
				try{
					// The body always sets validResponse to true, so the loop finishes after one
					// pass. An exception leaves it through the catch below instead.
					do{
						attempts++;
						Thread.sleep(100);
						m_dis = new DataInputStream(response.getEntity().getContent());
						contentLenght = -1;
						// getContentLength gives -1 when the length is unknown. In that case the
						// Content-Length header is parsed instead, and parse errors leave the
						// value at -1.
						try{ contentLenght = (int)response.getEntity().getContentLength(); }
						catch(Exception e){}
						if(contentLenght==-1){
							try{ contentLenght = Integer.parseInt(response.getLastHeader("Content-Length").getValue()); }
							catch(Exception e){}
						}
						// A known length is read in chunks of up to 4096 bytes. For example, 10000
						// bytes arrive as reads of 4096, 4096 and 1808. A stream that ends early
						// throws EOFException, which surfaces as EXCEPTION_KO_SEND_DATA. A length
						// of 0 falls through to the read-until-end branch.
						if(contentLenght>0){
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte[] buffer = new byte[4096];
							int remaining = contentLenght;
							while(remaining>0){
								int n = m_dis.read(buffer, 0, Math.min(buffer.length, remaining));
								if(n==-1) throw new EOFException();
								bos.write(buffer, 0, n);
								remaining -= n;
							}
							ralbezoResponse = new String(bos.toByteArray());
						}
						else {
							// the length of the response is unknown, so read until the end of the stream
							StringBuffer sb = new StringBuffer();
							int c;
							while(true){
								c = m_dis.read();
								if(c==-1) break;
								// Each byte becomes one char, with no multi-byte decoding.
								sb.append((char)c);
							}
							ralbezoResponse = new String(sb);
						}
						validResponse = true;
					}while(!validResponse && attempts<=1);
				}catch(Exception e){
					Log.e(LOG_TAG, "Error during the message sending", e);
					throw new RalbezoException(EXCEPTION_KO_SEND_DATA);
				}
			}
		}
		
		// Closes the response stream before returning. On every failure path the method throws
		// before reaching this call.
		disconnect();
		if(ralbezoResponse!=null && !ralbezoResponse.equals(""))
			return ralbezoResponse; else
			return "";
	}
	
	private void manageSecurityException(SecurityException e) throws RalbezoException {
		
		e.printStackTrace();
		throw new RalbezoException(EXCEPTION_KO_AUTHORIZATION);
	}
	
	@Override
	public void disconnect() {
		try {
			if(m_dis!=null) m_dis.close();
			if(m_dos!=null) m_dos.close();
		} catch (IOException e) {}
	}
}
