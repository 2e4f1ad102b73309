/*
 * Drains a RequestSender's queue one request at a time: holding the sender's lock, it polls the
 * next request into currentRequest, hands the sender to TaskExecutor, then waits on that lock
 * before polling again.
 */
package com.ralbezo.net;

import android.util.Log;

import com.ralbezo.util.concurrency.TaskExecutor;

class QueueMonitorThread extends Thread {
	final RequestSender queue;

	QueueMonitorThread(RequestSender queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		this.setName("RequestQueueMonitorThread");

		while (true) {
			synchronized (queue.lock) {
				queue.running = true;
				queue.currentRequest = queue.requests.poll();
				// An empty queue clears running and ends the loop, so the thread exits.
				if (queue.currentRequest == null) {
					queue.running = false;
					break;
				}
				TaskExecutor.getInstance().execute(queue);

				try {
					// Returns once another thread calls notify on the lock; an interrupt is only
					// logged, and the loop then polls the next request.
					queue.lock.wait();
				} catch (InterruptedException ignored) {
					Log.d(RequestSender.LOG_TAG, "wait interrupted");
				}
			}
		}
		super.run();
	}
}
