/*
 * Keeps a long-lived, line-based socket session with a server for ContinueConnectionService,
 * reading and writing that service's fields (host, port, socket, streams, timers, flags) directly.
 * run steps through phases kept in the static counter: 1 while opening the socket, 2 once
 * connected, 3 after sending the status packet, 4 when the session is accepted and 5 while reading
 * pushed messages. handleServerLine dispatches each received line on its account letter. Stops go
 * through requestStop and stopConnection, which set shuttingDown and close the sockets. When the
 * loop ends, finishStop decides under service.lock whether startConnection launches a new worker.
 */
package com.ralbezo.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.activities.GenericDialogActivity;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.Util;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Timer;

class ConnectionThread extends Thread {
	final ContinueConnectionService service;

	ConnectionThread(ContinueConnectionService service) {
		this.service = service;

	}

	// the thread run method
	@Override
	public synchronized void run() {
		// connection level variables
		service.keepRunning = false;
		// keepRunning starts false, so a stop made through requestStop leads finishStop to
		// reconnect unless something sets it true first. shuttingDown is cleared so the loop below
		// runs.
		ContinueConnectionService.shuttingDown = false;
		// connecting stays true until the loop exits. So a startConnection call made from inside
		// this thread, as waitAndRetry does, only requests a stop and never starts a second
		// worker.
		service.connecting = true;

		// communication data
		ContinueConnectionService.counter = 0;
		String dataLine = null;

		/*
		 * Code that will consists of at least two steps: 
		 * 1) connection to the server 
		 * 2) reading of the incoming jobs until error/abort
		 */
		while (!ContinueConnectionService.shuttingDown) {
			try {
				// phase 1: connect to the server
				if (ContinueConnectionService.counter != 2) {
					// connect moves the counter from 1 to 2 on success. If it fails, the counter
					// stays below 2 and the next pass tries again unless a stop was requested.
					this.connect();
				}
				// phase 2: the thread read all the incoming messages from the server
				if (ContinueConnectionService.counter == 2) {
					// With the counter at 2, one line is read per pass. A B line raises the
					// counter to 4 inside handleServerLine, so the next block runs in the same
					// pass, while an A line triggers a redirect.
					dataLine = this.readLine();
					handleServerLine(dataLine);
				}
				// phase 3: if the server has replied OK the thread enters to keep the connection open
				if (ContinueConnectionService.counter == 4) {
					service.startTime = System.currentTimeMillis();
					KeepAliveTask keepAliveTask = new KeepAliveTask(this);
					// The first check runs keepAliveMillis plus 10 s after the session starts and
					// then every keepAliveMillis; KeepAliveTask measures against the startTime set
					// just above.
					service.timeoutTimer.scheduleAtFixedRate(keepAliveTask,
							ContinueConnectionService.keepAliveMillis + 10000L,
							ContinueConnectionService.keepAliveMillis);
					// Moving to 5 stops this block from scheduling a second task. readMessages
					// then blocks until shutdown or a stream error.
					ContinueConnectionService.counter = 5;
					this.readMessages();
				}
			} catch (IOException ex) {
				// During a requested shutdown, an error from the closed socket is ignored.
				// Otherwise a stop is requested that keeps the current keepRunning, which normally
				// leads to a reconnect in finishStop.
				if (!ContinueConnectionService.shuttingDown) {
					Log.e(ContinueConnectionService.TAG,
					"Error in the communciation with the server ", ex);
					this.requestStop();
				}
			} catch (Exception ex) {
				Log.e(ContinueConnectionService.TAG,
				"General error in Skbby In thread", ex);
			}
		}
		service.connecting = false;
		// finishStop runs after connecting is cleared, so its startConnection call can start a
		// fresh worker.
		this.finishStop();
	}	
		
	// this method will handle a single message from the server
	private void handleServerLine(String dataLine) {
		// parse the message
		ServerResponse response = new ServerResponse();
		response.parse(dataLine);
		// A line whose account is null is ignored.
		String account = response.getAccount();
		if (account != null) {
			if (account.equals("A")) {
				// Account A redirects: host and port are replaced, and the stop request makes
				// finishStop reconnect to the new address because keepRunning is still false. A
				// non-numeric p throws out to run, which logs it and reads the next line.
				Hashtable params = response.getParams();
				String s = (String) params.get("s");
				String p = (String) params.get("p");
				if (s != null && p != null) {
					service.host = s;
					service.port = Integer.parseInt(p);
					requestStop();
				}
			} else if (account.equals("B")) {
				try {
					// Account B starts the session: the status packet carries the screen width,
					// and the very next line is read as the session reply; only code 20 is
					// accepted.
					ContinueConnectionService.counter = 3;
					Payload status = PacketFactory.createStatusPacket(service.screenWidth);
					sendRequest(status);
					String sessionLine = readLine();
					ServerResponse sessionResponse = new ServerResponse();
					sessionResponse.parse(sessionLine);
					int code = sessionResponse.getCode();
					switch (code) {
					case 20:
						ContinueConnectionService.counter = 4;
						Hashtable params = sessionResponse.getParams();
						long t = -1;
						if (params != null) {
							// t is in seconds; for example 1200 becomes 1200000 ms before
							// Util.toLocalTime. With no params the current time is used.
							long seconds = Long.parseLong((String) params.get("t"));
							t = seconds * 1000;
						}
						// store the message time into a static variable
						// inside the service
						long milliseconds = t == -1 ? System.currentTimeMillis() : t;
						ContinueConnectionService.lastUpdate = Util.toLocalTime(milliseconds);
						break;
					default:
						// Any other code stops without reconnecting: keepRunning becomes false,
						// but closed is not set here, so finishStop does nothing.
						stopConnection(false);
					}
				} catch (IOException ex) {
					Log.e(ContinueConnectionService.TAG,
					"Error in continue connection thread", ex);
					// An I/O failure here is handled like a broken connection, which may
					// reconnect, while any other failure ends the session like a rejected code.
					this.requestStop();
				} catch (Exception ex) {
					Log.e(ContinueConnectionService.TAG,
					"Error in continue connection thread", ex);
					this.stopConnection(false);
				}
			} else if (account.equals("C")) {
				// we have received messages from the server
				try {
					// Account C carries messages: receipt is acknowledged with r=20 before the raw
					// line is handed, with the contact list, to RalbezoSMSReceiver as type 4 for
					// parsing.
					sendLine("r=20");
					// hand the messages over to RalbezoSMSReceiver
					Intent i = new Intent(service.getApplicationContext(),
							RalbezoSMSReceiver.class);
					i.putExtra("screenWidth", service.screenWidth);
					i.putExtra("serverResponse", dataLine);
					i.putExtra("type", 4);
					i.putExtra("ralbezoContacts", RalbezoDatabase.getInstance(service.getApplicationContext()).getAllContacts());
					service.getApplicationContext().startService(i);
				} catch (Exception ex) {
					Log.e(ContinueConnectionService.TAG, "Error receiving messages", ex);
				}
			} else if (account.equals("D")) {
				// Account D is a server-side disconnect. stopConnection(true) sets keepRunning so
				// no reconnect follows, the service stops and is marked paused, and notification 1
				// is replaced by notification 2, whose tap opens GenericDialogActivity with the
				// disconnect text.
				stopConnection(true);
				// stop the service
				service.stopSelf();
				ContinueConnectionService.paused = true;
				// retrieve the notification manager service
				NotificationManager notificationManager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);
				// build the information to be displayed in notification bar
				String textOnPendingIntent = service
				.getString(R.string.ralbezo_in_disconnect_message);
				System.currentTimeMillis();

				Notification notification = new Notification(
						R.drawable.disconnection, textOnPendingIntent,
						0L);
				Context context = service.getApplicationContext();
				CharSequence contentTitle = service
				.getString(R.string.app_name);
				CharSequence contentText = service
				.getString(R.string.ralbezo_in_disconnect_message);
				// clicking on the notification opens a dialog
				Intent notificationIntent = new Intent(context,
						GenericDialogActivity.class);
				// through the extra parameter we can choose the message to
				// be displayed
				notificationIntent.putExtra("message", service
						.getString(R.string.ralbezo_in_disconnect_message));
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, notificationIntent, 0);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);

				notificationManager.cancel(1);
				notificationManager.notify(2,
						notification);
			} else if (account.equals("E")) {
				// keep-alive message from the server: answer with an empty packet
				try {
					// Account E answers a server keep-alive and refreshes startTime, which holds
					// off KeepAliveTask's timeout.
					Payload emptyPayload = PacketFactory.createEmptyPacket();
					sendRequest(emptyPayload);
					service.startTime = System.currentTimeMillis();
					Log.e(ContinueConnectionService.TAG, "New time keep alive: " + service.startTime);
				} catch (Exception ex) {
					Log.e(ContinueConnectionService.TAG, "Error sending keep alive", ex);
				}
			}
		}
	}
	
	// send the payload to the server
	private void sendRequest(Payload payload) throws IOException {
		// Every packet and line ends with a newline, matching the byte-wise framing in readLine.
		this.writeBytes((payload.getSender() + "\n").getBytes());
	}
	
	// only for communication with string
	private void sendLine(String line) throws IOException {
		this.writeBytes((line + "\n").getBytes());
	}
	
	// used to write to the output stream
	private void writeBytes(byte[] data) throws IOException {
		
		// the communication to the server via bytes
		if (service.output == null){
			throw new IOException("Outputstream not created. The application can't write");
		}
		else{
			// Serializing on the stream keeps lines written from different threads from
			// interleaving.
			synchronized (service.output) {
				// sets a timeout before to block the connection
				WriteTimeoutTask task = new WriteTimeoutTask(this);
				// If write or flush blocks for 90 s, WriteTimeoutTask resets the connection, which
				// closes the socket and unblocks the write.
				service.timer.schedule(task, 
					       task.getTimeoutMillis());
				try{
					service.output.write(data);
					service.output.flush();
					// the data was written, so the timeout task is disarmed
					task.disarm();
				}
				catch(IOException ioe) {
					// A write IOException is logged and turned into a stop request rather than
					// thrown, so the caller carries on as if the write returned.
					Log.e(ContinueConnectionService.TAG, "Error writing message in the stream", ioe);
					this.requestStop();
				}
				catch(Exception e){
					task.disarm();
					// Other failures are rethrown as IOException, which run handles as a
					// communication error.
					throw new IOException("Cannot write output stream: " + e);
				}
			}
		}
	}
	
	// the method responsible for the connection to the server
	private void connect() throws IOException {

		Log.d(ContinueConnectionService.TAG, "Try connection to " + service.host + ":" + service.port);
		
		// start the phase 1
		ContinueConnectionService.counter = 1;

		try {
			// create a socket with the server using the host and port
			if(service.active) {
				service.active = false;
			}
			// The constructor blocks until it connects or fails. The counter reaches 2 only when
			// both streams were obtained.
			service.socket = new Socket(service.host, service.port);
			// create the streams to communicate with the server
			service.output = service.socket.getOutputStream();
			service.input = service.socket.getInputStream();
			// connected
			ContinueConnectionService.counter = 2;
		} catch (SecurityException ex) {
			// A SecurityException ends the session and then sets keepRunning true, so no reconnect
			// follows.
			this.stopConnection(false);
			service.keepRunning = true;
			Log.e(ContinueConnectionService.TAG,
			"User doesn't want connect", ex);
		} catch (Exception ex) {
			Log.e(ContinueConnectionService.TAG,
			"User would like to connect so try again", ex);
			// Any other failure goes through waitAndRetry and is then rethrown. By then
			// shuttingDown is set, so run leaves its loop without logging again, and finishStop
			// starts the new worker.
			this.waitAndRetry();
			throw ex;
		}
	}
	
	private void readMessages() throws IOException {
		String line;
		while (!ContinueConnectionService.shuttingDown) {
			line = this.readLine();
			// Lines that Util.isEmpty reports as empty, such as a bare newline, are skipped.
			if (!Util.isEmpty(line)) {
				this.handleServerLine(line);
			}
		}

	}
	
	// read in input which is the response received by the server
	private String readLine() throws IOException {
		// Each byte becomes one char, so no multi-byte charset decoding happens. The initial -2
		// makes a call during shutdown return an empty string instead of throwing, and a stop
		// mid-line returns the partial text.
		StringBuffer sb = new StringBuffer();
		int ch = -2;
		while (!ContinueConnectionService.shuttingDown) {
			ch = service.input.read();
			if (ch == -1 || ch == '\n') {
				break;
			}
			sb.append((char) ch);
		}
		// End of stream, even after some bytes, surfaces as an IOException so run treats it as a
		// lost connection; input "r=20\n" returns "r=20".
		if (ch == -1) {
			throw new IOException("end of stream reached");
		}
		return new String(sb);
	}

	/**
	 * Under service.lock, stores open as keepRunning (true means stay down), cancels both timers,
	 * sets shuttingDown so every read loop exits, and closes the sockets. A cancelled Timer cannot
	 * be reused, which is why startConnection creates new ones.
	 */
	public void stopConnection(boolean open) {
		synchronized (service.lock) {
			service.keepRunning = open;

			if (service.timeoutTimer != null)
				service.timeoutTimer.cancel();
			if (service.timer != null)
				service.timer.cancel();
			ContinueConnectionService.shuttingDown = true;
			this.resetConnection();
		}
	}
	
	final void resetConnection() {
		// Zeroing the counter first means repeated calls from WriteTimeoutTask or the stop paths
		// close the sockets only once.
		if (ContinueConnectionService.counter != 0) {
			ContinueConnectionService.counter = 0;
			closeSockets();
		}
	}
	
	private void closeSockets() {

		// Each step swallows its IOException and nulls the field in finally, so the fields end up
		// null even when a shutdown fails; output and input go first, then the socket.
		if (service.output != null && service.socket != null) {
			try {
				service.socket.shutdownOutput();
			} catch (IOException e) {
			} finally {
				service.output = null;
			}
		}
		if (service.input != null && service.socket != null) {
			try {
				service.socket.shutdownInput();
			} catch (IOException e) {
			} finally {
				service.input = null;
			}
		}
		if (service.socket != null) {
			try {
				service.socket.close();
			} catch (IOException e) {
			} finally {
				service.socket = null;
			}
		}
		Log.d(ContinueConnectionService.TAG, "end of closeConnection()");
	}
	
	// try to stop the connection and try to restart after the timeout
	private synchronized void waitAndRetry() {
		// Stops without reconnect, sleeps 15 s on this thread, then asks for a new connection
		// unless keepRunning was set meanwhile. When called from run, connecting is still true, so
		// startConnection becomes requestStop, and finishStop starts the new worker.
		this.stopConnection(false);
		if (service.timeoutTimer != null) {
			service.timeoutTimer.cancel();
			service.timeoutTimer = null;
		}
		try {
			this.sleep(15000L);
		} catch (InterruptedException ex) {
		}
		if (!service.keepRunning) {
			this.startConnection();
		}
	}
	
	/**
	 * Starts a worker only when none is connecting, creating fresh timers because stopConnection
	 * cancels the old ones; otherwise it requests a stop.
	 */
	public void startConnection() {
		synchronized (service.lock) {
			if (!service.connecting) {
				// create an object that schedule tasks for future execution	
				service.timer = new Timer();
				if (service.timeoutTimer != null) {
					service.timeoutTimer.cancel();
					service.timeoutTimer = null;
				}
				service.timeoutTimer = new Timer();
				service.startWorker();
			}
			else{
				this.requestStop();
			}
		}
	}
	
	/**
	 * closed marks the stop as requested so finishStop reacts to it. Passing the current
	 * keepRunning leaves the reconnect decision unchanged.
	 */
	public void requestStop() {
		service.closed = true;
		this.stopConnection(service.keepRunning);
	}
	
	/**
	 * Acts once per requested stop: it clears closed, then reconnects when keepRunning is false,
	 * or otherwise drops the timeout timer and stays down.
	 */
	private void finishStop() {
		synchronized (service.lock) {
			if (service.closed) {
				service.closed = false;
				if (!service.keepRunning) {
					this.startConnection();
				} else {
					Log.d(ContinueConnectionService.TAG, "Stop the service completely");
					if (service.timeoutTimer != null) {
						service.timeoutTimer.cancel();
						service.timeoutTimer = null;
					}
				}
			}
		}
	}
}
