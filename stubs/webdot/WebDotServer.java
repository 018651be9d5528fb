/*
 * Stand-in for the web-dot service that LanvaVanApplet's webDotUrl names, not that service itself:
 * it takes the POSTed form field GRAPH (URL-encoded dot text), has the local dot program lay it
 * out, and answers with dot's laid-out dot text, URL-encoded. A failing dot gives HTTP status 500.
 * Start: java -cp target/classes webdot.WebDotServer PORT
 */
package webdot;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class WebDotServer implements HttpHandler {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new WebDotServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public void handle(HttpExchange exchange) throws IOException {
		String graph = null;
		// The same default charset as RemoteLayoutProvider's URLEncoder and URLDecoder.
		String[] fields = new String(exchange.getRequestBody().readAllBytes()).split("&");
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].startsWith("GRAPH=")) {
				graph = URLDecoder.decode(fields[i].substring("GRAPH=".length()));
			}
		}

		int status = 400;
		byte[] reply = "no GRAPH field".getBytes();
		if (graph != null) {
			Process dot = new ProcessBuilder("dot").redirectError(ProcessBuilder.Redirect.INHERIT).start();
			OutputStream dotStdin = dot.getOutputStream();
			dotStdin.write(graph.getBytes());
			dotStdin.close();
			String layout = new String(dot.getInputStream().readAllBytes());
			try {
				status = dot.waitFor() == 0 ? 200 : 500;
			} catch (InterruptedException e) {
				status = 500;
			}
			reply = (status == 200 ? URLEncoder.encode(layout) : "dot failed").getBytes();
		}
		exchange.sendResponseHeaders(status, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

}
