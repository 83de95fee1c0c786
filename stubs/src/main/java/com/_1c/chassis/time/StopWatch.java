// Stand-in for the chassis time module: a stop watch that measures milliseconds.
package com._1c.chassis.time;

public final class StopWatch
{
	private long startNanos;

	public static StopWatch newMillisInstance()
	{
		return new StopWatch();
	}

	public void start()
	{
		startNanos = System.nanoTime();
	}

	/** Milliseconds elapsed since {@link #start()}. */
	public long stop()
	{
		return (System.nanoTime() - startNanos) / 1_000_000;
	}
}
