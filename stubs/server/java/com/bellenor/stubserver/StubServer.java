// Stand-in for the app's server, which can't be had here: the backend at /bellenor/index.php/home/<Controller>/<action>,
// its image upload (an UpYun-like form post), the files it hands out, and WeChat Pay's /pay/unifiedorder. A small HTTP
// server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) with its state in memory, seeded from seed.json (system
// property "stubserver.seed", default stubs/server/seed.json) and serving the placeholder files in the folder files/
// beside it. Verify codes are sent nowhere: they are printed to stdout and readable through lastCode(phone).
package com.bellenor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class StubServer {
	private static final String API = "/bellenor/index.php/home/";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final String mBase;
	private final File mFilesDir;
	private final File mUploadDir;
	private final JsonArray mUsers, mCoaches, mPlans, mUserPlans, mCourses, mComments, mEvaluations;
	private final JsonArray mOrders = new JsonArray();
	private final Map<String, Integer> mTokens = new HashMap<>();
	private final Map<String, String> mCodes = new HashMap<>();
	private final Map<String, String> mUploads = new HashMap<>(); // policy -> stored file name
	private final Random mRandom = new Random();
	private int mNextId = 1000;

	private StubServer(int port) throws IOException {
		File seed = new File(System.getProperty("stubserver.seed", "stubs/server/seed.json")).getAbsoluteFile();
		mFilesDir = new File(seed.getParentFile(), "files");
		mUploadDir = Files.createTempDirectory("stubserver-upload").toFile();
		JsonObject s = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		mUsers = s.getAsJsonArray("users");
		mCoaches = s.getAsJsonArray("coaches");
		mPlans = s.getAsJsonArray("plans");
		mUserPlans = s.getAsJsonArray("user_plans");
		mCourses = s.getAsJsonArray("courses");
		mComments = s.getAsJsonArray("comments");
		mEvaluations = s.getAsJsonArray("evaluations");
		// Day offsets become seconds from local midnights, so the seed always has a course today.
		for (JsonElement e : mUserPlans) {
			JsonObject up = e.getAsJsonObject();
			up.addProperty("begin_time", up.has("begin_day") ? midnight(num(up, "begin_day")) : 0);
			up.addProperty("end_time", up.has("end_day") ? midnight(num(up, "end_day")) : 0);
		}
		for (JsonElement e : mCourses) {
			e.getAsJsonObject().addProperty("course_time", midnight(num(e.getAsJsonObject(), "day")));
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.mServer.start();
		return server;
	}

	/** "http://127.0.0.1:PORT" */
	public String getBase() {
		return mBase;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** Test hook: the last verify code made for this phone by Verify/getVerifyCode, or null. */
	public synchronized String lastCode(String phone) {
		return mCodes.get(phone);
	}

	/** Test hook: the fields of the last /pay/unifiedorder request (plus its prepay_id), or null. */
	public synchronized JsonObject lastOrder() {
		return mOrders.size() == 0 ? null : mOrders.get(mOrders.size() - 1).getAsJsonObject();
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StubServer listening at " + server.getBase());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			InputStream in = ex.getRequestBody();
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			byte[] body = in.readAllBytes();
			if (path.startsWith("/files/")) {
				boolean upload = path.startsWith("/files/upload/");
				File f = new File(upload ? mUploadDir : mFilesDir, path.substring(path.lastIndexOf('/') + 1));
				if (!f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
				}
			} else if (path.equals("/upload")) {
				sendJson(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
			} else if (path.equals("/pay/unifiedorder")) {
				send(ex, 200, "text/xml; charset=utf-8", unifiedOrder(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(API)) {
				sendJson(ex, api(path.substring(API.length()), params(new String(body, StandardCharsets.UTF_8))));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized JsonObject api(String name, JsonObject req) {
		switch (name) {
		case "Verify/getVerifyCode": {
			String phone = str(req, "phone");
			if (phone.isEmpty()) return refuse(-101, "phone empty", "请输入手机号");
			if (user("username", phone) != null) return refuse(-103, "phone registered", "该手机号已注册");
			String code = String.format("%04d", mRandom.nextInt(10000));
			mCodes.put(phone, code);
			System.out.println("[StubServer] verify code for " + phone + ": " + code);
			return ok();
		}
		case "Verify/checkVerfiyCode":
			return codeMatches(str(req, "phone"), str(req, "verfiycode")) ? ok() : refuse(-102, "wrong verify code", "验证码错误");
		case "User/login": {
			JsonObject u = user("username", str(req, "username"));
			if (u == null || !str(u, "password").equals(str(req, "password"))) {
				return refuse(-104, "wrong username or password", "用户名或密码错误");
			}
			return login(u);
		}
		case "User/register": {
			String phone = str(req, "username");
			if (user("username", phone) != null) return refuse(-103, "phone registered", "该手机号已注册");
			if (!codeMatches(phone, str(req, "verifycode"))) return refuse(-102, "wrong verify code", "验证码错误");
			mCodes.remove(phone);
			JsonObject u = new JsonObject();
			u.addProperty("uid", mNextId++);
			u.addProperty("username", phone);
			u.addProperty("password", str(req, "password"));
			u.addProperty("nicker", str(req, "nicker"));
			u.addProperty("header", str(req, "header"));
			u.addProperty("name", "");
			u.addProperty("phone", phone);
			u.addProperty("gender", num(req, "gender"));
			mUsers.add(u);
			return login(u);
		}
		case "User/weixinLogin": {
			String code = str(req, "code");
			if (code.isEmpty()) return refuse(-105, "empty code", "微信登录失败");
			JsonObject u = user("wxcode", code);
			if (u == null) {
				u = new JsonObject();
				u.addProperty("uid", mNextId++);
				u.addProperty("wxcode", code);
				u.addProperty("nicker", "微信用户" + u.get("uid").getAsInt());
				u.addProperty("header", "/files/wx.png");
				u.addProperty("name", "");
				u.addProperty("phone", "");
				u.addProperty("gender", 0);
				mUsers.add(u);
			}
			JsonObject r = ok();
			r.addProperty("xtoken", token(u));
			copy(u, r, "uid", "nicker", "header");
			return r;
		}
		case "File/getImageParam": {
			String fileName = hex(8) + ".jpg";
			String policy = Base64.getEncoder().encodeToString(("{\"save-key\":\"/upload/" + fileName + "\"}").getBytes(StandardCharsets.UTF_8));
			mUploads.put(policy, fileName);
			JsonObject data = new JsonObject();
			data.addProperty("policy", policy);
			data.addProperty("signature", md5(policy + "&stub"));
			data.addProperty("upload_url", mBase + "/upload");
			data.addProperty("url", mBase + "/files/upload/" + fileName);
			JsonObject r = ok();
			r.add("data", data);
			return r;
		}
		}

		Integer uidObj = mTokens.get(str(req, "xtoken"));
		if (uidObj == null) return refuse(-100, "invalid xtoken", "登录已过期，请重新登录");
		int uid = uidObj;
		JsonObject me = user("uid", uid);
		JsonObject r = ok();
		switch (name) {
		case "Plan/getAllPlanList": {
			JsonArray list = new JsonArray();
			for (JsonElement e : mPlans) list.add(copy(e.getAsJsonObject(), new JsonObject(), "id", "type", "title", "coverimg", "peoplenumber"));
			r.add("plan_list", list);
			return r;
		}
		case "Plan/getPlanDetail": {
			JsonObject plan = find(mPlans, "id", num(req, "pid"));
			if (plan == null) return refuse(-201, "plan not found", "计划不存在");
			copy(plan, r, "id", "type", "title", "coverimg", "peoplenumber", "intro_list");
			JsonArray coaches = new JsonArray();
			for (JsonElement id : plan.getAsJsonArray("coaches")) {
				JsonObject c = find(mCoaches, "coachid", id.getAsInt());
				if (c != null) coaches.add(copy(c, new JsonObject(), "coachid", "name", "header", "type", "duration", "price"));
			}
			r.add("coach_list", coaches);
			return r;
		}
		case "Plan/getMyPlanList": {
			JsonArray list = new JsonArray();
			for (JsonElement e : mUserPlans) {
				JsonObject up = e.getAsJsonObject();
				if (num(up, "uid") != uid) continue;
				JsonObject item = copy(up, new JsonObject(), "id", "pid", "status", "coachid", "isfree", "begin_time", "end_time");
				JsonObject plan = find(mPlans, "id", num(up, "pid"));
				JsonObject coach = find(mCoaches, "coachid", num(up, "coachid"));
				if (plan != null) copy(plan, item, "title", "coverimg");
				if (coach != null) copy(coach, item, "header");
				list.add(item);
			}
			r.add("plan_list", list);
			return r;
		}
		case "Plan/getMyPlanCount": {
			long now = System.currentTimeMillis() / 1000;
			int joining = 0, joined = 0;
			for (JsonElement e : mUserPlans) {
				JsonObject up = e.getAsJsonObject();
				if (num(up, "uid") != uid) continue;
				joined++;
				if (num(up, "status") < 3 || num(up, "end_time") > now) joining++;
			}
			copy(me, r, "nicker", "header");
			r.addProperty("joining", joining);
			r.addProperty("joined", joined);
			return r;
		}
		case "Coach/getComment": {
			JsonObject c = find(mCoaches, "coachid", num(req, "coachid"));
			if (c == null) return refuse(-202, "coach not found", "教练不存在");
			copy(c, r, "coachid", "name", "username", "header", "publicimg", "type", "gender", "age", "height", "weight", "duration", "intro", "price", "phone");
			r.addProperty("status", full(c) ? 1 : 0);
			JsonObject plan = find(mPlans, "id", num(req, "pid"));
			r.addProperty("plan_name", plan != null ? str(plan, "title") : "");
			JsonArray list = new JsonArray();
			for (JsonElement e : mComments) {
				JsonObject cm = e.getAsJsonObject();
				if (num(cm, "coachid") != num(c, "coachid")) continue;
				JsonObject item = copy(cm, new JsonObject(), "id", "userid", "content", "time");
				JsonObject author = user("uid", num(cm, "userid"));
				if (author != null) copy(author, item, "nicker", "header");
				list.add(item);
			}
			r.add("comment_list", list);
			return r;
		}
		case "Comment/addComment": {
			int coachid = (int) num(req, "coachid");
			if (!bought(uid, coachid)) {
				r.addProperty("errno", 1);
				return r;
			}
			JsonObject cm = new JsonObject();
			cm.addProperty("id", mNextId++);
			cm.addProperty("coachid", coachid);
			cm.addProperty("userid", uid);
			cm.addProperty("content", str(req, "content"));
			cm.addProperty("time", System.currentTimeMillis() / 1000);
			mComments.add(cm);
			r.add("id", cm.get("id"));
			return r;
		}
		case "Comment/deleteComment": {
			JsonObject cm = find(mComments, "id", num(req, "id"));
			if (cm == null || num(cm, "userid") != uid) return refuse(-203, "not your comment", "不能删除该评论");
			mComments.remove(cm);
			return r;
		}
		case "Coach/getMyCoachList": {
			JsonArray list = new JsonArray();
			Set<Long> seen = new HashSet<>();
			for (JsonElement e : mUserPlans) {
				JsonObject up = e.getAsJsonObject();
				if (num(up, "uid") != uid || !seen.add(num(up, "coachid"))) continue;
				JsonObject c = find(mCoaches, "coachid", num(up, "coachid"));
				if (c != null) list.add(copy(c, new JsonObject(), "coachid", "username", "name", "type", "price", "phone", "header"));
			}
			r.add("coach_list", list);
			return r;
		}
		case "Order/checkCoachMaxUsers": {
			JsonObject c = find(mCoaches, "coachid", num(req, "coachid"));
			if (c == null) return refuse(-202, "coach not found", "教练不存在");
			r.addProperty("is_max", full(c) ? 1 : 0);
			return r;
		}
		case "User/updateUserPayInfo":
			me.addProperty("name", str(req, "name"));
			me.addProperty("phone", str(req, "phone"));
			me.addProperty("gender", num(req, "gender"));
			return r;
		case "Order/checkTradeStatus":
			// Billing never completes here: every order stays unpaid.
			return refuse(-301, "trade not paid", "订单未支付");
		case "Course/getMyAllCourse": {
			JsonObject up = null;
			for (JsonElement e : mUserPlans) {
				JsonObject o = e.getAsJsonObject();
				if (num(o, "uid") == uid && num(o, "pid") == num(req, "pid")) up = o;
			}
			JsonArray days = new JsonArray();
			if (up != null) {
				r.add("begin_time", up.get("begin_time"));
				r.add("end_time", up.get("end_time"));
				r.addProperty("days", num(up, "end_day") - num(up, "begin_day"));
				for (JsonElement e : mCourses) {
					JsonObject course = e.getAsJsonObject();
					if (num(course, "upid") != num(up, "id")) continue;
					JsonArray actions = new JsonArray();
					for (JsonElement a : course.getAsJsonArray("actions")) {
						JsonObject action = copy(a.getAsJsonObject(), new JsonObject(), "id", "title", "type", "group", "count", "duration", "coverimg", "url", "voice");
						copy(course, action, "courseid", "course_time", "isfinished");
						actions.add(action);
					}
					JsonObject day = new JsonObject();
					day.add("one_day_list", actions);
					days.add(day);
				}
			}
			r.add("course_list", days);
			return r;
		}
		case "User/checkMark": {
			JsonObject course = find(mCourses, "courseid", num(req, "courseid"));
			if (course == null) return refuse(-302, "course not found", "课程不存在");
			if (num(course, "isfinished") == 1) {
				r.addProperty("errno", 1); // already checked in
			} else {
				course.addProperty("isfinished", 1);
			}
			return r;
		}
		case "Course/updateCourseHard": {
			for (JsonElement e : mCourses) {
				JsonObject action = find(e.getAsJsonObject().getAsJsonArray("actions"), "id", num(req, "course_record_id"));
				if (action != null) {
					action.addProperty("hard", num(req, "hard"));
					return r;
				}
			}
			return refuse(-303, "course record not found", "课程记录不存在");
		}
		case "Evaluate/getMyEvaluateList": {
			JsonArray list = new JsonArray();
			for (JsonElement e : mEvaluations) {
				if (num(e.getAsJsonObject(), "uid") == uid) list.add(e);
			}
			r.add("evaluate_list", list);
			return r;
		}
		default:
			return refuse(-404, "unknown api " + name, "接口不存在");
		}
	}

	/** The form post to upload_url: policy and signature as File/getImageParam made them, plus the "file" part. */
	private synchronized JsonObject upload(String contentType, byte[] body) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (b.find()) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!n.find()) continue;
				String content = part.substring(h + 4);
				if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
				parts.put(n.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		String policy = parts.containsKey("policy") ? new String(parts.get("policy"), StandardCharsets.UTF_8) : "";
		String signature = parts.containsKey("signature") ? new String(parts.get("signature"), StandardCharsets.UTF_8) : "";
		String fileName = mUploads.get(policy);
		if (fileName == null || !signature.equals(md5(policy + "&stub")) || !parts.containsKey("file")) {
			return refuse(-401, "bad upload", "上传失败");
		}
		Files.write(new File(mUploadDir, fileName).toPath(), parts.get("file"));
		JsonObject r = new JsonObject();
		r.addProperty("message", "ok");
		return r;
	}

	/** WeChat Pay's unified order: an XML body in, an XML answer with a prepay_id out. The order stays unpaid. */
	private synchronized String unifiedOrder(String xml) {
		JsonObject order = new JsonObject();
		// Every tag in the body becomes an order field, and neither the sign nor any required
		// field is checked. WeChat Pay's unified order, by contrast, answers a missing or wrong
		// sign with a FAIL return code and no prepay_id.
		Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</\\1>", Pattern.DOTALL).matcher(xml.replaceAll("</?xml>", ""));
		while (m.find()) {
			order.addProperty(m.group(1), m.group(2));
		}
		String prepayId = "wx" + hex(14);
		order.addProperty("prepay_id", prepayId);
		mOrders.add(order);
		// The answer's sign is just the upper-case MD5 of the prepay_id. It will not match a sign
		// that WeChat Pay would compute over the answer's fields with the merchant key.
		return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><appid>" + str(order, "appid")
				+ "</appid><mch_id>" + str(order, "mch_id") + "</mch_id><nonce_str>" + hex(16) + "</nonce_str><sign>"
				+ md5(prepayId).toUpperCase() + "</sign><result_code>SUCCESS</result_code><prepay_id>" + prepayId
				+ "</prepay_id><trade_type>APP</trade_type></xml>";
	}

	private JsonObject login(JsonObject u) {
		JsonObject r = ok();
		r.addProperty("xtoken", token(u));
		r.add("data", copy(u, new JsonObject(), "uid", "nicker", "header", "name", "phone", "gender"));
		return r;
	}

	private String token(JsonObject u) {
		String t = hex(16);
		mTokens.put(t, (int) num(u, "uid"));
		return t;
	}

	private boolean codeMatches(String phone, String code) {
		return !code.isEmpty() && code.equals(mCodes.get(phone));
	}

	private boolean full(JsonObject coach) {
		return num(coach, "users") >= num(coach, "max_users");
	}

	private boolean bought(int uid, int coachid) {
		for (JsonElement e : mUserPlans) {
			if (num(e.getAsJsonObject(), "uid") == uid && num(e.getAsJsonObject(), "coachid") == coachid) return true;
		}
		return false;
	}

	private JsonObject user(String key, Object value) {
		for (JsonElement e : mUsers) {
			JsonObject u = e.getAsJsonObject();
			if (u.has(key) && str(u, key).equals(String.valueOf(value))) return u;
		}
		return null;
	}

	private static JsonObject find(JsonArray a, String key, long value) {
		for (JsonElement e : a) {
			if (num(e.getAsJsonObject(), key) == value) return e.getAsJsonObject();
		}
		return null;
	}

	private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) {
			if (from.has(k)) to.add(k, from.get(k));
		}
		return to;
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("errno", 0);
		return r;
	}

	private static JsonObject refuse(int errno, String errmsg, String usermsg) {
		JsonObject error = new JsonObject();
		error.addProperty("errno", errno);
		error.addProperty("errmsg", errmsg);
		error.addProperty("usermsg", usermsg);
		JsonObject r = new JsonObject();
		r.add("error", error);
		return r;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Numbers come as JSON numbers or as strings ("uid":"5"); missing or not a number is 0. */
	private static long num(JsonObject o, String key) {
		try {
			return new BigDecimal(str(o, key).trim()).longValue();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A JSON object body, or a url-encoded form as a fallback. */
	private static JsonObject params(String body) throws IOException {
		String s = body.trim();
		if (s.startsWith("{")) return new JsonParser().parse(s).getAsJsonObject();
		JsonObject o = new JsonObject();
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) o.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return o;
	}

	private static long midnight(long dayOffset) {
		return LocalDate.now().plusDays(dayOffset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", mRandom.nextInt(256)));
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Seed paths such as "/files/cover.png" are answered as full URLs on this server. */
	private JsonElement absolute(JsonElement e) {
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
			return new JsonPrimitive(mBase + e.getAsString());
		} else if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), absolute(en.getValue()));
			return o;
		} else if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x));
			return a;
		}
		return e;
	}

	private void sendJson(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(absolute(o)).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
		ex.sendResponseHeaders(status, head ? -1 : data.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".mp4")) return "video/mp4";
		if (name.endsWith(".mp3")) return "audio/mpeg";
		return "application/octet-stream";
	}
}
