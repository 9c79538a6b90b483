package com.gardevik.tbq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.bootstrap.TBQBootstrap;
import com.gardevik.tbq.conf.ServerConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the program once per test JVM (surefire gives each test class its own) through
 * TBQWebApp.main, on a new server folder whose registry stand-in file sets the mode.
 */
public final class TestServer {
	public static File root;
	public static File serverDir;
	public static int port;

	private TestServer() {
	}

	/**
	 * mode is "stand_alone", "net_lock" or null (company account); startParameters is the
	 * StartParameters object of serverconfig.json.
	 */
	public static synchronized void start(String mode, String startParameters) throws Exception {
		if (root != null) {
			return;
		}
		root = Files.createTempDirectory("tbq").toFile();
		// the program's own sub-path of the server folder under Common Documents
		Field sub = ServerConfiguration.class.getDeclaredField("TBQSCSERVER_DIR");
		sub.setAccessible(true);
		serverDir = new File(root, ((String) sub.get(null)).replace('\\', '/'));
		serverDir.mkdirs();
		File registry = new File(root, "registry.txt");
		write(registry, "Common Documents=" + root.getPath() + "\n" + (mode == null ? "" : mode + "=1\n"));
		write(new File(serverDir, "serverconfig.json"), "{\"StartParameters\":" + startParameters + "}");
		write(new File(serverDir, "version.ini"),
				"[VersionInfo]\nMajorVersion=7\nMinorVersion=0\nRversion=0\nbuildversion=100\n");
		System.setProperty("tbq.registry", registry.getPath());
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		TBQWebApp.main(new String[] { "--server.port=" + port });
		long deadline = System.currentTimeMillis() + 120000;
		while (TBQBootstrap.state != TBQBootstrap.State.Started) {
			if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("server did not start: " + TBQBootstrap.state);
			}
			Thread.sleep(200);
		}
	}

	public static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** POSTs a JSON body to path and returns the status code and body. */
	public static Response post(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		return read(c);
	}

	public static Response read(HttpURLConnection c) throws Exception {
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream i = in) {
				byte[] buf = new byte[8192];
				for (int n; (n = i.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
			}
		}
		return new Response(code, bytes.toByteArray());
	}

	/** Sends one v1 command to /service and returns its JSON answer. */
	public static JSONObject service(String name, Object... keysAndValues) throws Exception {
		JSONObject request = new JSONObject(true);
		request.put("service", name);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			request.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		Response r = post("/service", "application/json", request.toJSONString().getBytes(StandardCharsets.UTF_8));
		if (r.code != 200) {
			throw new IllegalStateException(name + " answered HTTP " + r.code + ": " + r.text());
		}
		return JSON.parseObject(r.text());
	}

	public static final class Response {
		public final int code;
		public final byte[] body;

		Response(int code, byte[] body) {
			this.code = code;
			this.body = body;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}
}
