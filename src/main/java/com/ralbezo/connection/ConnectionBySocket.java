/*
 * Sends a payload as one newline-terminated line over a TCP socket to port 30100 of the
 * destination server and returns the first response line. Socket creation, writing and reading
 * each map their failures to the matching ConnectionGeneric error code, and the socket is closed
 * after a successful exchange.
 */
package com.ralbezo.connection;

import android.util.Log;

import com.ralbezo.error.RalbezoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class ConnectionBySocket extends ConnectionGeneric {
	
	private static String LOG_TAG = ConnectionBySocket.class.getCanonicalName();
	
	/**
	 * The port is fixed; only the host comes from the constructor.
	 */
	private final int PORT = 30100;
	private Socket m_con;
	private DataInputStream m_dis;
	private DataOutputStream m_dos;
	
	private String m_destServer;
	
	public ConnectionBySocket(String destServer) {
		m_con = null;
		m_dis = null;
		m_dos = null;
		m_destServer = null;
		m_destServer = destServer;
	}
	
	public String sendData(String payload, boolean forceKeepAlive) throws RalbezoException {
		
		/* creating the socket */
		try{ m_con = new Socket(m_destServer, PORT); }
		catch(SecurityException e){
			throw new RalbezoException(EXCEPTION_KO_AUTHORIZATION);
		}
		catch(Exception e){
			throw new RalbezoException(EXCEPTION_KO_CONNECTION);
		}
		// A failure to set the 7.5 s read timeout is only logged, and the exchange continues
		// without it.
		try{ m_con.setSoTimeout(7500); }
		catch(SocketException e){
			Log.e(LOG_TAG, "Error settin timeout for the socket", e);
		}
		
		/* sending data through the socket */
		try{ 
			DataOutputStream dos = new DataOutputStream(m_con.getOutputStream());
			// The trailing newline marks the end of the request, mirroring how the response is
			// read.
			byte[] request_body = (payload + "\n").getBytes();
			dos.write(request_body, 0, request_body.length);
			dos.flush();
		}
		catch(Exception e){
			Log.e(LOG_TAG, "Error writing data to the socket", e);
			throw new RalbezoException(EXCEPTION_KO_CONNECTION);
		}
		
		/* reading the response */
		String ralbezoResponse = null;
		try{
			Thread.sleep(100);
			DataInputStream dis = new DataInputStream(m_con.getInputStream());
			StringBuffer sb = new StringBuffer();
			int c;
			// Reads until a newline or end of stream; the newline is dropped. For example, the
			// bytes "OK\n" yield "OK", and an immediate close yields "". A read timeout throws and
			// becomes EXCEPTION_KO_SEND_DATA.
			while(true){
				c = dis.read();
				if(c==-1 || c=='\n') break;
				sb.append((char)c);
			}
			ralbezoResponse = new String(sb);
		}catch(Exception e){
			throw new RalbezoException(EXCEPTION_KO_SEND_DATA);
		}
		
		// Runs only after a successful read; the earlier failure paths throw before reaching it.
		disconnect();
		
		return ralbezoResponse;
	}
	
	@Override
	public void disconnect(){
		try {
			if(m_dis!=null) m_con.shutdownInput();
			if(m_dos!=null) m_con.shutdownOutput();
			if(m_con!=null) m_con.close();
		} catch (IOException e) {}
	}
}
