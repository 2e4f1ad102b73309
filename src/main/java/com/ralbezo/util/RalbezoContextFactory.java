package com.ralbezo.util;

import android.content.Context;

/**
 * Holds one process-wide Context. setContext replaces it, and getContext returns null until it is
 * first set.
 */
public class RalbezoContextFactory {
	/*
	 * @todo: ensure nothing will hold a reference to the
	 * context, thus resulting in object always holding up the 
	 * context pointer from garbage collection 
	 */
	private static Context context;
	
	public synchronized static void setContext(Context c) {
		RalbezoContextFactory.context = c;		
	}
	
	public synchronized static Context getContext() {
		return RalbezoContextFactory.context;
	}
	
}
