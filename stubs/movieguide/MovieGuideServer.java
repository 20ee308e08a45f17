/*
 * Stand-in for the outside movie-guide service that SearchResultActivity asks (manifest meta-data
 * movie_guide_url). It reads catalogue.json beside it (a few movies) and answers
 *   GET /search?keyword=<urlencoded>  ->  {"movies":[{title, actors, director, score, desc, url, movieUrl}]}
 * with every movie whose title, actors or director contains the keyword (case ignored), and
 *   GET /poster/<name>  ->  the placeholder PNG from posters/.
 * url and movieUrl are built on the address the request was sent to; the movie files themselves
 * are not served.
 * By hand: java -cp <classes>:<android-all jar> movieguide.MovieGuideServer [port] [dir]
 * (defaults 7070 and stubs/movieguide, listening on 127.0.0.1).
 */
package movieguide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class MovieGuideServer {

	private final HttpServer server;

	private MovieGuideServer(int port, final File dir) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/search", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String keyword = "";
				if (query != null && query.startsWith("keyword=")) {
					keyword = URLDecoder.decode(query.substring("keyword=".length()), "UTF-8");
				}
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
				try {
					JSONArray catalogue = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), "UTF-8")).getJSONArray("movies");
					JSONArray found = new JSONArray();
					for (int i = 0; i < catalogue.length(); i++) {
						JSONObject m = catalogue.getJSONObject(i);
						String text = (m.getString("title") + "\n" + m.getString("actors") + "\n" + m.getString("director")).toLowerCase();
						if (text.contains(keyword.toLowerCase())) {
							JSONObject r = new JSONObject();
							for (String key : new String[] { "title", "actors", "director", "score", "desc" }) {
								r.put(key, m.getString(key));
							}
							r.put("url", base + "poster/" + m.getString("poster"));
							r.put("movieUrl", base + "movie/" + m.getString("movie"));
							found.put(r);
						}
					}
					send(exchange, 200, "application/json; charset=utf-8", new JSONObject().put("movies", found).toString().getBytes("UTF-8"));
				} catch (Exception e) {
					send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
				}
			}
		});
		server.createContext("/poster/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File f = new File(new File(dir, "posters"), new File(exchange.getRequestURI().getPath()).getName());
				if (f.isFile()) {
					send(exchange, 200, "image/png", Files.readAllBytes(f.toPath()));
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
				}
			}
		});
		server.start();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Starts the stand-in on 127.0.0.1:port with the catalogue and posters in dir. */
	public static MovieGuideServer start(int port, File dir) throws IOException {
		return new MovieGuideServer(port, dir);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
		File dir = new File(args.length > 1 ? args[1] : "stubs/movieguide");
		start(port, dir);
		System.out.println("movie guide stand-in on http://127.0.0.1:" + port + "/ with " + dir);
	}
}
