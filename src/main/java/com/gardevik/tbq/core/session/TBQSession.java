package com.gardevik.tbq.core.session;

/**
 * Base of every session: an id and the time it was last started or refreshed.
 */
public class TBQSession {
	private String id;
	private long startTime = System.currentTimeMillis();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
