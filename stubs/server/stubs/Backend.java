/*
 * Stand-in for the app's backend (no server of the app can be had here): the API behind
 * url_api_index and the web pages behind url_sc_index, one handler routed by path (the paths are
 * the values in res/values/strings.xml). Each request carries the signed fields of
 * UpdataNetUtil.getParamMap (POST form, param = JSON) or getWebParamMap (page query, param =
 * Base64 of the JSON); the signature md5(path + time + guid + param + token) is checked with the
 * guest token for guid "0", else with md5 of the token this server issued to the guid. Answers are
 * {"ServerNo":…,"ResultData":…}: SN001 wrong signature or request, SN005 unknown or expired token.
 * State lives in memory: users and tokens, SMS codes (kept in an outbox, no SMS is sent), books
 * with chapters whose text is made here, shelves, community records, orders. Every balance is 0
 * and nothing here credits it, so every sale answers unpaid; no order or payment is ever paid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Backend implements HttpHandler {

	static final String GUEST_TOKEN = "YOUR_SIGN_TOKEN";
	static final String SC_INDEX = "http://m.reader.example/";
	static final String WX_APP_ID = "YOUR_WX_APP_ID";
	static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;
	/** ServerNo of a VIP chapter the user has not bought */
	public static final String UNPAID = "SN025";
	/** ServerNo of an unknown book or chapter */
	static final String NO_DATA = "SN016";
	/** paths the app calls only when logged in ("vote/" and "comment/" are path prefixes) */
	static final List<String> USER_PATHS = Arrays.asList("user/modify/password", "update/logo",
			"updata/shelf", "synchro/shelf", "chapter/buy", "add/topic", "vote/", "comment/",
			"post/shareinfo", "get/order/no", "post/wxpay");
	static final Map<String, String> PAGES = new HashMap<String, String>();
	static {
		PAGES.put("bookstore", "书城");
		PAGES.put("sc/plate", "社区");
		PAGES.put("sc/user/index", "个人中心");
		PAGES.put("book/topic", "发起话题");
		PAGES.put("sc/download", "批量购买");
	}

	private static Backend current;

	private final ImageBucket bucket;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** the SMS outbox: phone → the last code sent, until it is used */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<Integer, Book> books = new LinkedHashMap<Integer, Book>();
	private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
	private final Random random = new Random();
	private int nextGuid = 10001;
	private int nextRecord = 1;

	static class User {
		String guid, account, nickname, password, logo = "";
		int platform;
		long balance;
		final Set<String> bought = new HashSet<String>();
		JSONArray shelf;
		long shelfTime;
		String token;
		long tokenTime;
		final List<String> oldTokens = new ArrayList<String>();
	}

	static class Book {
		int id, status;
		String title, author, hero, description;
		final List<Chapter> chapters = new ArrayList<Chapter>();
	}

	static class Chapter {
		String id, name;
		int order, price;
	}

	/** a refusal: the ServerNo and its ResultData */
	static class No extends Exception {
		final String code;
		final Object data;

		No(String code) {
			this(code, "");
		}

		No(String code, Object data) {
			this.code = code;
			this.data = data;
		}
	}

	public Backend(ImageBucket bucket) {
		this.bucket = bucket;
		// one account on each login platform (1 and 2 are partner platforms the app cannot register on)
		addUser(3, "13800000001", "书友甲", md5("123456"));
		addUser(1, "reader_one", "书友乙", md5("www.bookapp.example123456"));
		addUser(2, "reader_two", "书友丙", md5("www.bookapp.example123456"));
		addBook(1001, "山海行记", "林远", "林舟", 0, 12, 5, 10, "少年林舟离开海边小城，沿着古道一路向西，寻找父亲留下的地图。");
		addBook(1002, "星河旧梦", "苏青", "苏晚", 1, 8, 8, 0, "天文台的苏晚在旧信里读到一段往事，夜空下的小镇慢慢醒来。");
		addBook(1003, "城南小记", "周白", "周小满", 0, 20, 3, 5, "城南老街的一家书店，记下来来往往的人和四季的雨。");
		current = this;
	}

	/** The last SMS code sent to the phone and not used yet (the outbox; no SMS is sent). */
	public static String lastCode(String phone) {
		synchronized (current) {
			return current.codes.get(phone);
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		boolean post = "POST".equals(ex.getRequestMethod());
		Map<String, String> f = post
				? fields(new String(ImageBucket.readAll(ex.getRequestBody()), StandardCharsets.UTF_8))
				: fields(ex.getRequestURI().getRawQuery());
		String route = path.startsWith("vote/") ? "vote/" : path.startsWith("comment/") ? "comment/" : path;
		try {
			if (!post) {
				page(ex, path, f);
				return;
			}
			User user = check(path, f);
			if (user == null && USER_PATHS.contains(route)) {
				throw new No("SN005");
			}
			String param = f.get("param");
			Object data = call(route, path, new JSONObject(param.isEmpty() ? "{}" : param), user);
			if (data == null) {
				ImageBucket.send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			answer(ex, "SN000", data);
		} catch (No no) {
			answer(ex, no.code, no.data);
		} catch (JSONException | RuntimeException e) {
			answer(ex, "SN001", "");
		}
	}

	/** Checks the signature; answers the signed-in user, or null for a guest. */
	private User check(String path, Map<String, String> f) throws No {
		String sig = f.get("signature"), guid = f.get("guid");
		if (sig == null || guid == null || f.get("time") == null || f.get("param") == null) {
			throw new No("SN001");
		}
		if ("0".equals(guid)) {
			if (!sig.equals(sign(path, f, GUEST_TOKEN))) {
				throw new No("SN001");
			}
			return null;
		}
		User u = users.get(guid);
		if (u == null) {
			throw new No("SN005");
		}
		boolean live = u.token != null && System.currentTimeMillis() - u.tokenTime < TOKEN_LIFE;
		if (u.token != null && sig.equals(sign(path, f, md5(u.token)))) {
			if (live) {
				return u;
			}
			throw new No("SN005");
		}
		for (String old : u.oldTokens) {
			if (sig.equals(sign(path, f, md5(old)))) {
				throw new No("SN005");
			}
		}
		throw new No(live ? "SN001" : "SN005");
	}

	private Object call(String route, String path, JSONObject p, User u) throws No, JSONException {
		switch (route) {
		case "login": {
			User found = find(p.optInt("originPlat", 3), p.optString("loginName"));
			if (found == null) {
				throw new No("SN012");
			}
			if (!found.password.equals(p.optString("password"))) {
				throw new No("SN014");
			}
			return session(found);
		}
		case "account/create": {
			String account = need(p, "account"), nickname = need(p, "nickname");
			useCode(account, p.optString("code"));
			if (find(3, account) != null) {
				throw new No("SN013");
			}
			for (User other : users.values()) {
				if (other.nickname.equals(nickname)) {
					throw new No("SN028");
				}
			}
			codes.remove(account);
			return session(addUser(3, account, nickname, need(p, "password")));
		}
		case "user/telcheck": {
			String tel = need(p, "tel");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(tel, code);
			System.out.println("[sms outbox] " + tel + " " + code);
			return new JSONObject();// the code goes by SMS only; register and reset check it here
		}
		case "updata/pass": {
			String account = need(p, "loginname");
			useCode(account, p.optString("code"));
			User found = find(3, account);
			if (found == null) {
				throw new No("SN012");
			}
			codes.remove(account);
			found.password = need(p, "newpw");
			dropToken(found);
			return new JSONObject().put("guid", found.guid);
		}
		case "user/modify/password":
			if (!u.password.equals(p.optString("oldpwd"))) {
				throw new No("SN014");
			}
			u.password = need(p, "newpwd");
			dropToken(u);
			return new JSONObject().put("guid", u.guid);
		case "update/logo":
			u.logo = need(p, "user_img");
			return new JSONObject().put("logo", ImageBucket.URL + u.logo);
		case "user/page":
			for (User other : users.values()) {
				if (other.nickname.equals(p.optString("nickname"))) {
					return new JSONObject().put("guid", other.guid);
				}
			}
			throw new No("SN012");
		case "book/detail":
			return json(book(p.optInt("book_id")));
		case "book/update": {
			JSONArray list = new JSONArray();
			for (String id : p.optString("books").split("##")) {
				Book b = books.get(Integer.valueOf(id.trim()));
				if (b != null) {
					list.put(json(b));
				}
			}
			return new JSONObject().put("booklist", list);
		}
		case "contents": {
			Book b = book(p.optInt("articleid"));
			JSONArray list = new JSONArray();
			for (Chapter c : b.chapters) {
				int type = c.price == 0 ? 0 : u != null && u.bought.contains(c.id) ? 2 : 1;
				list.put(new JSONObject().put("chapterid", c.id).put("name", c.name)
						.put("displayorder", c.order).put("price", c.price).put("type", type));
			}
			return new JSONObject().put("articleid", b.id).put("chapters", list);
		}
		case "chapter": {
			Book b = book(p.optInt("articleid"));
			for (Chapter c : b.chapters) {
				if (c.id.equals(p.optString("chapterid"))) {
					JSONObject r = new JSONObject().put("articleid", b.id).put("chapterid", c.id);
					if (c.price > 0 && (u == null || !u.bought.contains(c.id))) {
						throw new No(UNPAID, r.put("price", c.price));
					}
					return r.put("name", c.name).put("displayorder", c.order).put("content", text(b, c));
				}
			}
			throw new No(NO_DATA);
		}
		case "chapter/buy": {
			// from = displayorder of the first chapter, chapterFromTo = how many chapters
			Book b = book(p.optInt("articleid"));
			int from = p.optInt("from"), end = Math.min(b.chapters.size(), from + p.optInt("chapterFromTo"));
			if (from < 0 || from >= end) {
				throw new No("SN001");
			}
			JSONArray ids = new JSONArray();
			List<Chapter> toBuy = new ArrayList<Chapter>();
			long total = 0;
			for (Chapter c : b.chapters.subList(from, end)) {
				if (c.price > 0) {
					ids.put(c.id);
					if (!u.bought.contains(c.id)) {
						toBuy.add(c);
						total += c.price;
					}
				}
			}
			JSONObject r = new JSONObject().put("displayorder", from);
			if (total > u.balance) {
				r.put("success", 0).put("chapters", new JSONArray()).put("num", 0);
			} else {
				u.balance -= total;
				for (Chapter c : toBuy) {
					u.bought.add(c.id);
				}
				r.put("success", 1).put("chapters", ids).put("num", toBuy.size());
			}
			return new JSONObject().put("content",
					Base64.getEncoder().encodeToString(r.toString().getBytes(StandardCharsets.UTF_8)));
		}
		case "updata/shelf": {
			long client = time(p.optString("timestamp"));
			if (u.shelf == null) {
				return new JSONObject().put("status", -1);
			}
			if (u.shelfTime > client) {
				return new JSONObject().put("status", 1).put("bookshelf", u.shelf)
						.put("timestamp", String.valueOf(u.shelfTime));
			}
			return new JSONObject().put("status", u.shelfTime < client ? 2 : 3);
		}
		case "synchro/shelf":
			u.shelf = p.getJSONArray("bookshelf");
			u.shelfTime = time(p.optString("timestamp"));
			return new JSONObject().put("timestamp", String.valueOf(u.shelfTime));
		case "advise":
			need(p, "content");
			return keep(route, path, u, p);
		case "add/topic":
			if (p.optString("content").isEmpty() && !p.has("files")) {
				throw new No("SN001");
			}
			return keep(route, path, u, p);
		case "vote/":
			need(p, "files");
			return keep(route, path, u, p);
		case "comment/":
			need(p, "content");
			return keep(route, path, u, p);
		case "post/shareinfo":
			keep(route, path, u, p);
			return new JSONObject().put("money", "0");
		case "get/order/no": {
			Double.parseDouble(need(p, "pay"));
			JSONObject r = new JSONObject().put("orderno", "R" + System.currentTimeMillis() + nextRecord)
					.put("pay", p.getString("pay")).put("paid", 0);
			keep(route, path, u, new JSONObject(r.toString()));
			return r;
		}
		case "post/wxpay": {
			Double.parseDouble(need(p, "pay"));
			String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
			String nonce = Long.toHexString(random.nextLong());
			keep(route, path, u, p.put("prepay_id", prepay));
			return new JSONObject().put("result_code", "SUCCESS").put("appid", WX_APP_ID)
					.put("prepay_id", prepay).put("nonce_str", nonce).put("sign", md5("appid=" + WX_APP_ID
							+ "&nonce_str=" + nonce + "&prepay_id=" + prepay + "&result_code=SUCCESS").toUpperCase());
		}
		default:
			return null;
		}
	}

	/** A web page: plain HTML that names it; its signature is checked when it has one. */
	private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException, No {
		String param = "";
		if (q.containsKey("signature")) {
			check(path, q);
			param = new String(Base64.getDecoder().decode(q.get("param")), StandardCharsets.UTF_8);
		}
		String name = escape(PAGES.containsKey(path) ? PAGES.get(path) : path);
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
				+ "</title></head><body><h1>" + name + "</h1><p>" + escape(path) + "</p><p>"
				+ escape(param) + "</p></body></html>";
		ImageBucket.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private User addUser(int platform, String account, String nickname, String password) {
		User u = new User();
		u.guid = String.valueOf(nextGuid++);
		u.platform = platform;
		u.account = account;
		u.nickname = nickname;
		u.password = password;
		users.put(u.guid, u);
		return u;
	}

	private User find(int platform, String account) {
		for (User u : users.values()) {
			if (u.platform == platform && u.account.equals(account)) {
				return u;
			}
		}
		return null;
	}

	/** Issues a new token (the one before expires) and answers guid, token and logo URL. */
	private JSONObject session(User u) throws JSONException {
		dropToken(u);
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.tokenTime = System.currentTimeMillis();
		return new JSONObject().put("guid", u.guid).put("token", u.token)
				.put("logo", u.logo.isEmpty() ? "" : ImageBucket.URL + u.logo);
	}

	private void dropToken(User u) {
		if (u.token != null) {
			u.oldTokens.add(u.token);
			u.token = null;
		}
	}

	private void useCode(String phone, String md5Code) throws No {
		String code = codes.get(phone);
		if (code == null || !md5(code).equals(md5Code)) {
			throw new No("SN015");
		}
	}

	private JSONObject keep(String route, String path, User u, JSONObject p) throws JSONException {
		int id = nextRecord++;
		List<JSONObject> list = records.get(route);
		if (list == null) {
			records.put(route, list = new ArrayList<JSONObject>());
		}
		list.add(p.put("id", id).put("path", path).put("guid", u == null ? "0" : u.guid));
		return new JSONObject().put("id", id);
	}

	private Book book(int id) throws No {
		Book b = books.get(id);
		if (b == null) {
			throw new No(NO_DATA);
		}
		return b;
	}

	private static JSONObject json(Book b) throws JSONException {
		return new JSONObject().put("articleid", b.id).put("title", b.title).put("author", b.author)
				.put("description", b.description).put("status", b.status).put("counts", b.chapters.size())
				.put("image", ImageBucket.URL + "cover/" + b.id + ".png")
				.put("url", SC_INDEX + "book/webdetail/path/" + b.id);
	}

	private static final String[] NAMES = {"启程", "山雨", "旧城", "夜渡", "灯火", "故人", "远信", "长街",
			"风起", "归舟", "雪夜", "晨钟", "渡口", "松林"};
	private static final String[] WHO = {"他", "她", "老船夫", "少年", "街角的店主", "赶路的人"};
	private static final String[] DO = {"望着", "走过", "想起", "听见", "穿过", "守着"};
	private static final String[] WHAT = {"远处的山", "河边的灯", "旧日的信", "长长的街", "落下的雨", "半开的门"};
	private static final String[] END = {"，久久没有说话。", "，心里慢慢安静下来。", "，仿佛一切都还没有开始。",
			"。", "，风从身后吹过来。"};

	/** Adds a book of count chapters, the first free ones free, the rest VIP at price each. */
	private void addBook(int id, String title, String author, String hero, int status, int count,
			int free, int price, String description) {
		Book b = new Book();
		b.id = id;
		b.title = title;
		b.author = author;
		b.hero = hero;
		b.status = status;
		b.description = description;
		for (int i = 0; i < count; i++) {
			Chapter c = new Chapter();
			c.id = String.valueOf(id * 1000 + i + 1);
			c.order = i;
			c.name = "第" + (i + 1) + "章 " + NAMES[(id + i * 3) % NAMES.length];
			c.price = i < free ? 0 : price;
			b.chapters.add(c);
		}
		books.put(id, b);
		bucket.put("cover/" + id + ".png", cover(id), "image/png");
	}

	/** A chapter's text, made from the book and the chapter (the same every time). */
	private static String text(Book b, Chapter c) {
		Random r = new Random(Long.parseLong(c.id));
		StringBuilder s = new StringBuilder(c.name).append("\n\n");
		for (int i = 8 + r.nextInt(5); i > 0; i--) {
			s.append("\u3000\u3000");
			for (int j = 3 + r.nextInt(4); j > 0; j--) {
				s.append(r.nextInt(3) == 0 ? b.hero : WHO[r.nextInt(WHO.length)]).append(DO[r.nextInt(DO.length)])
						.append(WHAT[r.nextInt(WHAT.length)]).append(END[r.nextInt(END.length)]);
			}
			s.append("\n");
		}
		return s.toString();
	}

	/** A plain cover: a colour of its own with a light band for the title. */
	private static byte[] cover(int id) {
		BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
		int color = Color.HSBtoRGB((id % 7) / 7f, 0.5f, 0.8f);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 90; x++) {
				img.setRGB(x, y, y > 24 && y < 44 ? 0xF5F0E6 : color);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String need(JSONObject p, String key) throws No {
		String v = p.optString(key);
		if (v.isEmpty()) {
			throw new No("SN001");
		}
		return v;
	}

	private static long time(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String sign(String path, Map<String, String> f, String token) {
		return md5((path + f.get("time") + f.get("guid") + f.get("param") + token).replaceAll("\n", ""));
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Form or query fields, URL-decoded as a server decodes them ('+' is a space). */
	static Map<String, String> fields(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void answer(HttpExchange ex, String serverNo, Object data) throws IOException {
		String body;
		try {
			body = new JSONObject().put("ServerNo", serverNo).put("ResultData", data).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ImageBucket.send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
