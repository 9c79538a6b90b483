package com.gardevik.tbq.utils;

import java.io.IOException;
import java.net.ServerSocket;

public final class PortManager {

	private PortManager() {
	}

	/**
	 * The first port from start on that can be bound on every address.
	 */
	public static int nextFreePort(int start) throws IOException {
		for (int port = start; port <= 65535; port++) {
			try (ServerSocket socket = new ServerSocket(port)) {
				return port;
			} catch (IOException e) {
				// taken, try the next one
			}
		}
		throw new IOException("no free port from " + start);
	}
}
