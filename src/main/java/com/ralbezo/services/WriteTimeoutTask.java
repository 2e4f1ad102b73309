/*
 * Timer task armed around each socket write. Unless disarm is called first, it resets the thread's
 * connection when it fires, after 90 s, closing the sockets and so unblocking a stuck write.
 */
package com.ralbezo.services;

import java.util.TimerTask;

class WriteTimeoutTask extends TimerTask {
    private long timeoutMillis;
    private boolean cancelled;
    final ConnectionThread connection;

    WriteTimeoutTask(ConnectionThread connection) {
        this.timeoutMillis = 90000;
        this.cancelled = false;
        this.connection = connection;
    }

    public void disarm() {
        this.cancelled = true;
    }

    public long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    @Override
    public void run() {
        if(!this.cancelled) {
            this.connection.resetConnection();
        }
    }
}
