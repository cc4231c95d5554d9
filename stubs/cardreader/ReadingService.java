package cardreader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the card reading service at ScanRequest's URL, which can't be reached here. The
 * service checks the merchant's token (a licence check): this stand-in always refuses. It is an
 * HTTPS server on 127.0.0.1, on a free port, that prints the form fields of each POST to /read
 * and answers {"scan": "refused"}. Its key is in the PKCS12 store named by the system property
 * cardreader.keystore (the build makes it); set cardreader.url to url() to point the library at it.
 */
public final class ReadingService {

	private static final char[] PASSWORD = "changeit".toCharArray();

	private final HttpsServer server;

	public ReadingService() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("cardreader.keystore"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/read", this::read);
		server.start();
	}

	public String url() {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/read";
	}

	public void stop() {
		server.stop(0);
	}

	private void read(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		StringBuilder fields = new StringBuilder("reading service: POST /read");
		for (String field : form.split("&")) {
			fields.append(' ').append(URLDecoder.decode(field, StandardCharsets.UTF_8));
		}
		System.out.println(fields + " -> refused");
		byte[] body = "{\"scan\": \"refused\"}".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
