package com.calvevel.test;

import android.util.Log;

public class CalvevelBench {
	
	private final String mTAG = "Benchmark";
	private long mLastTime;
	
	public CalvevelBench() {
		reset();
	}
	
	/** Reset the timer. */
	public final void reset() {
		mLastTime = System.nanoTime();
	}
	
	/** Return the time elapsed since last reset in ms.*/
	public final float getTimeElapsed() {
		//calc time Elapsed
		float time = (System.nanoTime() - mLastTime) / 1e6f;
		
		//reset timer
		reset();
		
		return time;
	}
	
	/** log the time elapsed from last reset.
	 * 
	 * @param name label of the log message
	 */
	public final float logTimeElapsed(String name) {
		
		//calc time Elapsed
		float time = getTimeElapsed();
		
		//doing the log
		Log.i(mTAG, name+"="+ time + "ms");
		
		return time;
		
	}
}
