/*
 * Runs a loopback HTTP server on a cached pool of daemon threads; every handler is wrapped so an
 * exception is printed and answered with a 500, and the exchange is closed either way. An app call
 * is decoded from its query, dispatched through the function table the constructor fills once, and
 * the lambda's map or list is serialized with Gson. Those lambdas read and change shared state:
 * the users, the SMS and submission records, and the seeded products' bgkcs and coupons' yhjsl
 * counters. The app, gateway and page handlers synchronize on the server, so that state is touched
 * by one call at a time.
 */
package com.veltanix.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend ({websiteUrl}/app/app.aspx?function=NAME&...) and its SMS
 * gateway (/msg/HttpBatchSendSM), which can't be had here. A small HTTP server on 127.0.0.1 with
 * its state in memory, seeded from standin/seed.json on the class path (products, ads, categories,
 * articles, coupons, lucky-draw rows, version, sign-in rewards). It serves the files under
 * standin/files (/files/NAME) and small HTML pages for products, ads and articles (/page/...);
 * every URL it hands out points back at itself. Replies are UTF-8 JSON whose keys are the app's
 * DTO field names; object replies are wrapped in "[...]" as the app's request tasks expect.
 */
public class StandInServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter DEADLINE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter SMS_STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		return t;
	});
	private final Seed seed;
	private final Map<String, Function<Req, Object>> functions = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final List<Map<String, String>> submissions = new ArrayList<>();
	private int nextUid = 1001;
	private int nextMsgId = 1;

	// ---- seed data, as in standin/seed.json ----
	static class Seed {
		Version version;
		int[] signInRewards;
		List<Ad> ads;
		List<Category> categories;
		List<Product> products;
		List<Article> articles;
		List<Coupon> coupons;
		List<Draw> draws;
	}

	static class Version {
		String vid, apk;
	}

	static class Ad {
		int id, types;
		String FMediaName, fbt, img;
	}

	static class Category {
		int gglbid;
		String gglb, icon;
	}

	static class Product {
		int spid, zcs, bgkcs, ggjz, gglb;
		int ggqxHours = 720;
		String FMediaName, fbt, img, video = "clip.mp4", shrq, spjj;
		List<Integer> lists = new ArrayList<>();
		boolean xsqk;
		transient LocalDateTime deadline;
	}

	static class Article {
		int id, lb;
		String title, fbt, img, addtime, video;
	}

	static class Coupon {
		int id, spid, yhjsl;
		String yhjmc, yhjje, mjje, qssj, gqsj;
	}

	static class Draw {
		int id, dicid, sxrc, spjz;
		String title, img;
	}

	static class User {
		final String uid, uname;
		String pwd, xm = "", xb = "", szd = "", sfz = "", sh = "0", yqm = "";
		int jf, xj, streak;
		LocalDate lastSign;
		final List<Integer> views = new ArrayList<>();
		final Set<Integer> collected = new LinkedHashSet<>(), reserved = new LinkedHashSet<>();
		final Map<Integer, Boolean> coupons = new LinkedHashMap<>(); // yhjid -> used
		final List<Map<String, Object>> withdrawals = new ArrayList<>(), cash = new ArrayList<>(), coins = new ArrayList<>();

		User(String uid, String uname, String pwd) {
			this.uid = uid;
			this.uname = uname;
			this.pwd = pwd;
		}
	}

	/** One call: its decoded query parameters and the address the caller used to reach us. */
	record Req(Map<String, String> q, String base) {
		String p(String key) {
			return q.getOrDefault(key, "").trim();
		}

		int n(String key, int otherwise) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		String file(String name) {
			return base + "/files/" + name;
		}
	}

	// ---- start / stop / what tests read ----

	/** Starts on 127.0.0.1:port (0 = any free port), state freshly seeded. */
	public static StandInServer start(int port) {
		try {
			StandInServer s = new StandInServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The latest message the gateway was asked to send to that phone, or null. */
	public synchronized String lastSms(String mobile) {
		return sms.get(mobile);
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		String b = "http://127.0.0.1:" + s.port();
		Seed d = s.seed;
		System.out.println("Stand-in backend and SMS gateway on " + b);
		System.out.println("  app:   " + b + "/app/app.aspx?function=NAME&...  NAME one of " + s.functions.keySet());
		System.out.println("  sms:   " + b + "/msg/HttpBatchSendSM?mobile=..&msg=..  (messages are printed below)");
		System.out.println("  files: " + b + "/files/NAME, pages: " + b + "/page/{sp|ad|article}/ID");
		System.out.println("  seed:  " + d.products.size() + " products, " + d.ads.size() + " ads, " + d.categories.size()
				+ " categories, " + d.articles.size() + " articles, " + d.coupons.size() + " coupons, " + d.draws.size()
				+ " lucky-draw rows, version " + d.version.vid);
		System.out.println("  e.g.   " + b + "/app/app.aspx?function=SPlist&types=1&top=7");
	}

	private StandInServer(int port) throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json")) {
			if (in == null)
				throw new IOException("standin/seed.json is not on the class path");
			try (Reader r = new InputStreamReader(in, UTF_8)) {
				seed = GSON.fromJson(r, Seed.class);
			}
		}
		LocalDateTime now = LocalDateTime.now();
		for (Product p : seed.products)
			p.deadline = now.plusHours(p.ggqxHours).withNano(0);
		defineFunctions();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(pool);
		server.createContext("/app/app.aspx", guarded(this::app));
		server.createContext("/msg/HttpBatchSendSM", guarded(this::gateway));
		server.createContext("/files/", guarded(this::file));
		server.createContext("/page/", guarded(this::page));
	}

	// ---- the app's functions ----

	private void defineFunctions() {
		functions.put("GetVersion", r -> reply("1", "vid", seed.version.vid, "url", r.file(seed.version.apk)));
		functions.put("Register", this::register);
		functions.put("Login", this::login);
		functions.put("ZHMM", r -> {
			User u = byPhone(r.p("username"));
			if (u == null || r.p("pwd").isEmpty())
				return reply("0");
			u.pwd = r.p("pwd");
			return reply("1");
		});
		functions.put("GetJFXJ", r -> {
			User u = user(r.p("uid"));
			return u == null ? reply("0") : reply("1", "xm", u.xm, "szd", u.szd, "sfz", u.sfz, "xb", u.xb,
					"uname", u.uname, "uid", u.uid, "JF", u.jf, "XJ", u.xj);
		});
		functions.put("XGZZ", r -> {
			User u = user(r.p("uid"));
			if (u == null)
				return reply("0");
			u.xb = or(r.p("xb"), u.xb);
			u.xm = or(r.p("xm"), u.xm);
			u.szd = or(r.p("szd"), u.szd);
			u.sfz = or(r.p("sfz"), u.sfz);
			u.yqm = or(r.p("yqm"), u.yqm);
			return reply("1");
		});
		functions.put("QianDao", r -> {
			User u = user(r.p("uid"));
			if (u == null)
				return reply("0");
			boolean today = LocalDate.now().equals(u.lastSign);
			int ts = today ? u.streak : nextStreak(u);
			return reply("1", "ts", ts, "jb", reward(ts), "isqd", today ? "1" : "0");
		});
		functions.put("UpdateQianDao", r -> {
			User u = user(r.p("uid"));
			if (u == null || LocalDate.now().equals(u.lastSign))
				return reply("0");
			u.streak = nextStreak(u);
			u.lastSign = LocalDate.now();
			int jb = reward(u.streak);
			u.jf += jb;
			u.coins.add(0, row("lx", "签到奖励", "addtime", now(), "jb", jb));
			return reply("1", "ts", u.streak, "jb", jb, "isqd", "1");
		});
		functions.put("GGlist", r -> {
			List<Object> ads = seed.ads.stream().filter(a -> a.types == r.n("types", -1))
					.map(a -> row("spid", a.id, "FMediaName", a.FMediaName, "fbt", a.fbt, "FMediaImgPath", r.file(a.img),
							"url", r.base + "/page/ad/" + a.id))
					.collect(Collectors.toList());
			return ads.isEmpty() ? reply("0") : reply("1", "date", ads);
		});
		functions.put("XSQKlist", r -> {
			LocalDateTime now = LocalDateTime.now();
			List<Object> rows = seed.products.stream().filter(p -> p.xsqk && p.deadline.isAfter(now))
					.sorted(Comparator.comparing((Product p) -> p.deadline))
					.map(p -> row("spid", p.spid, "FMediaName", p.FMediaName, "bgkcs", p.bgkcs, "fbt", p.fbt,
							"FMediaImgPath", r.file(p.img), "ggqx", p.deadline.format(DEADLINE), "ggjz", p.ggjz))
					.collect(Collectors.toList());
			return rows.isEmpty() ? reply("0") : reply("1", "date", rows);
		});
		functions.put("SPlist", r -> reply("1", "date", items(r, p -> p.lists.contains(r.n("types", -1)), r.n("top", Integer.MAX_VALUE))));
		functions.put("ALLSPlist", r -> {
			int types = r.n("types", -1), gglb = r.n("gglbid", -1);
			return reply("1", "date", items(r, p -> (types == 0 || p.lists.contains(types)) && (gglb == 0 || p.gglb == gglb),
					Integer.MAX_VALUE));
		});
		// read by ListRequestTask: a bare array of DaoHangDto
		functions.put("SPlist_GGLB", r -> seed.categories.stream()
				.map(c -> row("gglb", c.gglb, "gglburl", r.file(c.icon), "Types", "1",
						"date", items(r, p -> p.gglb == c.gglbid, Integer.MAX_VALUE)))
				.collect(Collectors.toList()));
		functions.put("JDTJlist", r -> {
			List<Object> rows = seed.articles.stream().filter(a -> a.lb == r.n("lb", -1))
					.map(a -> row("id", a.id, "title", a.title, "fbt", a.fbt, "dhtp", r.file(a.img), "addtime", a.addtime,
							"url", a.video != null ? r.file(a.video) : r.base + "/page/article/" + a.id))
					.collect(Collectors.toList());
			return rows.isEmpty() ? reply("0") : reply("1", "date", rows);
		});
		functions.put("ViewSP", r -> {
			Product p = product(r.p("spid"));
			if (p == null)
				return reply("0");
			Map<String, Object> m = reply("1");
			m.putAll(homeItem(r, p));
			m.putAll(row("FMediaPlayPath", r.file(p.video), "ggqx", p.deadline.format(DEADLINE), "spjj", p.spjj,
					"gglb", category(p.gglb), "shrq", p.shrq));
			return m;
		});
		functions.put("GGJZ", r -> {
			Product p = product(r.p("spid"));
			return reply(p != null && p.zcs > p.bgkcs ? "0" : "1");
		});
		functions.put("SCJZ", r -> {
			User u = user(r.p("uid"));
			return reply(u != null && u.collected.contains(r.n("spid", -1)) ? "1" : "0");
		});
		functions.put("UpdateSC", r -> {
			User u = user(r.p("uid"));
			Product p = product(r.p("spid"));
			if (u == null || p == null || !(r.p("sczt").equals("0") || r.p("sczt").equals("1")))
				return reply("0");
			if (r.p("sczt").equals("0"))
				u.collected.add(p.spid);
			else
				u.collected.remove(p.spid);
			return reply("1");
		});
		functions.put("SCList", r -> productRows(r, u -> u.collected));
		functions.put("YYGM", r -> {
			User u = user(r.p("uid"));
			Product p = product(r.p("spid"));
			if (u == null || p == null)
				return reply("0");
			u.reserved.add(p.spid);
			return reply("1");
		});
		functions.put("UpdateLL", r -> {
			User u = user(r.p("uid"));
			Product p = product(r.p("spid"));
			if (u == null || p == null)
				return reply("0");
			boolean first = !u.views.contains(p.spid);
			u.views.remove(Integer.valueOf(p.spid));
			u.views.add(0, p.spid);
			if (p.zcs > p.bgkcs) {
				p.bgkcs++;
				if (first) {
					u.xj += p.ggjz;
					u.cash.add(0, row("lx", "观看广告：" + p.FMediaName, "addtime", now(), "jj", p.ggjz));
				}
			}
			return reply("1");
		});
		functions.put("LLList", r -> productRows(r, u -> u.views));
		functions.put("GetYHJ", r -> {
			List<Object> rows = seed.coupons.stream().filter(c -> c.spid == r.n("id", -1)).map(this::couponRow)
					.collect(Collectors.toList());
			return rows.isEmpty() ? reply("0") : reply("1", "date", rows);
		});
		functions.put("UpdateMyYHJ", r -> {
			User u = user(r.p("uid"));
			Coupon c = coupon(r.n("yhjid", -1));
			if (u == null || c == null || c.spid != r.n("spid", c.spid) || u.coupons.containsKey(c.id) || c.yhjsl <= 0)
				return reply("0");
			c.yhjsl--;
			u.coupons.put(c.id, false);
			return reply("1");
		});
		functions.put("GetMyYhjZt", r -> {
			User u = user(r.p("uid"));
			return reply(u != null && u.coupons.containsKey(r.n("yhjid", -1)) ? "1" : "0");
		});
		functions.put("GetMyYHJ", r -> {
			User u = user(r.p("id"));
			List<Object> rows = new ArrayList<>();
			if (u != null)
				u.coupons.forEach((id, used) -> {
					Map<String, Object> m = couponRow(coupon(id));
					m.put("sfsy", used ? "1" : "0");
					rows.add(m);
				});
			return rows.isEmpty() ? reply("0") : reply("1", "date", rows);
		});
		functions.put("UpdateSyYhj", r -> {
			User u = user(r.p("uid"));
			int id = r.n("yhjid", -1);
			if (u == null || !Boolean.FALSE.equals(u.coupons.get(id)))
				return reply("0");
			u.coupons.put(id, true);
			return reply("1");
		});
		functions.put("TXSQ", r -> {
			User u = user(r.p("uid"));
			int cost;
			try {
				cost = (int) Math.round((Double.parseDouble(r.p("sqje")) + 2) * 100);
			} catch (NumberFormatException e) {
				return reply("0");
			}
			if (u == null || u.xj < cost)
				return reply("0");
			u.xj -= cost;
			u.withdrawals.add(0, row("sqzh", r.p("sqzh"), "zhm", r.p("zhm"), "sqje", r.p("sqje"),
					"sqrq", LocalDate.now(), "shzt", "0", "uid", u.uid));
			u.cash.add(0, row("lx", "提现", "addtime", now(), "jj", -cost));
			return reply("1");
		});
		functions.put("TXList", r -> rows(user(r.p("uid")), u -> u.withdrawals));
		functions.put("JJList", r -> rows(user(r.p("uid")), u -> u.cash));
		functions.put("JBList", r -> rows(user(r.p("uid")), u -> u.coins));
		functions.put("YJFK", r -> store(r, "YJFK", "fknr", "lxdh"));
		functions.put("WYJM", r -> store(r, "WYJM", "uid", "lxr", "lxdh", "gsmc", "gsdz", "dlqy"));
		functions.put("WYTF", r -> store(r, "WYTF", "uid", "lxr", "lxdh", "ggnr", "yjtfrq"));
		functions.put("ZCList", r -> reply("1", "date", seed.draws.stream()
				.map(d -> row("id", d.id, "dicid", d.dicid, "title", d.title, "sxrc", d.sxrc, "spjz", d.spjz, "dhtp", r.file(d.img)))
				.collect(Collectors.toList())));
	}

	private Object register(Req r) {
		if (r.p("username").isEmpty() || r.p("pwd").isEmpty())
			return reply("0");
		if (byPhone(r.p("username")) != null)
			return reply("-1");
		newUser(r.p("username"), r.p("pwd"));
		return reply("1");
	}

	/** An empty pwd is the SMS login that the app has verified: it logs in, creating the user if new. */
	private Object login(Req r) {
		String phone = r.p("uname"), pwd = r.p("pwd");
		User u = byPhone(phone);
		if (phone.isEmpty() || (!pwd.isEmpty() && (u == null || !pwd.equals(u.pwd))))
			return reply("0");
		if (u == null)
			u = newUser(phone, "");
		return reply("1", "uname", u.uname, "uid", u.uid, "JF", u.jf, "XJ", u.xj, "xm", u.xm, "SH", u.sh, "YQM", u.yqm);
	}

	private int nextStreak(User u) {
		boolean yesterday = LocalDate.now().minusDays(1).equals(u.lastSign);
		return yesterday && u.streak < seed.signInRewards.length ? u.streak + 1 : 1;
	}

	private int reward(int day) {
		return seed.signInRewards[day - 1];
	}

	private List<Object> items(Req r, Predicate<Product> which, int top) {
		return seed.products.stream().filter(which).limit(Math.max(top, 0)).map(p -> homeItem(r, p))
				.collect(Collectors.toList());
	}

	private Map<String, Object> homeItem(Req r, Product p) {
		return row("spid", p.spid, "FMediaName", p.FMediaName, "bgkcs", p.bgkcs, "fbt", p.fbt, "FMediaImgPath", r.file(p.img),
				"zcs", p.zcs, "ggjz", p.ggjz, "url", r.base + "/page/sp/" + p.spid);
	}

	/** The user's viewed or collected products as HomeDataDto rows; none, or an unknown user, "0". */
	private Object productRows(Req r, Function<User, Collection<Integer>> which) {
		User u = user(r.p("uid"));
		List<Object> rows = u == null ? List.of()
				: which.apply(u).stream().map(id -> homeItem(r, product("" + id))).collect(Collectors.toList());
		return rows.isEmpty() ? reply("0") : reply("1", "date", rows);
	}

	private Map<String, Object> couponRow(Coupon c) {
		return row("id", c.id, "yhjmc", c.yhjmc, "yhjje", c.yhjje, "mjje", c.mjje, "yhjsl", c.yhjsl, "qssj", c.qssj,
				"gqsj", c.gqsj, "spid", c.spid);
	}

	private Object rows(User u, Function<User, List<Map<String, Object>>> which) {
		return u == null ? reply("0") : reply("1", "date", which.apply(u));
	}

	private Object store(Req r, String function, String... required) {
		for (String key : required)
			if (r.p(key).isEmpty())
				return reply("0");
		submissions.add(r.q);
		System.out.println("[stand-in] " + function + " stored: " + r.q);
		return reply("1");
	}

	// ---- state look-ups ----

	private User newUser(String phone, String pwd) {
		User u = new User(String.valueOf(nextUid++), phone, pwd);
		users.put(u.uid, u);
		return u;
	}

	private User user(String uid) {
		return users.get(uid);
	}

	private User byPhone(String phone) {
		return users.values().stream().filter(u -> u.uname.equals(phone)).findFirst().orElse(null);
	}

	private Product product(String spid) {
		return seed.products.stream().filter(p -> String.valueOf(p.spid).equals(spid)).findFirst().orElse(null);
	}

	private Coupon coupon(int id) {
		return seed.coupons.stream().filter(c -> c.id == id).findFirst().orElse(null);
	}

	private String category(int gglbid) {
		return seed.categories.stream().filter(c -> c.gglbid == gglbid).map(c -> c.gglb).findFirst().orElse("");
	}

	// ---- HTTP ----

	private synchronized void app(HttpExchange ex) throws IOException {
		Req r = new Req(query(ex), base(ex));
		Function<Req, Object> f = functions.get(r.p("function"));
		Object out = f == null ? reply("0") : f.apply(r);
		String json = GSON.toJson(out);
		// DtoRequestTask and ObjectRequestTask strip one "[" and one "]"; ListRequestTask reads an array
		send(ex, f == null ? 404 : 200, "application/json; charset=utf-8", (out instanceof List ? json : "[" + json + "]").getBytes(UTF_8));
	}

	private synchronized void gateway(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String mobiles = q.getOrDefault("mobile", "").trim(), msg = q.getOrDefault("msg", "");
		String status = LocalDateTime.now().format(SMS_STAMP);
		if (mobiles.isEmpty() || msg.isEmpty()) {
			status += ",101";
		} else {
			for (String m : mobiles.split(",")) {
				sms.put(m.trim(), msg);
				System.out.println("[stand-in] SMS to " + m.trim() + ": " + msg);
			}
			status += ",0\n" + nextMsgId++;
		}
		send(ex, 200, "text/plain; charset=utf-8", status.getBytes(UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		InputStream in = name.matches("[A-Za-z0-9_-]+\\.[a-z0-9]+") ? StandInServer.class.getResourceAsStream("/standin/files/" + name) : null;
		if (in == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes(UTF_8));
			return;
		}
		byte[] body;
		try (in) {
			body = in.readAllBytes();
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, body);
	}

	/** /page/sp/ID, /page/ad/ID, /page/article/ID: a small HTML page for what the app opens in its WebView. */
	private synchronized void page(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		Req r = new Req(Map.of(), base(ex));
		String kind = parts.length == 4 ? parts[2] : "", id = parts.length == 4 ? parts[3] : "";
		String title = null, sub = "", img = "", body = "";
		if (kind.equals("sp") && product(id) != null) {
			Product p = product(id);
			title = p.FMediaName;
			sub = p.fbt + " · 剩余" + (p.zcs - p.bgkcs) + "次 · " + p.ggjz + "虾";
			img = p.img;
			body = p.spjj;
		} else if (kind.equals("ad")) {
			for (Ad a : seed.ads)
				if (String.valueOf(a.id).equals(id)) {
					title = a.FMediaName;
					sub = a.fbt;
					img = a.img;
				}
		} else if (kind.equals("article")) {
			for (Article a : seed.articles)
				if (String.valueOf(a.id).equals(id)) {
					title = a.title;
					sub = a.fbt + " " + a.addtime;
					img = a.img;
				}
		}
		if (title == null) {
			send(ex, 404, "text/plain; charset=utf-8", "no such page".getBytes(UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + sub + "</p><img src=\"" + r.file(img) + "\" width=\"128\">" + body + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
	}

	private HttpHandler guarded(HttpHandler h) {
		return ex -> {
			try {
				h.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
			} finally {
				ex.close();
			}
		};
	}

	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
	}

	/** Query parameters, percent-decoded as UTF-8 (the app's HTTP client sends non-ASCII text that way). */
	private static Map<String, String> query(HttpExchange ex) {
		String raw = ex.getRequestURI().getRawQuery();
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	// ---- reply helpers ----

	/** A row of key/value pairs; values become text (as the DTOs hold them) except lists. */
	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1] instanceof List ? kv[i + 1] : String.valueOf(kv[i + 1]));
		return m;
	}

	private static Map<String, Object> reply(String types, Object... kv) {
		Map<String, Object> m = row("Types", types);
		m.putAll(row(kv));
		return m;
	}

	private static String or(String value, String otherwise) {
		return value.isEmpty() ? otherwise : value;
	}

	private static String now() {
		return LocalDateTime.now().format(STAMP);
	}
}
