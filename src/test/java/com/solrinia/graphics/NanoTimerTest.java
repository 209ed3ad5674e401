/*
 * Checks that the first updateTime after construction reports about the time slept since then: at
 * least 0.02 s and under one second.
 */
package com.solrinia.graphics;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NanoTimerTest {
	@Test
	public void theFirstFrameTimeIsMeasuredFromConstruction() throws InterruptedException {
		NanoTimer timer = new NanoTimer(60);
		Thread.sleep(20);
		timer.updateTime();
		assertTrue(timer.deltaTimeSeconds >= 0.02f && timer.deltaTimeSeconds < 1);
	}
}
