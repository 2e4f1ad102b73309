/*
 * Builds on the base monitor's logging of a failed task, adding a call into Runtime when the
 * throwable is an OutOfMemoryError.
 */
package com.ralbezo.util.thread;

public class RalbezoThreadMonitor extends ThreadPoolMonitor
{
    
    private String LOG_TAG = RalbezoThreadMonitor.class.getCanonicalName();
    
    public void manageThrowable(Class theClass, Runnable theRunnable, Throwable theThrowable)
    {
        super.manageThrowable(theClass, theRunnable, theThrowable);
        if (theThrowable instanceof java.lang.OutOfMemoryError)
        {
            Runtime.getRuntime().freeMemory();
        }
    }
    
}
