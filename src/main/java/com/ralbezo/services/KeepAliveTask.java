/*
 * Periodic watchdog for a ConnectionThread: it requests a stop when the service's startTime has
 * gone unrefreshed for more than twice keepAliveMillis plus 10 s, for example 130000 ms when
 * keepAliveMillis is 60000.
 */
package com.ralbezo.services;

import java.util.TimerTask;

class KeepAliveTask extends TimerTask {
    final ConnectionThread connection;

    KeepAliveTask(ConnectionThread connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        long diff = System.currentTimeMillis() - this.connection.service.startTime;
        if(diff > 2L * ContinueConnectionService.keepAliveMillis + 10000L) {
            this.connection.requestStop();
        }

    }
}
