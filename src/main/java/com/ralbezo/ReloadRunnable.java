/*
 * Runnable that calls startStartupDownload on the held RalbezoActivity each time it runs, so the
 * download can be triggered from a queued task.
 */
package com.ralbezo;

class ReloadRunnable implements Runnable{
	        	final RalbezoActivity activity;
	        	
	        	ReloadRunnable(RalbezoActivity activity){
	        		this.activity = activity;
	        	}
	
	            @Override
	            public void run() {
	            	activity.startStartupDownload();
	            }

}
