package com.gardevik.tbq.common;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unique 24-character hex ids: seconds since the epoch, a random part fixed per process and a
 * counter.
 */
public final class ObjectId {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long PROCESS = RANDOM.nextLong() & 0xFFFFFFFFFFL;
	private static final AtomicInteger COUNTER = new AtomicInteger(RANDOM.nextInt());

	private ObjectId() {
	}

	public static String id() {
		long seconds = System.currentTimeMillis() / 1000;
		return String.format("%08x%010x%06x", seconds & 0xFFFFFFFFL, PROCESS, COUNTER.getAndIncrement() & 0xFFFFFF);
	}
}
