/*
 * Stand-in for the app's own booking backend (a server that cannot be had here); see the class comment.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's own booking backend (the "clzd/user/" API and the version-check host), which cannot be had
 * here: an in-memory server on 127.0.0.1 that speaks the wire contract of shared/backend.md. State is loaded from
 * /backend-seed.json on each start; SMS codes are written to System.out; images are generated PNGs it serves itself;
 * payment channels answer with an unpaid Ping++-like charge. Core, sessions, accounts, city and home live here;
 * shops and technicians in Browse, booking, orders, payments and logs in Orders.
 */
public class BackendServer {

	static final String API = "/clzd/user/";
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final Gson GSON = new Gson();

	// 种子数据的结构；字段名与种子文件一致
	static class City { int Id; String Name, Province; }
	static class District { long Id, CityId; String Name, Code; }
	static class Region { long Id, CityId; String Name, Code; List<District> BusinessDistricts; }
	static class AddOn { long Id; String Name, Description, Img; double Price, VipPrice; }
	static class Shop { long Id; int CityId, RoomCount; String Name, RegionCode, DistrictCode, Address, Position, PhoneNumber, ShopHours, Image; List<String> Banners; List<AddOn> AddServices; }
	static class Tech { long Id, OrderNum; String Name, Sex, HeadImg; int Age, LenOfSevc; double Price, VipPrice; List<Long> ShopIds, SkillIds, SymptomIds; }
	static class Named { long Id; String Name, Desc, Img; }
	static class Ad { int Id, CityId; String Img, LinkUrl, Content; }
	static class Card { String CardNo, Password; int Value; boolean Used; }
	static class User { long Id; String PhoneNumber, Password, Name, Sex, HeadImg; int Age, Score; double Balance; List<Long> LoveShops, LoveTechs; }
	static class Order {
		long Id, ShopId, Arrive, Created, Deadline; String OrderNum, Phone, PayMode = "", PayModeInfo = ""; List<Long> TechIds, AddServiceIds = new ArrayList<>();
		int Status, Minutes, DecreseScore, Day, CreatedMinutesAgo; String At; double Price, VipPrice, PaidBalance; boolean Deleted;
	}
	static class Eval { long TechId, At; String Name, PhoneNumber, HeadImg, Comment; int Star, DaysAgo; }
	static class Log { long Id, At; String Phone, Kind, Channel = "", Description = "", BeginTime = ""; int Number, ServiceTime, PeopleCount, DaysAgo; }
	static class Seed {
		String Version; int DefaultCity; List<City> Cities; List<Region> Regions; List<Shop> Shops; List<Tech> Technicians; List<Named> Skills, Symptoms;
		List<Integer> ServiceTimes, Amounts; List<Ad> Ads; Map<String, String> Dict; List<Card> Cards; List<User> Users; List<Order> Orders;
		List<Eval> Evaluations; List<Log> Logs; List<String> Feedback = new ArrayList<>();
	}

	static class Session { int cityId; String phone, pendingPhone, pendingType, pendingCode, verifiedPhone, verifiedType; long pendingUntil; }

	static class Req {
		String path; Session s; User u; final Map<String, String> p = new HashMap<>(); final Map<String, byte[]> files = new HashMap<>();
		String get(String k) { String v = p.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
	}

	private HttpServer http;
	private ExecutorService pool;
	String host;
	Seed seed;
	long clockOffset;
	private String latestVersion;
	long nextId = 1;
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	final SecureRandom random = new SecureRandom();

	public static BackendServer start() {
		System.setProperty("java.awt.headless", "true");
		BackendServer b = new BackendServer();
		try {
			b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		b.host = "http://127.0.0.1:" + b.http.getAddress().getPort();
		b.load();
		b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
		b.http.setExecutor(b.pool);
		b.http.createContext("/", b::handle);
		b.http.start();
		return b;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Back to a fresh copy of the seed on the same address: no sessions, codes or uploads, the clock at now. */
	public synchronized void reset() {
		sessions.clear();
		smsCodes.clear();
		files.clear();
		clockOffset = 0;
		nextId = 1;
		load();
	}

	public String baseUrl() { return host + API; }

	public String checknewUrl() { return host + "/version/checknew"; }

	public synchronized String smsCode(String phone) { return smsCodes.get(phone); }

	public synchronized void setLatestVersion(String v) { latestVersion = v; }

	public synchronized void advanceClock(long millis) { clockOffset += millis; }

	/** The stored user (password in clear, HeadImg absolute), or null. */
	public synchronized JsonObject user(String phone) {
		User u = findUser(phone);
		if (u == null) return null;
		JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
		o.addProperty("HeadImg", img(u.HeadImg));
		return o;
	}

	/** The order as the app sees it (Status, PayMode, prices...), or null. */
	public synchronized JsonObject order(String orderNum) {
		Orders.refresh(this);
		for (Order o : seed.Orders) if (o.OrderNum.equals(orderNum)) return Orders.orderJson(this, o);
		return null;
	}

	// ---- 数据装载 ----

	private void load() {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
			seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		latestVersion = seed.Version;
		for (Eval e : seed.Evaluations) e.At = now() - e.DaysAgo * 86400000L;
		for (Log l : seed.Logs) { l.Id = nextId++; l.At = now() - l.DaysAgo * 86400000L; }
		for (Order o : seed.Orders) {
			o.OrderNum = String.valueOf(100000 + o.Id);
			o.Arrive = dayStart(o.Day) + minuteOfDay(o.At) * 60000L;
			o.Created = now() - o.CreatedMinutesAgo * 60000L;
			o.Deadline = o.Created + Orders.PAY_MINUTES * 60000L;
			User u = findUser(o.Phone);
			double[] q = Orders.quote(this, o.PayMode, false, shop(o.ShopId), o.Minutes, o.TechIds, o.AddServiceIds, u);
			o.Price = q[0];
			o.VipPrice = q[1];
			if (o.Status != 0) Orders.recordPayment(this, o, u, o.VipPrice - o.DecreseScore / 10.0, o.DecreseScore, o.Created);
			else o.PayModeInfo = Orders.modeInfo(o.PayMode);
		}
		for (Order o : seed.Orders) nextId = Math.max(nextId, o.Id + 1);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				if (raw.startsWith(API)) {
					api(ex, raw, body);
				} else if (raw.equals("/version/checknew")) {
					Map<String, String> q = new HashMap<>();
					form(ex.getRequestURI().getRawQuery(), q);
					String cur = q.getOrDefault("cur_version", "");
					JsonObject o = obj("newversion", compareVersions(cur, latestVersion) < 0, "iosurl", "",
							"androidurl", host + "/download/solnorex-" + latestVersion + ".apk");
					send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8), null);
				} else if (raw.startsWith("/download/")) {
					byte[] apk = new byte[48 * 1024];
					for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + (i >> 8));
					send(ex, 200, "application/vnd.android.package-archive", apk, null);
				} else if (file(raw) != null) {
					send(ex, 200, raw.endsWith(".jpg") || raw.endsWith(".jpeg") ? "image/jpeg" : "image/png", file(raw), null);
				} else {
					send(ex, 404, "application/json; charset=UTF-8", reply("404", "没有该资源", new JsonObject()).toString().getBytes(StandardCharsets.UTF_8), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=UTF-8", reply("500", "服务器错误", new JsonObject()).toString().getBytes(StandardCharsets.UTF_8), null);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String raw, byte[] body) throws IOException {
		Req r = new Req();
		r.path = URLDecoder.decode(raw.substring(API.length()), "UTF-8");
		form(ex.getRequestURI().getRawQuery(), r.p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, r);
		else form(new String(body, StandardCharsets.UTF_8), r.p);
		// Cookie 宽松解析：分号和逗号都可分隔，跳过 $Version/$Path 和 update2 带来的伪 cookie "Path"
		String sid = null;
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : h.split("[;,]")) {
				int eq = c.indexOf('=');
				String name = eq < 0 ? c.trim() : c.substring(0, eq).trim();
				if (name.startsWith("$") || name.equalsIgnoreCase("Path") || eq < 0) continue;
				if (name.equals("SID") && sessions.containsKey(c.substring(eq + 1).trim())) sid = c.substring(eq + 1).trim();
			}
		}
		String setCookie = null;
		if (sid == null) {
			sid = hex(16);
			Session s = new Session();
			s.cityId = seed.DefaultCity;
			sessions.put(sid, s);
			setCookie = "SID=" + sid + "; Path=/";
		}
		r.s = sessions.get(sid);
		r.u = r.s.phone == null ? null : findUser(r.s.phone);
		Orders.refresh(this);
		JsonObject out = accounts(r);
		if (out == null) out = Browse.route(this, r);
		if (out == null) out = Orders.route(this, r);
		if (out == null) out = reply("404", "接口不存在：" + r.path, new JsonObject());
		send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8), setCookie);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, String setCookie) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (setCookie != null) ex.getResponseHeaders().set("Set-Cookie", setCookie);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** multipart/form-data：文本段进参数，文件段进 files，文件名记在 "<name>.filename"。 */
	private static void multipart(byte[] body, String type, Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) return;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
			if (!n.find()) continue;
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (f.find()) {
				r.files.put(n.group(1), bytes);
				r.p.put(n.group(1) + ".filename", f.group(1));
			} else {
				r.p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** 上传的文件，或 /img/ 下按路径生成的纯色 PNG。 */
	private byte[] file(String path) throws IOException {
		byte[] b = files.get(path);
		if (b == null && path.startsWith("/img/") && path.endsWith(".png")) {
			int w = 160, h = 120, rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
			BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int[] px = new int[w * h];
			java.util.Arrays.fill(px, rgb);
			im.setRGB(0, 0, w, h, px, 0, w);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			b = out.toByteArray();
			files.put(path, b);
		}
		return b;
	}

	// ---- 账户、城市、首页、字典 ----

	private JsonObject accounts(Req r) {
		Session s = r.s;
		User u = r.u;
		String head = r.path.contains("/") ? r.path.substring(0, r.path.indexOf('/')) : r.path;
		String tail = r.path.substring(head.length()).replaceFirst("^/", "");
		switch (head) {
		case "login": {
			User found = findUser(r.get("phoneNumber"));
			if (found == null || found.Password.isEmpty() || !found.Password.equals(r.get("password"))) return fail("手机号或密码错误");
			s.phone = found.PhoneNumber;
			return ok("登录成功", "user", loginJson(found));
		}
		case "getPhoneCode": {
			String phone = r.get("phoneNumber"), type = r.get("validType");
			if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
			User found = findUser(phone);
			if (type.equals("0") && found != null) return fail("该手机号已注册");
			if (type.equals("2") && found == null) return fail("该手机号未注册");
			if (type.equals("3") && u == null) return notLogged();
			if (type.equals("3") && !phone.equals(u.PhoneNumber)) return fail("请输入当前绑定的手机号");
			if (!type.matches("[0234]")) return fail("验证类型有误");
			s.pendingPhone = phone;
			s.pendingType = type;
			s.pendingCode = String.format("%06d", random.nextInt(1000000));
			s.pendingUntil = now() + 10 * 60000L;
			smsCodes.put(phone, s.pendingCode);
			System.out.println("[sms] " + phone + " code " + s.pendingCode);
			return ok("验证码已发送");
		}
		case "VerifyPhoneCode": {
			if (s.pendingCode == null || now() > s.pendingUntil || !s.pendingCode.equals(r.get("code"))) return fail("验证码错误");
			s.verifiedPhone = s.pendingPhone;
			s.verifiedType = s.pendingType;
			s.pendingCode = null;
			if (!s.verifiedType.equals("4")) return ok("验证成功");
			// 免登录预约：验证即登录，新号码就地建用户
			User found = findUser(s.verifiedPhone);
			if (found == null) found = newUser(s.verifiedPhone, "", "");
			s.phone = found.PhoneNumber;
			return ok("验证成功", "user", loginJson(found));
		}
		case "register": {
			if (!"0".equals(s.verifiedType)) return fail("请先验证手机号");
			if (findUser(s.verifiedPhone) != null) return fail("该手机号已注册");
			if (r.get("password").isEmpty()) return fail("请输入密码");
			newUser(s.verifiedPhone, r.get("username"), r.get("password"));
			s.verifiedType = null;
			return ok("注册成功");
		}
		case "resetPassword": {
			if (r.get("password").isEmpty()) return fail("请输入新密码");
			User target = "2".equals(s.verifiedType) ? findUser(s.verifiedPhone) : u;
			if (target == null) return fail("请先验证手机号");
			target.Password = r.get("password");
			if ("2".equals(s.verifiedType)) s.verifiedType = null;
			return ok("密码修改成功");
		}
		case "isLogin":
			return u == null ? notLogged() : ok("", "user", loginJson(u));
		case "logout":
			s.phone = null;
			return ok("已退出登录");
		case "center":
			return u == null ? notLogged() : ok("", "UserCenter", obj("User", userJson(u), "Orders", new JsonArray()));
		case "update": {
			if (u == null) return notLogged();
			String age = r.get("age"), sex = r.get("sex"), name = r.get("userName");
			if (!age.isEmpty()) {
				if (!age.matches("\\d{1,3}")) return fail("年龄有误");
				u.Age = Integer.parseInt(age);
			}
			if (!sex.isEmpty()) u.Sex = sex.equals("男") ? "Male" : sex.equals("女") ? "FeMail" : sex;
			if (!name.isEmpty()) u.Name = name;
			byte[] pic = r.files.get("headPic");
			if (pic != null && pic.length > 0) {
				String fn = r.get("headPic.filename").toLowerCase();
				u.HeadImg = "/upload/head" + (nextId++) + (fn.endsWith(".jpg") || fn.endsWith(".jpeg") ? ".jpg" : ".png");
				files.put(u.HeadImg, pic);
			} else if (r.get("headPic").startsWith("http")) {
				u.HeadImg = r.get("headPic");
			}
			return ok("修改成功", "user", userJson(u));
		}
		case "cities": {
			City match = null;
			for (City c : seed.Cities) {
				if (!tail.isEmpty() && c.Name.replaceFirst("市$", "").equals(tail.trim().replaceFirst("市$", ""))) match = c;
			}
			if (match != null) s.cityId = match.Id;
			JsonArray arr = new JsonArray();
			for (City c : seed.Cities) arr.add(obj("Id", c.Id, "Name", c.Name, "Province", c.Province, "IsLocal", c == match ? 1 : 0));
			return ok("", "cities", arr, "notFoundCity", match == null ? 1 : 0);
		}
		case "Advertisement": {
			JsonArray ads = new JsonArray();
			for (Ad a : seed.Ads) if (a.CityId == s.cityId) ads.add(obj("Id", a.Id, "Img", img(a.Img), "LinkUrl", a.LinkUrl, "Content", a.Content));
			return ok("", "Ads", ads, "shopCount", shopsOfCity(s.cityId).size(), "techCount", techsOfCity(s.cityId).size());
		}
		case "recommendedShops": {
			JsonArray arr = new JsonArray();
			for (Shop sh : shopsOfCity(s.cityId)) arr.add(Browse.shopJson(this, sh, u, false));
			return ok("", "shopSummarys", arr);
		}
		case "recommendedTechnicians": {
			List<Tech> techs = techsOfCity(s.cityId);
			techs.sort((a, b) -> Double.compare(avgStar(b), avgStar(a)));
			JsonArray arr = new JsonArray();
			for (Tech t : techs.subList(0, Math.min(6, techs.size()))) arr.add(Browse.techJson(this, t, u));
			return ok("", "TechSummarys", arr);
		}
		case "dict": {
			String v = seed.Dict.get(tail);
			return v == null ? fail("没有该字典项") : ok("", "value", v);
		}
		case "feedback":
			if (u == null) return notLogged();
			if (r.get("comment").isEmpty()) return fail("请输入意见内容");
			seed.Feedback.add(u.PhoneNumber + ": " + r.get("comment"));
			return ok("提交成功");
		default:
			return null;
		}
	}

	private User newUser(String phone, String name, String password) {
		User n = new User();
		n.Id = 1;
		for (User x : seed.Users) n.Id = Math.max(n.Id, x.Id + 1);
		n.PhoneNumber = phone;
		n.Name = name.isEmpty() ? "用户" + phone.substring(7) : name;
		n.Password = password;
		n.Sex = "";
		n.HeadImg = "/img/head-default.png";
		n.LoveShops = new ArrayList<>();
		n.LoveTechs = new ArrayList<>();
		seed.Users.add(n);
		return n;
	}

	JsonObject loginJson(User u) {
		return obj("Id", (int) u.Id, "Balance", money(u.Balance), "Code", "", "Name", u.Name, "PhoneNumber", u.PhoneNumber, "Score", u.Score);
	}

	JsonObject userJson(User u) {
		return obj("Id", u.Id, "Name", u.Name, "PhoneNumber", u.PhoneNumber, "Balance", money(u.Balance), "Score", u.Score,
				"HeadImg", img(u.HeadImg), "Sex", u.Sex, "Age", u.Age);
	}

	// ---- 查找与公共小工具 ----

	User findUser(String phone) {
		for (User x : seed.Users) if (x.PhoneNumber.equals(phone)) return x;
		return null;
	}

	Shop shop(long id) {
		for (Shop x : seed.Shops) if (x.Id == id) return x;
		return null;
	}

	Tech tech(long id) {
		for (Tech x : seed.Technicians) if (x.Id == id) return x;
		return null;
	}

	List<Shop> shopsOfCity(int cityId) {
		List<Shop> out = new ArrayList<>();
		for (Shop x : seed.Shops) if (x.CityId == cityId) out.add(x);
		return out;
	}

	List<Tech> techsOf(Shop shop) {
		List<Tech> out = new ArrayList<>();
		for (Tech t : seed.Technicians) if (t.ShopIds.contains(shop.Id)) out.add(t);
		return out;
	}

	List<Tech> techsOfCity(int cityId) {
		List<Tech> out = new ArrayList<>();
		for (Tech t : seed.Technicians) {
			for (long id : t.ShopIds) {
				if (shop(id).CityId == cityId) {
					out.add(t);
					break;
				}
			}
		}
		return out;
	}

	List<Eval> evals(Tech t) {
		List<Eval> out = new ArrayList<>();
		for (Eval e : seed.Evaluations) if (e.TechId == t.Id) out.add(e);
		out.sort((a, b) -> Long.compare(b.At, a.At));
		return out;
	}

	double avgStar(Tech t) {
		List<Eval> es = evals(t);
		double sum = 0;
		for (Eval e : es) sum += e.Star;
		return es.isEmpty() ? 0 : Math.round(sum / es.size() * 10) / 10.0;
	}

	String img(String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : host + path;
	}

	long now() { return System.currentTimeMillis() + clockOffset; }

	long dayStart(int days) { return LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZONE).plusDays(days).atStartOfDay(ZONE).toInstant().toEpochMilli(); }

	static String fmt(long t) { return MIN.format(Instant.ofEpochMilli(t).atZone(ZONE)); }

	/** "yyyy-MM-dd HH:mm"（多余的秒忽略），无法解析时 -1。 */
	static long parseTime(String s) {
		try {
			return LocalDateTime.parse(s.trim().substring(0, 16), MIN).atZone(ZONE).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** "HH:mm" → 当天第几分钟 */
	static int minuteOfDay(String hhmm) {
		String[] p = hhmm.trim().split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1].substring(0, 2));
	}

	static double money(double v) { return Math.round(v * 100) / 100.0; }

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? intOr(x[i].replaceAll("\\D", ""), 0) : 0, q = i < y.length ? intOr(y[i].replaceAll("\\D", ""), 0) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	static int intOr(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static JsonObject reply(String code, String msg, JsonObject content) {
		JsonObject o = new JsonObject();
		o.addProperty("Code", code);
		o.addProperty("Msg", msg);
		o.add("Content", content);
		return o;
	}

	static JsonObject ok(String msg, Object... content) { return reply("200", msg, obj(content)); }

	static JsonObject fail(String msg) { return reply("0001", msg, new JsonObject()); }

	static JsonObject notLogged() { return reply("108", "请先登录", new JsonObject()); }
}
