package com.ralbezo.net;

import android.util.Log;

import com.ralbezo.callback.ResponseListener;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.AppContext;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Sends payloads to the messaging gateway one at a time, in the order they were queued. A
 * QueueMonitorThread takes each request from the queue and runs this sender for it on the
 * TaskExecutor, waiting on lock until the reply has been handed to the request's observer.
 */
public class RequestSender implements RequestListener, Runnable {

	public static final String LOG_TAG = RequestSender.class.getCanonicalName();

	private static RequestSender instance;

	final Object lock = new Object();
	boolean running = false;
	RequestInfo currentRequest;
	final Queue<RequestInfo> requests = new LinkedList<RequestInfo>();

	/** The shared sender. */
	public static synchronized RequestSender getInstance() {
		if (instance == null) {
			instance = new RequestSender();
		}
		return instance;
	}

	public static RequestListener getClient() {
		return getInstance();
	}

	/** A fresh sender with its own queue. */
	public static RequestSender create() {
		return new RequestSender();
	}

	public static RequestSender createSender() {
		return create();
	}

	@Override
	public void send(Payload payload, ResponseListener observer, boolean forceHttp,
			boolean tryOptionalDomainIfError) {
		sendWithFlag(payload, observer, forceHttp, tryOptionalDomainIfError, false);
	}

	/**
	 * Queues the payload; useFlag asks the transport to keep the connection alive. The observer gets
	 * the reply together with the payload's command (its body).
	 */
	@Override
	public void sendWithFlag(Payload payload, ResponseListener observer, boolean forceHttp,
			boolean tryOptionalDomainIfError, boolean useFlag) {
		RequestInfo request = new RequestInfo(this);
		request.payload = payload;
		request.observer = observer;
		request.forceHttp = forceHttp;
		request.tryOptionalDomainOnError = tryOptionalDomainIfError;
		request.keepAlive = useFlag;
		request.sendCommand = payload.body;
		synchronized (lock) {
			requests.add(request);
			if (!running) {
				running = true;
				new QueueMonitorThread(this).start();
			}
		}
	}

	/** A new exchange starts: requests still waiting to be sent are dropped. */
	@Override
	public void onStart() {
		reset();
	}

	@Override
	public void onSuccess() {
		reset();
	}

	/**
	 * Ends the pending exchange: requests still waiting are dropped and the reply to the one being
	 * sent is not delivered.
	 */
	@Override
	public void onError() {
		synchronized (lock) {
			requests.clear();
			if (currentRequest != null) {
				currentRequest.observer = null;
			}
		}
	}

	@Override
	public void cancel() {
		onError();
	}

	/** Drops the requests still waiting to be sent. */
	@Override
	public void reset() {
		synchronized (lock) {
			requests.clear();
		}
	}

	@Override
	public void init() {
		reset();
	}

	/**
	 * Sends the current request over HTTP when it forces HTTP or preference "uh" is set, otherwise
	 * over the socket, and hands the parsed reply to its observer. A payload with flag set is tried
	 * up to three times while the connection fails. Transport failures 1, 2 and 3 become response
	 * codes 12 (authorization), 10 (connection) and 11 (sending data).
	 */
	@Override
	public void run() {
		RequestInfo request = currentRequest;
		try {
			Payload payload = request.payload;
			String data = payload.getSender();
			String host = payload.getRecipient();
			ServerResponse response = new ServerResponse();
			int attempts = payload.flag ? 3 : 1;
			for (int attempt = 1; attempt <= attempts; attempt++) {
				try {
					response.parse(transmit(request, data, host, (int) payload.timeout));
					break;
				} catch (RalbezoException e) {
					Log.e(LOG_TAG, "Error sending " + request, e);
					response.setCode(toResponseCode(e.getCode()));
					if (e.getCode() != 2) {
						break;
					}
				}
			}
			ResponseListener observer = request.observer;
			if (observer != null) {
				observer.onResponse(response, request.sendCommand);
			}
		} finally {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	private String transmit(RequestInfo request, String data, String host, int timeout)
			throws RalbezoException {
		if (request.forceHttp || PreferenceStore.getBoolean(AppContext.getContext(), "uh", false)) {
			HttpRequester sender = new HttpRequester(host);
			sender.timeout = timeout;
			return sender.send(data, request.keepAlive, request.tryOptionalDomainOnError);
		}
		SocketSender sender = new SocketSender(host);
		sender.timeout = timeout;
		return sender.send(data, request.keepAlive);
	}

	private static int toResponseCode(int errorCode) {
		switch (errorCode) {
		case 1:
			return 12;
		case 2:
			return 10;
		default:
			return 11;
		}
	}
}
