// Stands for the servers the app downloads from (audio zip, the maker's app database, word pictures):
// a local HTTP server on 127.0.0.1 serving the real files under stubs/www. Query strings are ignored.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StubFileServer {

	public static final int PORT = 8089;

	/** Starts serving root on 127.0.0.1:port; stop it with stop(0). */
	public static HttpServer start(int port, File root) throws IOException {
		final String base = root.getCanonicalPath() + File.separator;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// getPath() leaves the query out and decodes %-escapes.
				File file = new File(base, exchange.getRequestURI().getPath()).getCanonicalFile();
				if (!file.getPath().startsWith(base) || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
				out.close();
			}
		});
		// A pool, because the app opens a second connection while the first one's body is unread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** Arguments: [port] [root folder]; defaults 8089 and stubs/www. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File root = new File(args.length > 1 ? args[1] : "stubs/www");
		start(port, root);
		System.out.println("Serving " + root.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
	}
}
