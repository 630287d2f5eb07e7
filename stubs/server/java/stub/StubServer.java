package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app names (img.example, www.apps.example, www.appserver.example,
 * gw.api.example), which cannot be reached from here. One HTTP server on port 80 of the address
 * stubs/hosts gives these names (127.0.0.1) answers
 * for all of them; stubs/hosts points the names at this machine. Its data is read from stubs/data
 * under the working directory. Text answers are GB2312, as HttpTask reads them. Paths with doubled
 * slashes are served like single ones.
 *
 * Recipe server (img.example), answers in XML:
 * <ul>
 * <li>/cms/ttms/list.asp?type=&page=&rows= : one page of a list type, in the order of the data,
 * {@code <list><pagecount>n</pagecount><cookie><id/>..<photo/></cookie>...</list>}</li>
 * <li>/cms/ttms/search.asp?key=&type=&page=&rows= : the same for the recipes of the type whose
 * title holds key (key URL-encoded GB2312)</li>
 * <li>/cms/ttms/detail.asp?id=&type=&key= : {@code <detail><prev/><next/><cookie>...</cookie></detail>},
 * the cookie being the recipe's own document; prev and next are the neighbours within key's search
 * results when key is given, else within the type's list, and empty at either end</li>
 * <li>any other path ending in .png or .jpg : stubs/data/photo.png</li>
 * </ul>
 * Open-platform gateway (gw.api.example), parameters URL-encoded UTF-8, answers UTF-8 JSON:
 * <ul>
 * <li>/router/rest?method=taobao.taobaoke.items.get&keyword=&page_no=&page_size= : the items of
 * stubs/data/items.txt whose title holds keyword, one page of them and total_results counting all;
 * another method or a bad page answers {@code {"error_response":{"code":n,"msg":".."}}}</li>
 * </ul>
 * App centre (www.apps.example, www.appserver.example), from stubs/data/apps.txt:
 * <ul>
 * <li>/app/list.asp : {@code {"list":[{id,packge,name,icon,apk,content,version}]}}, the texts
 * URL-encoded GB2312; icon is /app/icon/id.png, apk /app/apk/name.apk (last part of the package)</li>
 * <li>/app/apk/name.apk : the apk's size in bytes of stubs/data/photo.png, sent 1 KB each 20 ms</li>
 * <li>/app/ad.asp?id= : 1 when the app's promotion shows, else 0</li>
 * <li>/app/update.asp?id= : counts one download of the app and answers the new count (kept in
 * memory, read by {@link #downloads})</li>
 * <li>/app/checkversion.asp?id= : {@code {"version":"..","desc":"..","url":".."}}, desc and the apk's
 * url URL-encoded GB2312</li>
 * </ul>
 * Failures answer {@code <error code="n">message</error>}, and so does every path while
 * {@link #failing} is on. Other paths are added in {@link #answer}.
 */
public final class StubServer {

	static final Path DATA = Paths.get("stubs", "data");

	static final Charset GB2312 = Charset.forName("GB2312");

	private static final String KEY = "stub.server";

	private static final String FAILING = "stub.server.failing";

	private static List<Recipe> recipes;

	private static byte[] picture;

	/** items.txt lines: num_iid, title, nick, price */
	private static List<String[]> items;

	/** apps.txt lines: id, packge, name, version, ad, apk KB, content, desc */
	private static List<String[]> apps;

	private static final Map<String, Integer> downloads = new ConcurrentHashMap<>();

	private StubServer() {
	}

	/**
	 * Starts the server unless it is already running. The running server is kept in the system
	 * properties, so that copies of this class in other Robolectric sandboxes of the JVM share it.
	 */
	public static synchronized void start() throws IOException {
		if (System.getProperties().get(KEY) != null) {
			return;
		}
		if (recipes == null) {
			recipes = Recipe.load(DATA.resolve("cookies.txt"));
			picture = Files.readAllBytes(DATA.resolve("photo.png"));
			items = lines("items.txt", 4);
			apps = lines("apps.txt", 8);
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("img.example"), 80), 0);
		s.createContext("/", StubServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		System.getProperties().put(KEY, s);
	}

	/** While on, every request is answered with a server error; shared like the running server. */
	public static void failing(boolean on) {
		if (on) {
			System.getProperties().put(FAILING, Boolean.TRUE);
		} else {
			System.getProperties().remove(FAILING);
		}
	}

	/** Stops the server if it is running; start() may be called again afterwards. */
	public static synchronized void stop() {
		HttpServer s = (HttpServer) System.getProperties().remove(KEY);
		if (s != null) {
			s.stop(0);
			((ExecutorService) s.getExecutor()).shutdownNow();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			// The raw target, so that "//cms/..." is not read as an authority
			String uri = ex.getRequestURI().toString();
			int q = uri.indexOf('?');
			String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/{2,}", "/");
			a = System.getProperties().containsKey(FAILING) ? error(500, "服务器错误")
					: answer(path, query(q < 0 ? "" : uri.substring(q + 1),
							path.equals("/router/rest") ? StandardCharsets.UTF_8 : GB2312));
		} catch (IllegalArgumentException e) {
			a = error(400, "请求参数有误");
		} catch (NoSuchElementException e) {
			a = error(404, "该应用不存在");
		} catch (RuntimeException e) {
			e.printStackTrace();
			a = error(500, "服务器错误");
		}
		ex.getResponseHeaders().set("Content-Type", a.type);
		ex.sendResponseHeaders(a.status, a.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			for (int i = 0; i < a.body.length; i += a.pace ? 1024 : a.body.length) {
				os.write(a.body, i, Math.min(a.pace ? 1024 : a.body.length, a.body.length - i));
				os.flush();
				if (a.pace) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	/** Dispatches one request by its path. */
	static Answer answer(String path, Map<String, String> q) {
		switch (path) {
		case "/cms/ttms/list.asp":
			return page(inType(num(q, "type")), num(q, "page"), num(q, "rows"));
		case "/cms/ttms/search.asp":
			return page(search(q.get("key"), num(q, "type")), num(q, "page"), num(q, "rows"));
		case "/cms/ttms/detail.asp":
			return detail(q.get("id"), q.get("key"), num(q, "type"));
		case "/router/rest":
			return gateway(q);
		case "/app/list.asp":
			return appList();
		case "/app/ad.asp":
			return text(app(q.get("id"))[4]);
		case "/app/update.asp":
			return text(String.valueOf(downloads.merge(app(q.get("id"))[0], 1, Integer::sum)));
		case "/app/checkversion.asp":
			String[] a = app(q.get("id"));
			return text("{\"version\":" + js(a[3]) + ",\"desc\":" + js(gb(a[7])) + ",\"url\":"
					+ js(gb("http://www.apps.example" + apk(a))) + "}");
		default:
			break;
		}
		for (String[] a : apps) {
			if (path.equals(apk(a))) {
				byte[] body = new byte[Integer.parseInt(a[5]) * 1024];
				for (int i = 0; i < body.length; i++) {
					body[i] = picture[i % picture.length];
				}
				return new Answer(200, "application/vnd.android.package-archive", body, true);
			}
		}
		if (path.endsWith(".png") || path.endsWith(".jpg")) {
			return new Answer(200, "image/png", picture);
		}
		return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
	}

	static List<Recipe> inType(int type) {
		List<Recipe> list = new ArrayList<>();
		for (Recipe r : recipes) {
			if (r.type == type) {
				list.add(r);
			}
		}
		return list;
	}

	static List<Recipe> search(String key, int type) {
		List<Recipe> list = new ArrayList<>();
		for (Recipe r : inType(type)) {
			if (r.title.contains(key == null ? "" : key.trim())) {
				list.add(r);
			}
		}
		return list;
	}

	static Answer page(List<Recipe> all, int page, int rows) {
		if (rows <= 0) {
			throw new IllegalArgumentException("rows");
		}
		StringBuilder sb = new StringBuilder("<list><pagecount>");
		sb.append((all.size() + rows - 1) / rows).append("</pagecount>");
		for (int i = Math.max(0, (page - 1) * rows); page > 0 && i < Math.min(all.size(), page * rows); i++) {
			sb.append("<cookie>");
			all.get(i).summary(sb);
			sb.append("</cookie>");
		}
		return xml(sb.append("</list>").toString());
	}

	static Answer detail(String id, String key, int type) {
		Recipe recipe = null;
		for (Recipe r : recipes) {
			if (String.valueOf(r.id).equals(id)) {
				recipe = r;
			}
		}
		if (recipe == null) {
			return error(404, "该菜谱不存在");
		}
		List<Recipe> scope = key == null || key.trim().isEmpty() ? inType(type) : search(key, type);
		int i = scope.indexOf(recipe);
		StringBuilder sb = new StringBuilder("<detail><prev>");
		sb.append(i > 0 ? String.valueOf(scope.get(i - 1).id) : "").append("</prev><next>");
		sb.append(i >= 0 && i + 1 < scope.size() ? String.valueOf(scope.get(i + 1).id) : "").append("</next><cookie>");
		recipe.document(sb);
		return xml(sb.append("</cookie></detail>").toString());
	}

	/** The shop gateway's item search */
	static Answer gateway(Map<String, String> q) {
		if (!"taobao.taobaoke.items.get".equals(q.get("method"))) {
			return json("{\"error_response\":{\"code\":22,\"msg\":\"Invalid method\"}}");
		}
		int page, size;
		try {
			page = num(q, "page_no");
			size = num(q, "page_size");
		} catch (IllegalArgumentException e) {
			page = size = 0;
		}
		if (page < 1 || size < 1) {
			return json("{\"error_response\":{\"code\":41,\"msg\":\"Invalid arguments:page_no,page_size\"}}");
		}
		String key = q.getOrDefault("keyword", "").trim();
		List<String[]> found = new ArrayList<>();
		for (String[] i : items) {
			if (i[1].contains(key)) {
				found.add(i);
			}
		}
		StringBuilder sb = new StringBuilder("{\"taobaoke_items_get_response\":{\"total_results\":");
		sb.append(found.size());
		String sep = ",\"taobaoke_items\":{\"taobaoke_item\":[";
		for (int n = (page - 1) * size; n < Math.min(found.size(), page * size); n++) {
			String[] i = found.get(n);
			sb.append(sep).append("{\"num_iid\":").append(i[0]).append(",\"title\":").append(js(i[1]))
					.append(",\"nick\":").append(js(i[2])).append(",\"price\":").append(js(i[3]))
					.append(",\"pic_url\":").append(js("http://img.example/tbk/" + i[0] + ".png"))
					.append(",\"click_url\":").append(js("http://s.click.example/t?e=" + i[0]))
					.append(",\"shop_click_url\":")
					.append(js("http://shop.click.example/t?nick=" + URLEncoder.encode(i[2], StandardCharsets.UTF_8)))
					.append('}');
			sep = ",";
		}
		return json(sb.append(sep.equals(",") ? "]}}}" : "}}").toString());
	}

	static Answer appList() {
		StringBuilder sb = new StringBuilder("{\"list\":[");
		for (String[] a : apps) {
			sb.append(a == apps.get(0) ? "{" : ",{").append("\"id\":").append(a[0]);
			String[][] fields = { { "packge", a[1] }, { "name", a[2] }, { "icon", "/app/icon/" + a[0] + ".png" },
					{ "apk", apk(a) }, { "content", a[6] }, { "version", a[3] } };
			for (String[] f : fields) {
				sb.append(",\"").append(f[0]).append("\":").append(js(gb(f[1])));
			}
			sb.append('}');
		}
		return text(sb.append("]}").toString());
	}

	/** The app of the id, or a not-found failure */
	static String[] app(String id) {
		for (String[] a : apps) {
			if (a[0].equals(id)) {
				return a;
			}
		}
		throw new NoSuchElementException(id);
	}

	static String apk(String[] app) {
		return "/app/apk/" + app[1].substring(app[1].lastIndexOf('.') + 1) + ".apk";
	}

	/** How many downloads update.asp has counted for the app */
	public static int downloads(String id) {
		return downloads.getOrDefault(id, 0);
	}

	static String gb(String s) {
		return URLEncoder.encode(s, GB2312);
	}

	static String js(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	static Answer json(String body) {
		return new Answer(200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static Answer text(String body) {
		return new Answer(200, "text/plain; charset=GB2312", body.getBytes(GB2312));
	}

	/** The lines of a data file, each split at "|" into the given number of fields */
	static List<String[]> lines(String name, int fields) throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				String[] f = line.split("\\|");
				if (f.length != fields) {
					throw new IOException("bad line in " + name + ": " + line);
				}
				list.add(f);
			}
		}
		return list;
	}

	static Answer xml(String body) {
		return new Answer(200, "text/xml; charset=GB2312",
				("<?xml version=\"1.0\" encoding=\"GB2312\"?>" + body).getBytes(GB2312));
	}

	static Answer error(int code, String message) {
		return xml("<error code=\"" + code + "\">" + esc(message) + "</error>");
	}

	static Map<String, String> query(String raw, Charset charset) {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return map;
	}

	/** A number parameter; missing or malformed is a bad request. */
	static int num(Map<String, String> q, String name) {
		String v = q.get(name);
		if (v == null) {
			throw new IllegalArgumentException(name);
		}
		return Integer.parseInt(v.trim());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static final class Answer {
		final int status;
		final String type;
		final byte[] body;
		/** Sent slowly, 1 KB each 20 ms */
		final boolean pace;

		Answer(int status, String type, byte[] body) {
			this(status, type, body, false);
		}

		Answer(int status, String type, byte[] body, boolean pace) {
			this.status = status;
			this.type = type;
			this.body = body;
			this.pace = pace;
		}
	}

	/** One recipe of stubs/data/cookies.txt (its head comment gives the format). */
	static final class Recipe {
		static final String[] HEAD = { "id", "type", "title", "hits", "kw", "zf", "nd", "rs", "sj", "zbsj",
				"level", "replynums", "pubtime" };

		/** Data section names and the elements the recipe document gives them */
		static final String[][] LINES = { { "jq", "prjq" }, { "gx", "yygx" }, { "ts", "cpts" }, { "cs", "yscs" } };

		int id;
		int type;
		String title;
		final Map<String, String> head = new LinkedHashMap<>();
		final Map<String, List<String>> sections = new HashMap<>();

		static List<Recipe> load(Path file) throws IOException {
			List<Recipe> list = new ArrayList<>();
			Recipe r = null;
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				if (line.startsWith("#")) {
					continue;
				}
				if (line.trim().isEmpty()) {
					r = null;
					continue;
				}
				String[] f = line.split("\\|");
				for (String s : f) {
					if (s.trim().isEmpty()) {
						throw new IOException("empty field: " + line);
					}
				}
				if (r == null) {
					if (f.length != HEAD.length) {
						throw new IOException("bad recipe head: " + line);
					}
					r = new Recipe();
					for (int i = 0; i < f.length; i++) {
						r.head.put(HEAD[i], f[i]);
					}
					r.id = Integer.parseInt(f[0]);
					r.type = Integer.parseInt(f[1]);
					r.title = f[2];
					list.add(r);
				} else {
					List<String> entries = new ArrayList<>();
					for (int i = 1; i < f.length; i++) {
						entries.add(f[i]);
					}
					r.sections.put(f[0], entries);
				}
			}
			return list;
		}

		String photo() {
			return "cms/ttms/upload/" + id + ".jpg";
		}

		/** The fields a list row carries */
		void summary(StringBuilder sb) {
			for (String name : new String[] { "id", "title", "hits", "kw", "zf", "nd", "rs", "sj", "zbsj", "level",
					"pubtime" }) {
				el(sb, name, head.get(name));
			}
			el(sb, "photo", photo());
		}

		/** The recipe's own document, without white space between elements */
		void document(StringBuilder sb) {
			summary(sb);
			el(sb, "replynums", head.get("replynums"));
			for (String name : new String[] { "zl", "fl", "tl" }) {
				List<String> items = sections.get(name);
				if (items == null) {
					continue;
				}
				sb.append('<').append(name).append('>');
				for (int i = 0; i < items.size(); i++) {
					String item = items.get(i);
					int sp = item.lastIndexOf(' ');
					sb.append("<item>");
					el(sb, "name", sp < 0 ? item : item.substring(0, sp));
					el(sb, "value", sp < 0 ? "" : item.substring(sp + 1));
					el(sb, "img", id + "_" + name + (i + 1) + ".png");
					sb.append("</item>");
				}
				sb.append("</").append(name).append('>');
			}
			sb.append("<content><zzff>");
			lines(sb, "ff");
			for (String[] s : LINES) {
				if (sections.containsKey(s[0])) {
					sb.append('<').append(s[1]).append('>');
					lines(sb, s[0]);
					sb.append("</").append(s[1]).append('>');
				}
			}
			sb.append("</zzff></content>");
		}

		/** Text lines, and "@" as a picture named after the recipe, section and place */
		private void lines(StringBuilder sb, String name) {
			List<String> lines = sections.get(name);
			for (int i = 0; lines != null && i < lines.size(); i++) {
				if (lines.get(i).equals("@")) {
					sb.append("<line c=\"img\">cms/ttms/step/").append(id).append('_').append(name).append(i + 1)
							.append(".jpg</line>");
				} else {
					sb.append("<line c=\"str\">").append(esc(lines.get(i))).append("</line>");
				}
			}
		}

		private static void el(StringBuilder sb, String name, String value) {
			sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
		}
	}
}
