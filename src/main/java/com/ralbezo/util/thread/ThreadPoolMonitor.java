/*
 * Logs a failed task at debug level with its throwable and reporting class; RalbezoThreadMonitor
 * builds on this.
 */
package com.ralbezo.util.thread;

import android.util.Log;

public class ThreadPoolMonitor
{
    
    private String LOG_TAG = ThreadPoolMonitor.class.getCanonicalName();
    
    public void manageThrowable(Class theClass, Runnable theRunnable, Throwable theThrowable)
    {
        Log.d(LOG_TAG, "An error occurs executing the runnable <" + theRunnable + ">. Error: <" + theThrowable + "> Class: <" + theClass + ">", theThrowable);
    }
    
}
