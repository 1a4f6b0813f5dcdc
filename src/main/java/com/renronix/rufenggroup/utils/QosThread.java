/*
 * Sleeps in 500 ms steps until stopThread clears running and interrupts, which ends the loop at
 * once.
 */
package com.renronix.rufenggroup.utils;

/**
 * 播放器开启、关闭的监测线程
 */
public class QosThread extends Thread {

	private volatile boolean running = true;

	@Override
	public void run() {
		while (running) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void stopThread() {
		running = false;
		interrupt();
	}
}
