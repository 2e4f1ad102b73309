/*
 * Runs each submitted Runnable on its own minimum-priority MonitorableThread and keeps the threads
 * in a Vector whose slots are reused once a thread has died. getInstance lazily creates one shared
 * pool. startThread scans the Vector to count live threads and free dead slots before it stores
 * and starts the new thread. Exceptions thrown by a task are passed to the pool's
 * ThreadPoolMonitor and logged.
 */
package com.ralbezo.util.thread;

import android.util.Log;

import java.util.Vector;

public class ThreadPool
{
    
    private String LOG_TAG = ThreadPool.class.getCanonicalName();
    
    private final ThreadPoolMonitor m_threadPoolMonitor = new ThreadPoolMonitor();
    
    private static ThreadPool m_instance = null;
    private int m_maxThreadsNumber = 20; // default value;
    
    private Vector<Runnable> m_threads = new Vector<Runnable>();
    
    private ThreadPool() {}
    
    public void setMaxThreadsNumber(int theMax)
    {
        m_maxThreadsNumber = theMax;
    }
    
    /**
     * Lazily creates the single instance on the first call. This method is not synchronized.
     */
    public static ThreadPool getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new ThreadPool();
        }
        return m_instance;
    }
    
    /**
     * Nulls every slot holding a dead thread, counts the live ones, and reports through the
     * one-element array the highest index freed in this pass, or -1. Null slots are skipped, e.g.
     * [alive, dead, null, dead] becomes [alive, null, null, null], returns 1 and reports 3.
     */
    private int getNumberOfRunningThreads(int[] theAvailableId)
    {
        int numberOfThread = 0;
        int availableIdForNewThread = -1;
        for (int k = 0; k < m_threads.size(); ++k)
        {
            MonitorableThread t = (MonitorableThread) m_threads.elementAt(k);
            if (t != null)
            {
                if (t.isAlive() == false)
                {
                    m_threads.setElementAt(null, k);
                    availableIdForNewThread = k;
                } else
                {
                    ++numberOfThread;
                }
            }
        }
        theAvailableId[0] = availableIdForNewThread;
        return numberOfThread;
    }
    
    /** facciamo nuovamente la cosa per dara la possibilita' ad altri di chiedere il numero */
    public int getNumberOfRunningThreads()
    {
        int[] temp = new int[] { -1 };
        return getNumberOfRunningThreads(temp);
    }
    
    /**
     * Synchronized so that the scan and the slot update run as one step between callers of this
     * method.
     */
    public synchronized Thread startThread(Runnable theTask)
    {
        MonitorableThread newThread = new MonitorableThread(theTask);
        
        int[] availableId = new int[] { -1 };
        int numberOfRunningThreads = getNumberOfRunningThreads(availableId);
        int availableIdForNewThread = availableId[0];
        
        // Reuses the slot freed by the scan if there is one, otherwise appends to the end.
        if (availableIdForNewThread != -1)
        {
            m_threads.setElementAt(newThread, availableIdForNewThread);
        } else
        {
            m_threads.addElement(newThread);
        }
        if (numberOfRunningThreads > m_maxThreadsNumber) {}
        
        newThread.setPriority(Thread.MIN_PRIORITY);
        newThread.start();
        return newThread;
    }
    
    // ///////////////////////////////////////////////////////
    // Classe interna
    private class MonitorableThread extends Thread
    {
        private Runnable m_task;
        
        public MonitorableThread(Runnable theTask)
        {
            m_task = theTask;
        }
        
        /**
         * Exceptions thrown by the task reach the monitor with MonitorableThread as the reporting
         * class. Errors are not caught by this block.
         */
        public final void run()
        {
            try
            {
                m_task.run();
            } catch (Exception e)
            {
                if (m_threadPoolMonitor != null)
                {
                    m_threadPoolMonitor.manageThrowable(getClass(), m_task, e);
                }
                Log.d(LOG_TAG, "Exception got in run() method of MonitorableThread", null);
            }
        }
        
        public String toString()
        {
            return "Monitorable thread. Task <" + m_task + ">";
        }
    }
    
}
