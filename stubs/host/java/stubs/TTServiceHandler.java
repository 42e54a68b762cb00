package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import com.alibaba.fastjson.JSONObject;
import com.lz.util.ErrorMessages;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the BS framework's file and business service /TTService (which can't be had here),
 * doing its work on the sellers of sellers.json. curPageOperID=curCommit runs an operation named by
 * curBSID and opname (URLFRAME/URLLogin, URLACT/setOneActivityUserGame) and answers r with the
 * text of ErrorMessages as error; curPageOperID=curFile stores a multipart upload in a temp folder
 * and answers the file's JSON (u, f, k, h); a GET of /TTService/file/k returns the file. Answers
 * are gzipped when the request accepts gzip.
 */
public class TTServiceHandler implements HttpHandler {
	/** Session tokens handed out at login, and the seller_id each stands for. */
	public static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** The entries recorded by setOneActivityUserGame: seller_id, a, gp, gu. */
	public static final List<JSONObject> userGames = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final Sellers sellers;
	private final Path folder;

	public TTServiceHandler(Sellers sellers) throws IOException {
		this.sellers = sellers;
		folder = Files.createTempDirectory("ttservice");
		folder.toFile().deleteOnExit();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		byte[] answer;
		if (path.startsWith("/TTService/file/")) {
			Path file = folder.resolve(path.substring("/TTService/file/".length()).replaceAll("[^0-9a-f]", ""));
			if (!Files.isRegularFile(file)) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			answer = Files.readAllBytes(file);
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			UserMgtHandler.parse(ex.getRequestURI().getRawQuery(), p);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), p, files);
			} else {
				UserMgtHandler.parse(new String(body, StandardCharsets.UTF_8), p);
			}
			JSONObject out;
			if ("curCommit".equals(p.get("curPageOperID"))) {
				out = commit(p.get("curBSID") + "/" + p.get("opname"), p);
			} else if ("curFile".equals(p.get("curPageOperID"))) {
				out = store(files, ex.getRequestHeaders().getFirst("Host"));
			} else {
				out = result(2);
			}
			answer = out.toJSONString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(answer);
			}
			answer = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(200, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private JSONObject commit(String operation, Map<String, String> p) {
		switch (operation) {
		case "URLFRAME/URLLogin":
			JSONObject seller = p.get("u") == null ? null : sellers.find(p.get("u"));
			if (seller == null) {
				return result(4);
			}
			if (!seller.getString("password").equals(p.get("k"))) {
				return result(5);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, seller.getString("seller_id"));
			JSONObject ok = result(0);
			ok.put("p", token);
			return ok;
		case "URLACT/setOneActivityUserGame":
			String sellerId = p.get("p") == null ? null : tokens.get(p.get("p"));
			if (sellerId == null) {
				return result(3);
			}
			JSONObject entry = new JSONObject(true);
			entry.put("seller_id", sellerId);
			entry.put("a", p.get("a"));
			entry.put("gp", p.get("gp"));
			entry.put("gu", p.get("gu"));
			userGames.add(entry);
			return result(0);
		default:
			return result(2);
		}
	}

	/** Keeps the first file of the upload and describes it: u its url, f empty, k its key, h its content's MD5. */
	private JSONObject store(Map<String, byte[]> files, String host) throws IOException {
		if (files.isEmpty()) {
			return result(1);
		}
		byte[] content = files.values().iterator().next();
		String key = UUID.randomUUID().toString().replace("-", "");
		Files.write(folder.resolve(key), content);
		folder.resolve(key).toFile().deleteOnExit();
		JSONObject out = new JSONObject(true);
		out.put("u", "http://" + host + "/TTService/file/" + key);
		out.put("f", "");
		out.put("k", key);
		try {
			StringBuilder h = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
				h.append(String.format("%02x", b));
			}
			out.put("h", h.toString());
		} catch (Exception e) {
			throw new IOException(e);
		}
		return out;
	}

	private static JSONObject result(int r) {
		JSONObject o = new JSONObject(true);
		o.put("r", r);
		o.put("error", ErrorMessages.getStatusMessage(r));
		return o;
	}

	/** Splits a multipart/form-data body: text parts go into p, file parts (those with a filename) into files. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
		while (start >= 0) {
			int headStart = start + delimiter.length - 2;
			if (headStart + 2 > body.length || body[headStart] == '-') {
				return;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int end = indexOf(body, delimiter, headEnd);
			if (headEnd < 0 || end < 0) {
				return;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			String name = attribute(head, "name");
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			if (attribute(head, "filename") != null) {
				files.put(name, content);
			} else if (name != null) {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = end + 2;
		}
	}

	private static String attribute(String head, String attr) {
		int i = head.indexOf(" " + attr + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + attr + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + attr.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
