/*
 * Stand-in for the font SDK's CDN (hosts under fonts.example): category lists, font lists, font
 * zips (with Range), thumbnail fonts and the font-manager APK, by the paths the SDK requests; and
 * for its log server (dc.example), which keeps the posted log lines for each device id.
 * The fonts it holds are built at start from TTF files this machine has (Debian's
 * fonts-dejavu-core), copied under the served names; nothing is fetched. Font zips are sent at
 * about 800 KB/s, as over a network, so a download can be paused half-way.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FontCdn implements HttpHandler {

	static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
	private static final int CHUNK = 8 * 1024;
	private static final int CHUNK_MILLIS = 10;

	/** id, name, country */
	private static final String[][] CATEGORIES = {
			{ "1", "宋体", "cn" },
			{ "2", "手写", "cn" },
	};
	/** key, id, name, category id, zh font file, en font file or "", hot, new */
	private static final String[][] FONTS = {
			{ "f101", "101", "清风宋", "1", "DejaVuSerif.ttf", "DejaVuSans.ttf", "true", "false" },
			{ "f102", "102", "远山黑", "1", "DejaVuSans.ttf", "", "false", "true" },
			{ "f201", "201", "晨曦体", "2", "DejaVuSansMono.ttf", "", "true", "true" },
	};

	private static FontCdn current;

	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
	private final Map<String, byte[]> ttfs = new HashMap<String, byte[]>();
	private final byte[] apk;
	/** device id → the log lines it posted */
	private final Map<String, List<String>> logs = new HashMap<String, List<String>>();
	/** when above 0, a file's stream ends after this many bytes, as when a connection drops (a test sets it) */
	private volatile int cutAt;

	public FontCdn() {
		try {
			for (String[] f : FONTS) {
				byte[] zh = Files.readAllBytes(Paths.get(FONT_DIR, f[4]));
				Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
				entries.put(f[0] + ".ttf", zh);
				if (!f[5].isEmpty()) {
					entries.put(f[0] + "-en.ttf", Files.readAllBytes(Paths.get(FONT_DIR, f[5])));
				}
				ttfs.put(f[0], zh);
				zips.put(f[0], zip(entries));
			}
			Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
			entries.put("README.txt", "font manager (stand-in package)\n".getBytes(StandardCharsets.UTF_8));
			apk = zip(entries);
			current = this;
		} catch (IOException e) {
			throw new UncheckedIOException("fonts-dejavu-core is needed under " + FONT_DIR, e);
		}
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			zos.putNextEntry(new ZipEntry(e.getKey()));
			zos.write(e.getValue());
			zos.closeEntry();
		}
		// a comment ends the zip, so its last byte is not 0
		zos.setComment("stand-in");
		zos.close();
		return bos.toByteArray();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ImageBucket.readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = Backend.fields(ex.getRequestURI().getRawQuery());
			Matcher m;
			if (path.equals("/cdndata/sdkapi/appcategory")) {
				categories(ex, q.get("country"), false);
			} else if (path.equals("/cdndata/sdkapi/appAllFont")) {
				categories(ex, q.get("country"), true);
			} else if (path.equals("/cdndata/sdkapi/categoryFont")) {
				categoryFonts(ex, q.get("cate_id"));
			} else if ((m = Pattern.compile("/fontzip/(\\w+)\\.zip").matcher(path)).matches() && zips.containsKey(m.group(1))) {
				file(ex, zips.get(m.group(1)), "application/zip", true);
			} else if ((m = Pattern.compile("/preview/(\\w+)\\.ttf").matcher(path)).matches() && ttfs.containsKey(m.group(1))) {
				file(ex, ttfs.get(m.group(1)), "font/ttf", false);
			} else if (path.equals("/newwfs/support/FontManager_sdk.apk")) {
				file(ex, apk, "application/vnd.android.package-archive", false);
			} else if (path.equals("/api.php")) {
				log(ex, q.get("duid"), new String(body, StandardCharsets.UTF_8));
			} else {
				json(ex, 404, "{\"error_msg\":\"not found\"}");
			}
		} catch (IOException e) {
			// the client went away (a paused download)
		} finally {
			ex.close();
		}
	}

	/** Keeps the lines and answers "success" when each is a JSON object; otherwise the SDK keeps its file. */
	private void log(HttpExchange ex, String duid, String body) throws IOException {
		List<String> lines = new ArrayList<String>();
		try {
			for (String line : body.split("\n")) {
				new JSONObject(line);
				lines.add(line);
			}
		} catch (JSONException e) {
			ImageBucket.send(ex, 400, "text/plain", "bad log line".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (logs) {
			logs.computeIfAbsent(duid, k -> new ArrayList<String>()).addAll(lines);
		}
		ImageBucket.send(ex, 200, "text/plain", "success".getBytes(StandardCharsets.UTF_8));
	}

	private void categories(HttpExchange ex, String country, boolean withFonts) throws IOException {
		StringBuilder data = new StringBuilder();
		for (String[] c : CATEGORIES) {
			if (!c[2].equals(country)) {
				continue;
			}
			StringBuilder fonts = new StringBuilder();
			int n = 0;
			for (String[] f : FONTS) {
				if (f[3].equals(c[0])) {
					fonts.append(n++ > 0 ? "," : "").append(font(f));
				}
			}
			data.append(data.length() > 0 ? "," : "").append("{\"id\":\"").append(c[0]).append("\",\"name\":\"").append(c[1])
					.append("\",\"fontNum\":").append(n);
			if (withFonts) {
				data.append(",\"fontlist\":[").append(fonts).append("]");
			}
			data.append("}");
		}
		if (data.length() == 0) {
			json(ex, 200, "{\"error_msg\":\"no fonts for country " + country + "\"}");
		} else {
			json(ex, 200, "{\"error_msg\":\"success\",\"data\":[" + data + "]}");
		}
	}

	private void categoryFonts(HttpExchange ex, String category) throws IOException {
		StringBuilder data = new StringBuilder();
		for (String[] f : FONTS) {
			if (f[3].equals(category)) {
				data.append(data.length() > 0 ? "," : "").append(font(f));
			}
		}
		if (data.length() == 0) {
			json(ex, 404, "{\"error_msg\":\"no category " + category + "\"}");
		} else {
			json(ex, 200, "{\"error_msg\":\"success\",\"data\":[" + data + "]}");
		}
	}

	private String font(String[] f) {
		return "{\"fontId\":" + f[1] + ",\"fontIdNo\":\"" + f[0] + "\",\"fontName\":\"" + f[2] + "\",\"fontSize\":" + zips.get(f[0]).length
				+ ",\"fontUser\":\"stand-in\",\"country\":\"cn\",\"fontPreviewUrl\":\"http://cdn.fonts.example/preview/" + f[0] + ".ttf\""
				+ ",\"isHotFont\":" + f[6] + ",\"isNewFont\":" + f[7] + ",\"jumpType\":\"0\",\"fontVersion\":\"1\",\"fontDownloadCount\":0,\"ft_sdk_support\":1}";
	}

	/** The whole file, or the part a "Range: bytes=a-b" header asks for (206). */
	private void file(HttpExchange ex, byte[] body, String type, boolean slow) throws IOException {
		int from = 0;
		int to = body.length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches()) {
			from = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Integer.parseInt(m.group(2)));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, to - from + 1);
		if (cutAt > 0) {
			to = Math.min(to, from + cutAt - 1);
		}
		OutputStream out = ex.getResponseBody();
		for (int pos = from; pos <= to; pos += CHUNK) {
			out.write(body, pos, Math.min(CHUNK, to + 1 - pos));
			out.flush();
			if (slow) {
				try {
					Thread.sleep(CHUNK_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private static void json(HttpExchange ex, int status, String text) throws IOException {
		ImageBucket.send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
