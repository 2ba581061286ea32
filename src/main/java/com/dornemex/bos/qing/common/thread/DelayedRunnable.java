package com.dornemex.bos.qing.common.thread;

/**
 * A one-shot task run after its delay in milliseconds.
 */
public interface DelayedRunnable extends Runnable {

	long getDelayTime();
}
