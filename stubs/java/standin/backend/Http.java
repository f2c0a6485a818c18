/*
 * Stand-in for the app's backend (not available): every HTTP(S) endpoint the app calls on its
 * *.example hosts (ChatRoomAPI, UserBindOperation, AsyncFreeTalk, RechargeCenter, PayCenter's order
 * API, the photo wall, config files, WebView pages), the sign-in provider stand-ins for
 * api.weixin.qq.com and api.weibo.com, the Baidu LBS cloud search over the hosts, the Umeng
 * feedback service (fb.umeng.com), and the small admin surface tests use
 * (http://admin.standin.example/_admin/...). Routed by Host and path (path case-insensitive);
 * answers are computed from State.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.Web;

final class Http implements HttpHandler {

	/** One request: host, path, query and form/multipart fields. */
	static final class Req {
		String host;
		String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		int i(String name, int def) {
			return Wire.toInt(p(name), def);
		}
	}

	static final class Res {
		final int code;
		final String type;
		final byte[] body;

		Res(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	static Res json(String s) {
		return new Res(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Res text(String s) {
		return new Res(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Res html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Wire.esc(title) + "</title></head><body><h3>"
				+ Wire.esc(title) + "</h3>" + body + "</body></html>";
		return new Res(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Res notFound() {
		return new Res(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	static String code(int c, String desc) {
		return Wire.obj("Code", c, "Description", desc);
	}

	// ---------------------------------------------------------------- plumbing

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Res r;
		try {
			Req q = parse(ex);
			r = route(q);
		} catch (Exception e) {
			e.printStackTrace();
			r = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req q = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.toLowerCase();
		if (host.indexOf(':') > 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		q.host = host;
		q.path = ex.getRequestURI().getRawPath();
		form(q, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
			multipart(q, body, ct);
		} else if (body.length > 0) {
			form(q, new String(body, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void form(Req q, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			try {
				q.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				q.params.put(k, v);
			}
		}
	}

	/** multipart/form-data: text fields into params, file fields into files. */
	private static void multipart(Req q, byte[] body, String ct) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0) {
			return;
		}
		String boundary = ct.substring(bi + 9).trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.indexOf('"', 1));
		}
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2;
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					q.files.put(name, data);
				} else {
					q.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String a) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- routing

	private Res route(Req q) throws Exception {
		String p = q.path.toLowerCase();
		State s = State.S;
		switch (q.host) {
		case "im.platform.example":
			return p.equals("/tgurl/baseconfig.xml") ? baseconfig() : notFound();
		case "files.example":
			return files(q, p);
		case "api.chatservice.example":
			return api(q, p);
		case "web.chatservice.example":
			if (p.equals("/momo_info_paycanal.aspx")) {
				boolean on = ("," + s.cfg.getProperty("smspay.channels", "") + ",").contains("," + q.p("canalid") + ",");
				return json(Wire.obj("result", on ? "1" : "0"));
			}
			if (p.equals("/meme/exceptioncollect.aspx")) {
				return text("ok");
			}
			if (p.equals("/meme/memegg.aspx")) {
				return json(Wire.obj("url", s.cfg.getProperty("ad.url", "http://files.example/ad/banner.png")));
			}
			if (p.equals("/meme/momo_payback.aspx")) {
				return refund(q);
			}
			return notFound();
		case "app.example":
			if (p.equals("/meme/freetalk.aspx")) {
				return json(s.freeTalk(s.user(q.i("idx", -1)), q.i("type", 0), q.p("Toidx"), q.p("billno")));
			}
			return notFound();
		case "photowall.example":
			if (p.equals("/api/upload/photo")) {
				return upload(q, s.user(q.i("idx", -1)), q.p("hashpwd"), "photoFile", "photo");
			}
			if (p.equals("/api/photowall/add")) {
				return photoAdd(q);
			}
			return notFound();
		case "pay.example":
			return pay(q, p);
		case "api.example":
		case "bind.example":
			return bindApi(q, p);
		case "app-site.example":
			if (p.equals("/api/account/unbind")) {
				return unbind(q);
			}
			return html("么么", "<p>么么 — 官方网站</p>");
		case "pages.example":
		case "mroom.example":
			if (p.equals("/vip/explain.html") || p.equals("/meme/explain.html")) {
				return vipPage();
			}
			return notFound();
		case "m.site-a.example":
		case "m.site-b.example":
		case "m.site-c.example":
			return html("下载", "<p>" + Wire.esc(q.host) + " 客户端下载</p>");
		case "api.weixin.qq.com":
			return weixin(q, p);
		case "api.weibo.com":
			return weibo(q, p);
		case "api.map.baidu.com":
			return p.equals("/geosearch/v3/local") ? lbs(q) : notFound();
		case "fb.umeng.com":
			if (!p.equals("/feedback") || q.p("content").trim().isEmpty()) {
				return new Res(400, "application/json; charset=utf-8", Wire.obj("status", "error").getBytes(StandardCharsets.UTF_8));
			}
			synchronized (s) {
				s.feedback.add(new String[] { State.now(), q.p("app"), q.p("content") });
			}
			return json(Wire.obj("status", "ok"));
		case "admin.standin.example":
			return Admin.route(q, p);
		default:
			return notFound();
		}
	}

	// ---------------------------------------------------------------- config files

	static Res baseconfig() {
		String a = State.ADVERTISE;
		String config = "<Config><HostYu>" + a + "</HostYu><Dianxin>" + a + "</Dianxin><WangTong>127.255.0.1</WangTong>"
				+ "<ItemConfigURL>http://files.example/config/item/itemconfig.xml</ItemConfigURL>"
				+ "<ItemPicRootURL>http://files.example/config/item/</ItemPicRootURL>"
				+ "<WelComeInfo>http://files.example/config/welcomeinfo.xml</WelComeInfo>" + customer() + "</Config>";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Configs>");
		sb.append(config).append(config);
		sb.append(servers("ServerGroups", "hall", State.HALL_PORT));
		sb.append(servers("BackServerGroups", "back", State.OFFLINE_PORT));
		sb.append("</Configs>\n");
		return new Res(200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The premium customer-service account (Utility.getCustomerMsg): a seeded host, as JSON text. */
	private static String customer() {
		State.User h = State.S.user((int) State.S.num("customer.host", 0));
		if (h == null) {
			return "";
		}
		return "<CustomerMsg>" + Wire.esc(Wire.obj("hostidx", h.idx, "platidx", h.platidx)) + "</CustomerMsg>";
	}

	private static String servers(String tag, String name, int port) {
		return "<" + tag + "><Server><ServerID>1</ServerID><serverName>" + name + "</serverName><ServerIP1>" + State.ADVERTISE
				+ "</ServerIP1><ServerIP2>" + State.ADVERTISE + "</ServerIP2><ServerPort>" + port + "</ServerPort></Server></" + tag + ">";
	}

	private Res files(Req q, String p) throws IOException {
		State s = State.S;
		if (p.equals("/config/item/itemconfig.xml")) {
			java.io.File f = State.itemConfigFile();
			if (!f.exists()) {
				return notFound();
			}
			return new Res(200, "text/xml; charset=gb2312", Files.readAllBytes(f.toPath()));
		}
		if (p.equals("/config/welcomeinfo.xml")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<welcome>");
			for (String g : s.greetings) {
				sb.append("<info>").append(Wire.esc(g)).append("</info>");
			}
			for (String t : new String[] { "giftinfo", "cashinfo", "weixinstar", "weixinreturn", "recharge" }) {
				sb.append('<').append(t).append('>').append(Wire.esc(s.cfg.getProperty("welcome." + t, ""))).append("</")
						.append(t).append('>');
			}
			sb.append("</welcome>\n");
			return new Res(200, "text/xml; charset=gb2312", sb.toString().getBytes(Wire.GBK));
		}
		if (p.startsWith("/config/item/")) {
			String name = URLDecoder.decode(q.path.substring("/config/item/".length()), "UTF-8");
			boolean known = false;
			for (State.Item it : s.items().values()) {
				known |= name.equals(it.pic);
			}
			return known ? new Res(200, "image/png", Wire.png(name)) : notFound();
		}
		if (p.startsWith("/upload/")) {
			byte[] b;
			synchronized (s) {
				b = s.files.get(q.path.substring("/upload/".length()));
			}
			return b == null ? notFound() : new Res(200, "image/jpeg", b);
		}
		if (p.startsWith("/avatar/") || p.startsWith("/ad/") || p.startsWith("/wx/") || p.startsWith("/wb/")) {
			return new Res(200, "image/png", Wire.png(q.path));
		}
		return notFound();
	}

	private static Res vipPage() {
		State s = State.S;
		return html("开通VIP", "<p>VIP会员可以与所有美女主播无限畅聊，并享有专属标识。</p><ul><li>套餐一：¥100，"
				+ s.num("vip.days.1", 30) + "天，赠100000币</li><li>套餐二：¥200，" + s.num("vip.days.2", 30)
				+ "天，赠200000币</li></ul>");
	}

	// ---------------------------------------------------------------- api.chatservice.example

	private Res api(Req q, String p) throws Exception {
		State s = State.S;
		switch (p) {
		case "/api/account/guest": {
			State.User u = s.newGuest();
			return json(Wire.obj("idx", u.idx, "pwd", u.pwd));
		}
		case "/api/account/getuserinfo": {
			State.User u = s.user(q.i("idx", -1));
			return json(u == null ? "null" : userJson(u));
		}
		case "/api/account/updateuserinfo": {
			State.User u = s.user(q.i("idx", -1));
			if (!Wire.sign(q.p("idx") + q.p("hashpwd") + q.p("nickname") + q.p("signature") + q.p("gender")).equals(q.p("sign"))) {
				return json(code(0, "签名错误"));
			}
			if (!State.pwdOk(u, q.p("hashpwd"))) {
				return json(code(0, "密码错误"));
			}
			synchronized (s) {
				u.nick = q.p("nickname");
				u.signature = q.p("signature");
				int g = q.i("gender", u.sex);
				if (g != u.sex && u.canModifySex == 1) {
					u.sex = g;
					u.canModifySex = 0;
				}
				s.completeMission(u, "2");
			}
			return json(code(1, "修改成功"));
		}
		case "/api/account/updateusersex": {
			State.User u = s.user(q.i("idx", -1));
			if (!Wire.sign(q.p("idx") + q.p("hashpwd") + q.p("sex")).equals(q.p("sign")) || !State.pwdOk(u, q.p("hashpwd"))) {
				return json(code(0, "验证失败"));
			}
			synchronized (s) {
				u.sex = q.i("sex", u.sex);
			}
			return json(code(1, "修改成功"));
		}
		case "/api/upload/face": {
			String key = Wire.desDecrypt(q.p("key"));
			String[] parts = key == null ? new String[0] : key.split("\\|");
			State.User u = parts.length == 3 ? s.user(Wire.toInt(parts[0], -1)) : null;
			return upload(q, u, parts.length == 3 ? parts[1] : "", "avatarFile", "face");
		}
		case "/api/account/updateuserface": {
			State.User u = s.user(q.i("idx", -1));
			if (!Wire.sign(q.p("idx") + q.p("hashpwd") + q.p("platidx") + q.p("plattype") + q.p("faceUrl")).equals(q.p("sign"))
					|| !State.pwdOk(u, q.p("hashpwd")) || q.p("faceUrl").isEmpty()) {
				return json(code(0, "验证失败"));
			}
			synchronized (s) {
				u.head = q.p("faceUrl");
			}
			return json(code(1, "修改成功"));
		}
		case "/api/account/getpickupusers":
		case "/api/account/getpickupusersby":
			return pickup(s.user(q.i("idx", -1)), p.endsWith("by"));
		case "/api/account/like": {
			State.User u = s.user(q.i("idx", -1));
			if (u == null) {
				return json(code(0, "用户不存在"));
			}
			synchronized (s) {
				u.aos++;
			}
			return json(Wire.obj("Code", "1", "Description", String.valueOf(u.aos)));
		}
		case "/api/mission/getcompletedmessions": {
			State.User u = s.user(q.i("idx", -1));
			if (u == null) {
				return json(code(0, "用户不存在"));
			}
			synchronized (s) {
				return json(Wire.obj("Code", "1", "Description", String.valueOf(u.coin), "Datas",
						new Wire.Raw(Wire.arr(new ArrayList<String>(u.missions)))));
			}
		}
		case "/api/mission/getcompletemession": {
			State.User u = s.user(q.i("idx", -1));
			String id = q.p("missionID");
			if (u == null || !(id.equals("2") || (id.equals("1") && !u.phone.isEmpty()))) {
				return json(Wire.obj("Code", 0, "Description", "任务未完成", "Datas", new Wire.Raw("[]")));
			}
			synchronized (s) {
				s.completeMission(u, id);
				return json(Wire.obj("Code", 1, "Description", String.valueOf(u.coin), "Datas",
						new Wire.Raw(Wire.arr(new ArrayList<String>(u.missions)))));
			}
		}
		case "/api/concern/concern":
		case "/api/concern/cancelconcern": {
			State.User u = s.user(q.i("uidx", -1));
			State.User t = s.user(q.i("tidx", -1));
			if (!Wire.sign(q.p("uidx") + q.p("hashpwd") + q.p("tidx")).equals(q.p("sign")) || !State.pwdOk(u, q.p("hashpwd"))
					|| t == null) {
				return json(Wire.obj("Code", "0", "Description", "验证失败"));
			}
			if (p.endsWith("cancelconcern")) {
				return json(s.unfollow(u.idx, t.idx) ? Wire.obj("Code", "1", "Description", "已取消关注")
						: Wire.obj("Code", "0", "Description", "未关注"));
			}
			return json(Wire.obj("Code", "1", "Description", s.follow(u.idx, t.idx) ? "关注成功" : ""));
		}
		case "/api/concern/getconcerns": {
			int idx = q.i("idx", -1);
			List<Object> l = new ArrayList<Object>();
			synchronized (s) {
				for (int o : q.i("isconcern", 1) == 1 ? new ArrayList<Integer>(s.following(idx)) : s.followers(idx)) {
					State.User u = s.user(o);
					if (u != null) {
						int online = u.room != null && RoomServer.onMic(u) ? 1 : (Offline.isOnline(u.idx) ? 2 : 0);
						l.add(new Wire.Raw(Wire.obj("useridx", u.idx, "myname", u.nick, "photourl", u.head, "Sex", u.sex,
								"onlineStatus", online, "AOS", u.aos, "age", u.age, "BodyHeight", u.height, "PhotoCount",
								s.photoCount(u))));
					}
				}
			}
			return json(Wire.obj("Code", "1", "Description", "", "Datas", new Wire.Raw(Wire.arr(l))));
		}
		case "/api/account/getuseralbum":
			return album(s.user(q.i("idx", -1)), q.i("orderby", 2), q.i("isaudit", 1), q.i("start", 1), q.i("limit", 20));
		case "/api/photowall/removephotos": {
			State.User u = s.user(q.i("useridx", -1));
			String joined = q.p("useridx") + q.p("orderby") + q.p("isaudit") + q.p("start") + q.p("limit") + q.p("userid")
					+ q.p("hashpwd") + q.p("photoids");
			if (!Wire.sign(joined).equals(q.p("sign")) || !State.pwdOk(u, q.p("hashpwd")) || !u.name.equals(q.p("userid"))) {
				return json(Wire.obj("Code", "0", "Description", "验证失败"));
			}
			synchronized (s) {
				for (String id : q.p("photoids").split(",")) {
					State.Photo ph = s.photos.get(Wire.toInt(id, -1));
					if (ph != null && ph.owner == u) {
						s.photos.remove(ph.id);
						s.comments.values().removeIf(c -> c.photoId == ph.id);
					}
				}
			}
			return album(u, q.i("orderby", 2), q.i("isaudit", -1), q.i("start", 1), q.i("limit", 20));
		}
		case "/api/photowall/getphotocomments":
			return comments(q.i("id", -1), q.i("start", 1), q.i("limit", 10));
		case "/api/photowall/addphotocomment": {
			State.User u = s.user(q.i("useridx", -1));
			String joined = q.p("id") + q.p("replyid") + q.p("content") + q.p("useridx") + q.p("userid") + q.p("hashpwd")
					+ q.p("datecreated");
			if (!Wire.sign(joined).equals(q.p("sign")) || !State.pwdOk(u, q.p("hashpwd"))) {
				return json(Wire.obj("Code", "0", "Description", "验证失败"));
			}
			synchronized (s) {
				State.Photo ph = s.photos.get(q.i("id", -1));
				if (ph == null || q.p("content").trim().isEmpty()) {
					return json(Wire.obj("Code", "0", "Description", "照片不存在"));
				}
				State.Comment c = new State.Comment();
				c.id = s.nextComment++;
				c.photoId = ph.id;
				c.author = u;
				c.content = q.p("content");
				c.time = q.p("datecreated").isEmpty() ? State.now() : q.p("datecreated");
				c.quote = s.comments.get(q.i("replyid", 0));
				s.comments.put(c.id, c);
				ph.replies++;
			}
			return json(Wire.obj("Code", "1", "Description", "评论成功"));
		}
		case "/api/photowall/removephotocomment": {
			synchronized (s) {
				State.Comment c = s.comments.remove(q.i("id", -1));
				if (c == null) {
					return json(Wire.obj("Code", "0", "Description", "评论不存在"));
				}
				State.Photo ph = s.photos.get(c.photoId);
				if (ph != null) {
					ph.replies = Math.max(0, ph.replies - 1);
				}
			}
			return json(Wire.obj("Code", "1", "Description", "删除成功"));
		}
		case "/api/rank/getmeilirank":
			return rank("charm", 0, q.i("len", 10));
		case "/api/rank/getpayrankprevweek":
			return rank("pay", 7, q.i("len", 10));
		case "/api/rank/getpayrankprevmonth":
			return rank("pay", 30, q.i("len", 10));
		case "/api/rank/getconsumptionrankprevweek":
			return rank("spend", 7, q.i("len", 10));
		case "/api/rank/getconsumptionrankprevmonth":
			return rank("spend", 30, q.i("len", 10));
		default:
			return notFound();
		}
	}

	static String userJson(State.User u) {
		synchronized (State.S) {
			return Wire.obj("idx", u.idx, "id", u.name, "faceUrl", u.head, "nickname", u.nick, "gender", u.sex, "province",
					u.province, "city", u.city, "level", u.level, "CanModifySex", u.canModifySex, "AOS", u.aos, "roomid",
					u.room == null ? 0 : u.room.id, "plattype", 0, "loginplatid", 0, "Loveliness", u.loveliness,
					"constellation", null, "platidx", u.platidx, "signature", u.signature, "point", u.score, "status", null);
		}
	}

	/** Stores an uploaded image (multipart field) for a user whose md5 password matches. */
	private static Res upload(Req q, State.User u, String hashpwd, String field, String prefix) {
		byte[] data = q.files.get(field);
		if (u == null || !State.pwdOk(u, hashpwd)) {
			return json(code(0, "验证失败"));
		}
		if (data == null || data.length == 0) {
			return json(code(0, "没有文件"));
		}
		State s = State.S;
		String name;
		synchronized (s) {
			name = prefix + "_" + u.idx + "_" + (s.nextFile++) + ".jpg";
			s.files.put(name, data);
		}
		return json(code(1, "http://files.example/upload/" + name));
	}

	/** Related users: hosts an ordinary user talked to, or users who talked to a host ("By"). */
	private static Res pickup(State.User u, boolean ofHost) {
		if (u == null) {
			return json(code(0, "用户不存在"));
		}
		State s = State.S;
		List<Object> users = new ArrayList<Object>();
		synchronized (s) {
			LinkedHashMap<Integer, State.User> seen = new LinkedHashMap<Integer, State.User>();
			for (int i = s.chats.size() - 1; i >= 0; i--) {
				State.Chat c = s.chats.get(i);
				int other = ofHost ? (c.to == u.idx ? c.from : -1) : (c.from == u.idx ? c.to : -1);
				State.User o = s.user(other);
				if (o != null && o != u && !seen.containsKey(other) && (ofHost || State.isHost(o))) {
					seen.put(other, o);
				}
			}
			for (State.User o : seen.values()) {
				users.add(new Wire.Raw(Wire.obj("faceUrl", o.head, "useridx", o.idx, "gender", String.valueOf(o.sex))));
			}
		}
		String one = Wire.obj("TotalUsers", users.size(), "Users", new Wire.Raw(Wire.arr(users)));
		return json(Wire.obj("Code", 1, "Description", "", "Datas", new Wire.Raw("[" + one + "]")));
	}

	private static Res album(State.User owner, int orderby, int isaudit, int start, int limit) {
		if (owner == null) {
			return json(Wire.obj("Code", "0", "Description", "用户不存在"));
		}
		State s = State.S;
		List<Object> l = new ArrayList<Object>();
		synchronized (s) {
			List<State.Photo> all = new ArrayList<State.Photo>();
			for (State.Photo ph : s.photos.values()) {
				if (ph.owner == owner && (isaudit != 1 || ph.audit == 1)) {
					all.add(ph);
				}
			}
			if (orderby == 2) {
				Collections.reverse(all);
			}
			int from = Math.max(0, start - 1);
			for (int i = from; i < all.size() && i < from + Math.max(1, limit); i++) {
				State.Photo ph = all.get(i);
				l.add(new Wire.Raw(Wire.obj("userid", owner.name, "nickname", owner.nick, "faceurl", owner.head, "id", ph.id,
						"useridx", String.valueOf(owner.idx), "photourl", ph.url, "isaudit", ph.audit, "digg",
						String.valueOf(ph.digg), "replies", String.valueOf(ph.replies), "datecreated", ph.created,
						"description", ph.description, "type", "0", "width", ph.width, "height", ph.height, "longitude",
						ph.longitude, "latitude", ph.latitude, "place", ph.place, "sex", owner.sex)));
			}
		}
		String inner = Wire.obj("datas", new Wire.Raw(Wire.arr(l)));
		return json(Wire.obj("Code", "1", "Description", "", "Datas", new Wire.Raw("[" + inner + "]")));
	}

	private static Res photoAdd(Req q) {
		State s = State.S;
		State.User u = s.byPlatidx(q.i("platidx", -1));
		if (u == null || q.p("photoUrl").isEmpty()) {
			return json(Wire.obj("Code", "0", "Description", "参数错误"));
		}
		synchronized (s) {
			State.Photo ph = new State.Photo();
			ph.id = s.nextPhoto++;
			ph.owner = u;
			ph.url = q.p("photoUrl");
			ph.description = q.p("description");
			ph.width = q.i("width", 0);
			ph.height = q.i("height", 0);
			ph.longitude = q.p("longitude").isEmpty() ? "0" : q.p("longitude");
			ph.latitude = q.p("latitude").isEmpty() ? "0" : q.p("latitude");
			ph.place = q.p("place");
			ph.created = State.now();
			s.photos.put(ph.id, ph);
			return json(Wire.obj("Code", "1", "Description", String.valueOf(ph.id)));
		}
	}

	private static Res comments(int photoId, int start, int limit) {
		State s = State.S;
		List<Object> l = new ArrayList<Object>();
		synchronized (s) {
			List<State.Comment> all = new ArrayList<State.Comment>();
			for (State.Comment c : s.comments.values()) {
				if (c.photoId == photoId) {
					all.add(c);
				}
			}
			Collections.reverse(all);
			int from = Math.max(0, start - 1);
			for (int i = from; i < all.size() && i < from + Math.max(1, limit); i++) {
				State.Comment c = all.get(i);
				State.Comment qt = c.quote;
				l.add(new Wire.Raw(Wire.obj("id", c.id, "useridx", String.valueOf(c.author.idx), "nickname", c.author.nick,
						"photo", c.author.head, "sex", c.author.sex, "content", c.content, "time", c.time, "type",
						qt == null ? 0 : 1, "quotecontent", qt == null ? "" : qt.content, "quotenickname",
						qt == null ? "" : qt.author.nick, "quotesex", qt == null ? 0 : qt.author.sex, "quotetime",
						qt == null ? "" : qt.time)));
			}
		}
		return json(Wire.obj("datas", new Wire.Raw(Wire.arr(l))));
	}

	private static Res rank(String kind, int days, int len) {
		List<Object> l = new ArrayList<Object>();
		for (Object[] row : State.S.rank(kind, days, len <= 0 ? 10 : len)) {
			State.User u = (State.User) row[0];
			l.add(new Wire.Raw(Wire.obj("idx", u.idx, "nickname", u.nick, "gender", u.sex, "faceUrl", u.head, "value", row[1])));
		}
		return json(Wire.obj("Code", "1", "Description", "", "Datas", new Wire.Raw(Wire.arr(l))));
	}

	// ---------------------------------------------------------------- refunds, payments

	private static Res refund(Req q) {
		State s = State.S;
		State.User u = s.user(q.i("idx", -1));
		if (u == null) {
			return json(Wire.obj("ret", "0", "msg", "用户不存在"));
		}
		synchronized (s) {
			if (q.i("type", 0) == 1) {
				State.Order o = s.refundable(u);
				if (o == null) {
					return json(Wire.obj("ret", "0", "msg", "暂无可退款订单"));
				}
				return json(Wire.obj("ret", "1", "billno", o.billno, "isvip", State.isVip(u) ? "1" : "0", "amount",
						String.valueOf(o.amount)));
			}
			State.Order o = s.orders.get(q.p("billno"));
			if (q.i("type", 0) != 2 || o == null || o.user != u || !o.status.equals("paid")) {
				return json(Wire.obj("ret", "0", "msg", "订单不可退款"));
			}
			o.status = "refund";
			return json(Wire.obj("ret", "1"));
		}
	}

	private static Res pay(Req q, String p) {
		State s = State.S;
		switch (p) {
		case "/newpay/meme/payback_meme.ashx": {
			State.User u = s.user(q.i("useridx", -1));
			if (u == null || !u.name.equals(q.p("username")) || !State.pwdOk(u, q.p("password"))) {
				return json(Wire.obj("Idx", "0", "Level", 0, "Cash", 0));
			}
			synchronized (s) {
				return json(Wire.obj("Idx", String.valueOf(u.idx), "Level", u.level, "Cash", u.coin));
			}
		}
		case "/newpay/meme/memeuserlog.aspx": {
			State.User u = s.find(q.p("userid"));
			if (u == null) {
				return html("消费记录", "<p>用户不存在</p>");
			}
			StringBuilder sb = new StringBuilder("<p>" + Wire.esc(u.nick) + "（" + u.idx + "） 当前余额：" + u.coin
					+ " 币</p><table border=\"1\"><tr><th>时间</th><th>类型</th><th>币</th><th>余额</th><th>说明</th></tr>");
			List<State.Ledger> l = s.ledgerOf(u);
			Collections.reverse(l);
			for (State.Ledger x : l) {
				if (x.coins == 0) {
					continue;
				}
				sb.append("<tr class=\"entry\"><td>").append(State.fmt(x.time)).append("</td><td>").append(Wire.esc(x.kind))
						.append("</td><td>").append(x.coins > 0 ? "+" : "").append(x.coins).append("</td><td>").append(x.balance)
						.append("</td><td>").append(Wire.esc(x.note)).append("</td></tr>");
			}
			return html("消费记录", sb.append("</table>").toString());
		}
		case "/newpay/meme/createorder.ashx": {
			State.User u = s.find(q.p("userid"));
			if (u == null) {
				return json(Wire.obj("ret", "0", "msg", "用户不存在"));
			}
			if (q.i("amount", 0) <= 0) {
				return json(Wire.obj("ret", "0", "msg", "金额错误"));
			}
			State.Order o = s.createOrder(u, q.i("amount", 0), q.i("cash", 0), q.i("paytype", 0), q.i("ext", 0),
					q.i("hostidx", 0), q.p("subject"));
			return json(Wire.obj("ret", "1", "billno", o.billno));
		}
		case "/newpay/meme/notify.ashx": {
			State.Order o;
			synchronized (s) {
				o = s.orders.get(q.p("billno"));
			}
			if (o == null || !"TRADE_SUCCESS".equals(q.p("status"))
					|| !Web.md5(q.p("billno") + "TRADE_SUCCESS" + State.KEY).equals(q.p("sign"))) {
				return text("fail");
			}
			s.pay(o);
			return text("success");
		}
		default:
			return notFound();
		}
	}

	// ---------------------------------------------------------------- binding, SMS (https)

	private static Res bindApi(Req q, String p) {
		State s = State.S;
		switch (p) {
		case "/api/sms/sendidentifyingcode": {
			String tel = q.p("telephone").trim();
			if (!Wire.sign(tel).equals(q.p("sign"))) {
				return json(code(0, "签名错误"));
			}
			if (!tel.matches("1\\d{10}")) {
				return json(code(0, "手机号码格式错误"));
			}
			String c = s.newSmsCode(tel);
			System.out.println("standin backend: SMS code for " + tel + " is " + c);
			return json(code(1, "验证码已发送"));
		}
		case "/api/sms/checkidentifyingcode": {
			String tel = q.p("telephone").trim();
			State.User u = s.user(q.i("idx", -1));
			if (!Wire.sign(tel + q.p("identifyingCode") + q.p("key") + q.p("idx") + q.p("pwd")).equals(q.p("sign"))) {
				return json(code(0, "签名错误"));
			}
			if (!State.pwdOk(u, q.p("pwd"))) {
				return json(code(0, "账号或密码错误"));
			}
			State.User holder = s.byPhone(tel);
			if (holder != null && holder != u) {
				return json(code(0, "该手机号已绑定其他账号"));
			}
			String why = s.checkSms(tel, q.p("identifyingCode"));
			if (!why.isEmpty()) {
				return json(code(0, why));
			}
			synchronized (s) {
				u.phone = tel;
				u.phoneDevice = q.p("key");
				u.guest = false;
				s.completeMission(u, "1");
			}
			return json(code(1, "绑定成功"));
		}
		case "/api/sms/checkchangebindidentifyingcode": {
			String tel = q.p("telephone").trim();
			if (!Wire.sign(tel + q.p("identifyingCode") + q.p("key")).equals(q.p("sign"))) {
				return json(code(0, "签名错误"));
			}
			State.User u = s.byPhone(tel);
			if (u == null) {
				return json(code(0, "该手机号未绑定账号"));
			}
			String why = s.checkSms(tel, q.p("identifyingCode"));
			if (!why.isEmpty()) {
				return json(code(0, why));
			}
			synchronized (s) {
				u.phoneDevice = q.p("key");
			}
			return json(code(1, "重新绑定成功"));
		}
		case "/api/account/bind": {
			State.User u = s.user(q.i("useridx", -1));
			String joined = q.p("useridx") + q.p("openid") + q.p("bindtype") + q.p("nickname") + q.p("face") + q.p("sex")
					+ q.p("pwd");
			if (!Wire.sign(joined).equals(q.p("sign"))) {
				return json(code(0, "签名错误"));
			}
			int type = q.i("bindtype", 0);
			if (!State.pwdOk(u, q.p("pwd")) || type < 1 || type > 3 || q.p("openid").isEmpty()) {
				return json(code(0, "参数错误"));
			}
			State.User holder = s.byBind(type, q.p("openid"));
			if (holder != null && holder != u) {
				return json(code(0, "该账号已绑定其他么么账号"));
			}
			synchronized (s) {
				u.binds.put(type, q.p("openid"));
				u.guest = false;
				if (!q.p("nickname").isEmpty()) {
					u.nick = q.p("nickname");
				}
				if (!q.p("face").isEmpty()) {
					u.head = q.p("face");
				}
				u.sex = q.i("sex", u.sex);
				String d = Wire.obj("nickname", u.nick, "sex", u.sex, "face", u.head);
				return json(Wire.obj("Code", 1, "Description", "绑定成功", "Datas", new Wire.Raw("[" + d + "]")));
			}
		}
		case "/api/account/bindzalveren": {
			State.User u = s.user(q.i("useridx", -1));
			String joined = q.p("tiangeuserid") + q.p("tiangepwd") + q.p("useridx") + q.p("hashpwd") + q.p("pwd");
			if (!Wire.sign(joined).equals(q.p("sign"))) {
				return json(code(0, "签名错误"));
			}
			if (!State.pwdOk(u, q.p("pwd")) || q.p("tiangeuserid").isEmpty()) {
				return json(code(0, "参数错误"));
			}
			State.User holder = s.byBind(10, q.p("tiangeuserid"));
			if (holder != null && holder != u) {
				return json(code(0, "该账号已绑定其他么么账号"));
			}
			synchronized (s) {
				u.binds.put(10, q.p("tiangeuserid"));
				u.guest = false;
				String d = Wire.obj("nickname", u.nick, "sex", u.sex, "face", u.head, "level", u.level);
				return json(Wire.obj("Code", 1, "Description", "绑定成功", "Datas", new Wire.Raw("[" + d + "]")));
			}
		}
		case "/api/account/getaccountbindstatus": {
			State.User u = s.user(q.i("idx", -1));
			if (u == null) {
				return json(code(0, "用户不存在"));
			}
			synchronized (s) {
				String d = Wire.obj("IsBindQQ", u.binds.containsKey(1) ? 1 : 0, "IsBindWeixin", u.binds.containsKey(2) ? 1 : 0,
						"IsBindSina", u.binds.containsKey(3) ? 1 : 0, "IsBindZalveren", u.binds.containsKey(10) ? 1 : 0,
						"IsBindPhone", u.phone.isEmpty() ? 0 : 1);
				return json(Wire.obj("Code", 1, "Description", "", "Datas", new Wire.Raw("[" + d + "]")));
			}
		}
		default:
			return notFound();
		}
	}

	private static Res unbind(Req q) {
		State s = State.S;
		State.User u = s.user(q.i("idx", -1));
		if (!Wire.sign(q.p("idx") + q.p("hashpwd") + q.p("bindtype") + q.p("platidx")).equals(q.p("sign"))
				|| !State.pwdOk(u, q.p("hashpwd"))) {
			return json(code(0, "验证失败"));
		}
		int type = q.i("bindtype", 0);
		synchronized (s) {
			if (type == 5) {
				if (u.phone.isEmpty()) {
					return json(code(0, "未绑定"));
				}
				u.phone = "";
				u.phoneDevice = "";
				return json(code(1, "解绑成功"));
			}
			int key = type == 4 ? 10 : type;
			return json(u.binds.remove(key) != null ? code(1, "解绑成功") : code(0, "未绑定"));
		}
	}

	// ---------------------------------------------------------------- third parties

	private static Res weixin(Req q, String p) {
		// The real WeChat endpoint needs appid, secret and grant_type=authorization_code as well
		// as the code, and a code works only once and expires after a short time. This stub
		// ignores every parameter but code and accepts the same code any number of times, as long
		// as it has the prefix "code_" and at least one character after it.
		if (p.equals("/sns/oauth2/access_token")) {
			String c = q.p("code");
			if (!c.startsWith("code_") || c.length() <= 5) {
				return json(Wire.obj("errcode", 40029, "errmsg", "invalid code"));
			}
			// The real service issues opaque tokens and openids that cannot be read from the code.
			// Here the openid and unionid are the text after "code_", and the tokens are that text
			// with a fixed prefix: "code_abc" yields openid "abc" and access_token "at_abc". The
			// userinfo stub relies on this when it checks the token.
			String id = c.substring(5);
			return json(Wire.obj("access_token", "at_" + id, "expires_in", 7200, "refresh_token", "rt_" + id, "openid", id,
					"scope", "snsapi_userinfo", "unionid", id));
		}
		if (p.equals("/sns/userinfo")) {
			String id = q.p("openid");
			// The real userinfo call checks a token that the server issued and tracks, and it
			// honours the lang parameter. This stub accepts only the token "at_" + openid, ignores
			// lang, and never lets a token expire.
			if (id.isEmpty() || !q.p("access_token").equals("at_" + id)) {
				return json(Wire.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
			}
			// The real endpoint returns the account's actual profile. This stub gives the same
			// sex, province, city and country to every openid, builds the nickname from the
			// openid, and points the head image at this backend's own /wx/ path, which files()
			// answers with a generated PNG.
			return json(Wire.obj("openid", id, "nickname", "微信" + id, "sex", 1, "province", "浙江", "city", "杭州",
					"country", "CN", "headimgurl", "http://files.example/wx/" + id + "/0", "unionid", id));
		}
		return notFound();
	}

	private static Res weibo(Req q, String p) {
		// The real users/show.json accepts either uid or screen_name to pick the user. This stub
		// reads only uid and checks the token only against "wb_" + uid, so a real Weibo token
		// never passes here.
		if (p.equals("/2/users/show.json")) {
			String uid = q.p("uid");
			if (uid.isEmpty() || !q.p("access_token").equals("wb_" + uid)) {
				return new Res(400, "application/json; charset=utf-8",
						Wire.obj("error", "invalid_access_token", "error_code", 21332, "request", "/2/users/show.json")
								.getBytes(StandardCharsets.UTF_8));
			}
			Object id = uid.matches("\\d{1,18}") ? (Object) Long.valueOf(uid) : uid;
			// The real response has many more profile fields and real names. Here the names are
			// built from the uid and the gender is always "m"; id is numeric only when uid is 1 to
			// 18 digits, and otherwise it stays the string.
			return json(Wire.obj("id", id, "idstr", uid, "screen_name", "微博" + uid, "name", "微博" + uid, "gender", "m",
					"profile_image_url", "http://files.example/wb/" + uid + "/50", "avatar_large",
					"http://files.example/wb/" + uid + "/180"));
		}
		// The real revoke call invalidates the given access_token. This stub ignores every
		// parameter and always reports success, and a token such as "wb_123" keeps passing the
		// show.json check afterwards.
		if (p.equals("/oauth2/revokeoauth2")) {
			return json(Wire.obj("result", "true"));
		}
		return notFound();
	}

	/** Baidu LBS cloud local search over the hosts: region = city, paged by page_index/page_size. */
	private static Res lbs(Req q) {
		State s = State.S;
		if (!q.p("ak").equals(s.baiduAk) || q.i("geotable_id", -1) != s.geotableId) {
			return json(Wire.obj("status", 200, "message", "APP不存在，AK有误请检查再重试"));
		}
		String region = q.p("region").replace("市", "").trim();
		String kw = q.p("q").trim();
		List<State.User> hit = new ArrayList<State.User>();
		Set<State.User> onMic = new HashSet<State.User>();
		synchronized (s) {
			for (State.User u : s.users.values()) {
				if (State.isHost(u) && u.room != null && u.city.replace("市", "").equals(region)
						&& (kw.isEmpty() || u.nick.contains(kw))) {
					hit.add(u);
					if (RoomServer.onMic(u)) {
						onMic.add(u);
					}
				}
			}
		}
		hit.sort((a, b) -> Boolean.compare(onMic.contains(b), onMic.contains(a)));
		int size = Math.max(1, q.i("page_size", 10));
		int from = Math.max(0, q.i("page_index", 0)) * size;
		List<Object> l = new ArrayList<Object>();
		synchronized (s) {
			for (int i = from; i < hit.size() && i < from + size; i++) {
				State.User u = hit.get(i);
				List<Object> loc = new ArrayList<Object>();
				loc.add(u.lng);
				loc.add(u.lat);
				l.add(new Wire.Raw(Wire.obj("title", u.nick, "address", u.province + u.city, "province", u.province, "city",
						u.city, "district", "", "location", new Wire.Raw(Wire.arr(loc)), "geotable_id", s.geotableId, "uid",
						u.idx, "UserIdx", u.idx, "HeadPic", u.head, "MySex", u.sex, "Name", Wire.b64(u.nick), "BirthDay",
						u.age, "Height", u.height, "PhotoNum", s.photoCount(u), "LevelNun", u.aos, "ServerId", 1, "RoomIdx",
						u.room.id, "RoomIp", State.ADVERTISE, "RoomWIp", State.ADVERTISE, "RoomPort", State.ROOM_PORT,
						"OldIdx", u.platidx, "IsMobile", Offline.isOnline(u.idx) ? 1 : 0, "IsVideo",
						onMic.contains(u) ? 1 : 0, "FromType", 0, "PlatId", 0)));
			}
		}
		return json(Wire.obj("status", 0, "message", "ok", "total", hit.size(), "size", l.size(), "contents",
				new Wire.Raw(Wire.arr(l))));
	}
}
