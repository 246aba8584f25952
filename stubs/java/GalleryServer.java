// Stand-in for the project's online gallery server, which can't be had here.
// Usage: java stubs/java/GalleryServer.java PORT FOLDER, then start the sketch with
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT: the sketch's own address for the gallery
// reaches this server as a proxy request, which it answers by its path.
// GET /ydkm.token answers this server's upload address; a POST there stores the form's parts under a
// new handle in FOLDER and answers with a Location header to /submission/<handle>; GET of that
// answers the handle, or 404 for a handle it doesn't hold.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalleryServer {

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String self = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/ydkm.token", ex -> answer(ex, 200, self + "upload"));
		server.createContext("/upload", ex -> {
			folder.mkdirs();
			String handle = String.valueOf(folder.list().length + 1);
			File submission = new File(folder, handle);
			submission.mkdir();
			store(ex, submission);
			ex.getResponseHeaders().add("Location", self + "submission/" + handle);
			answer(ex, 201, "stored as " + handle);
		});
		server.createContext("/submission/", ex -> {
			String handle = ex.getRequestURI().getPath().substring("/submission/".length());
			if (!handle.isEmpty() && new File(folder, handle).isDirectory()) answer(ex, 200, handle);
			else answer(ex, 404, "no submission " + handle);
		});
		server.start();
		return server;
	}

	// each part of the multipart form goes to a file of its name: a file part keeps its file's extension
	static void store(HttpExchange ex, File submission) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.replaceAll(".*boundary=([^;]*).*", "$1");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*?(\\.\\w+)?\")?");
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher m = disposition.matcher(part.substring(0, Math.max(split, 0)));
			if (split < 0 || !m.find()) continue;
			String name = m.group(1) + (m.group(2) == null ? ".txt" : m.group(3) == null ? "" : m.group(3));
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			Files.write(new File(submission, name).toPath(), content);
		}
	}

	static void answer(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
