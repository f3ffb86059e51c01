package com.welvivio.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The channel API on 127.0.0.1 for the tests; the app finds it through the fpt setting. */
class ApiServer {
	static final String PATH = "/da_001/api/v1/getdata/1";
	final HttpServer server;
	final String base;
	/** Each request as its path, then the X-DID header it carried. */
	final List<String> requests = new CopyOnWriteArrayList<>();
	int apiStatus = 200;
	/** The API's body when set, else json(). */
	String apiBody;

	ApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("fpt", base + PATH);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path + " " + ex.getRequestHeaders().getFirst("X-DID"));
		byte[] body = (apiBody != null ? apiBody : json()).getBytes(StandardCharsets.UTF_8);
		int status = path.equals(PATH) ? apiStatus : 404;
		ex.sendResponseHeaders(status, status == 200 ? body.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			if (status == 200)
				out.write(body);
		}
	}

	/** Category 0 holds VTV1, category 1 holds HTV7 and HTV9. */
	String json() {
		return "{'token':'?t=K','img_url':'" + base + "/icons','data':["
				+ "{'data':[" + channel("VTV1", "'http://s.fptplay.net/vtv1'") + "]},"
				+ "{'data':[" + channel("HTV7", "'http://s.fptplay.net/htv7','http://tv.example/htv7'")
				+ "," + channel("HTV9", "'http://tv.example/htv9'") + "]}]}";
	}

	private static String channel(String name, String links) {
		return "{'name':'" + name + "','description':'d','icon':'" + name.toLowerCase()
				+ ".png','stream':[" + links.replaceAll("('[^']*')", "{'data':$1}") + "]}";
	}

	void stop() {
		server.stop(0);
	}

	/** Runs the main looper, as the device would, until cond holds or 10 s have passed. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(cond.getAsBoolean());
	}
}
