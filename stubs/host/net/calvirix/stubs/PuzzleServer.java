package net.calvirix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.calvirix.game.CalviRixConfig;

/**
 * Stand-in for the puzzle and feedback servers, which can't be had here. It listens on
 * 127.0.0.1:80 (stubs/hosts points the app's host names here) and serves the puzzle XML files of
 * the folder it is given, each named ID.xml with a title attribute on its root element: the list
 * at /cross/getList, and each puzzle as text holding a JSON object whose "qdata" is the Base64 of
 * the RC4-encrypted XML. A file of the folder named like the list's or a puzzle's path part
 * ("getList", "ID.txt") is served as it is instead. A POST to /resources/feedback.php records
 * its "body" field.
 */
public class PuzzleServer {
	private static final Pattern TITLE = Pattern.compile("title=\"([^\"]*)\"");
	/** Feedback texts received, oldest first. */
	public static final List<String> feedback = new CopyOnWriteArrayList<String>();
	private static HttpServer server;

	public static synchronized void start(File dir) throws IOException {
		final Map<Long, File> puzzles = new TreeMap<Long, File>();
		for (File f : dir.listFiles()) {
			if (f.getName().endsWith(".xml")) {
				puzzles.put(Long.valueOf(f.getName().replace(".xml", "")), f);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/cross/getList", ex -> {
			if (raw(dir, ex)) {
				return;
			}
			StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><files>");
			for (Map.Entry<Long, File> e : puzzles.entrySet()) {
				Matcher m = TITLE.matcher(read(e.getValue()));
				list.append("<file src=\"http://puzzles.example/cross/").append(e.getKey())
						.append(".txt\" title=\"").append(m.find() ? m.group(1) : "").append("\" id=\"")
						.append(e.getKey()).append("\"/>");
			}
			reply(ex, 200, list.append("</files>").toString());
		});
		server.createContext("/cross/", ex -> {
			if (raw(dir, ex)) {
				return;
			}
			String name = ex.getRequestURI().getPath().replaceAll(".*/", "").replace(".txt", "");
			File f = name.matches("\\d+") ? puzzles.get(Long.valueOf(name)) : null;
			if (f == null) {
				reply(ex, 404, "");
			} else {
				reply(ex, 200, "cb({\"qdata\":\"" + encrypt(read(f)) + "\"});");
			}
		});
		server.createContext("/resources/feedback.php", ex -> {
			String body = null;
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				if (pair.startsWith("body=")) {
					body = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
				}
			}
			if (body == null || body.isEmpty()) {
				reply(ex, 200, "{\"rtcode\":\"0\"}");
			} else {
				feedback.add(body);
				reply(ex, 200, "{\"rtcode\":\"1\"}");
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Serves the folder's file named as the request path's last part as it is, if there is one. */
	private static boolean raw(File dir, HttpExchange ex) throws IOException {
		File f = new File(dir, ex.getRequestURI().getPath().replaceAll(".*/", ""));
		if (f.isFile()) {
			reply(ex, 200, read(f));
		}
		return f.isFile();
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String encrypt(String xml) throws IOException {
		try {
			Cipher rc4 = Cipher.getInstance("RC4");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CalviRixConfig.RC4_KEY.getBytes(), "RC4"));
			return Base64.getEncoder().encodeToString(rc4.doFinal(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
