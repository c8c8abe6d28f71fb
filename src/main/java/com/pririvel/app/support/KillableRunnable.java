/*
 * Runs doWork only while not killed; kill() makes later runs do nothing until init() re-arms it.
 */
package com.pririvel.app.support;

public abstract class KillableRunnable implements Runnable {
	
	private boolean isKilled = false;
	
	public final void run(){
		if(!isKilled)
			doWork();
	}
	
	public final void kill(){
		isKilled = true;
	}
	
	public final void init(){
		isKilled = false;
	}
	
	public abstract void doWork();
	
}
