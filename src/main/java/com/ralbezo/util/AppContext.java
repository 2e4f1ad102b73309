/*
 * Holds one static Context for the whole process; getContext returns null until setContext runs.
 */
package com.ralbezo.util;

import android.content.Context;

public class AppContext {
 
    private static Context context;

    public static synchronized void setContext(Context ctx) {
        context = ctx;
    }

    public static synchronized Context getContext() {
        return context;
    }
}
