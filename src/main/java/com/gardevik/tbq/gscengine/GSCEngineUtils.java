package com.gardevik.tbq.gscengine;

/**
 * Holds the client of the account and licence service, set up once with the proxy to reach it.
 */
public final class GSCEngineUtils {
	private static GSCEngine engine;

	private GSCEngineUtils() {
	}

	public static synchronized void init(String protocol, String proxyIP, int proxyPort, String proxyAccount,
			String proxyPwd) throws Exception {
		engine = new StandInGSCEngine(protocol, proxyIP, proxyPort, proxyAccount, proxyPwd);
	}

	public static synchronized GSCEngine getEngine() throws Exception {
		if (engine == null) {
			throw new IllegalStateException("GSCEngineUtils not initialised");
		}
		return engine;
	}
}
