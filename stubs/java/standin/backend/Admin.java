/*
 * Stand-in for the app's backend (not available): the operator surface tests use, at
 * http://admin.standin.example/_admin/... — read the SMS code sent to a phone (there is no SMS
 * gateway), read a user's record (with the ratings he gave hosts), sign up a new host, date a
 * photo, read the stored 1:1 messages and the feedback sent, and push what the real operators
 * pushed (assistant notice 66112, app push 66361, room push 197185, room event 197186).
 * There is deliberately no way to mark an order paid here: only the billing notice does that.
 */
package standin.backend;

import java.util.ArrayList;
import java.util.List;

final class Admin {

	private Admin() {
	}

	static Http.Res route(Http.Req q, String p) {
		State s = State.S;
		switch (p) {
		case "/_admin/sms": {
			synchronized (s) {
				String[] c = s.sms.get(q.p("phone"));
				if (c == null) {
					return new Http.Res(404, "application/json; charset=utf-8",
							Wire.obj("error", "no code for this phone").getBytes(java.nio.charset.StandardCharsets.UTF_8));
				}
				return Http.json(Wire.obj("phone", q.p("phone"), "code", c[0], "expires", State.fmt(Long.parseLong(c[1]))));
			}
		}
		case "/_admin/user": {
			State.User u = q.p("idx").isEmpty() ? s.byName(q.p("name")) : s.user(q.i("idx", -1));
			return u == null ? Http.notFound() : Http.json(user(u));
		}
		case "/_admin/host": {
			if (q.p("nick").isEmpty() || q.p("city").isEmpty()) {
				return Http.notFound();
			}
			return Http.json(user(s.newHost(q.p("nick"), q.p("province"), q.p("city"))));
		}
		case "/_admin/photo": { // the day it was posted: photo?id=..&created=yyyy-MM-dd HH:mm:ss
			synchronized (s) {
				State.Photo ph = s.photos.get(q.i("id", -1));
				if (ph == null) {
					return Http.notFound();
				}
				ph.created = q.p("created");
				return Http.json(Wire.obj("id", ph.id, "created", ph.created));
			}
		}
		case "/_admin/messages": {
			int idx = q.i("idx", -1);
			List<Object> l = new ArrayList<Object>();
			synchronized (s) {
				for (State.Chat c : s.chats) {
					if (idx < 0 || c.from == idx || c.to == idx) {
						l.add(new Wire.Raw(Wire.obj("time", State.fmt(c.time), "from", c.from, "to", c.to, "channel", c.channel,
								"text", c.text, "immediate", c.delivered)));
					}
				}
				return Http.json(Wire.obj("messages", new Wire.Raw(Wire.arr(l)), "pending", s.pendingCount(idx)));
			}
		}
		case "/_admin/feedback": {
			List<Object> l = new ArrayList<Object>();
			synchronized (s) {
				for (String[] f : s.feedback) {
					l.add(new Wire.Raw(Wire.obj("time", f[0], "app", f[1], "content", f[2])));
				}
			}
			return Http.json(Wire.obj("feedback", new Wire.Raw(Wire.arr(l))));
		}
		case "/_admin/notice": {
			int to = q.p("to").equals("all") ? 0 : q.i("to", -1);
			if (to < 0 || (to > 0 && s.user(to) == null)) {
				return Http.notFound();
			}
			Object[] n = s.newNotice(to, q.p("title"), q.p("text"), q.p("url"), q.p("pic"));
			int sent = 0;
			byte[] f = Offline.push(Offline.NOTICE, (String) n[2]);
			for (Offline.Session se : Offline.sessions.values()) {
				if ((to == 0 || se.idx == to) && se.conn.send(f)) {
					sent++;
				}
			}
			return Http.json(Wire.obj("nIdx", n[0], "delivered", sent));
		}
		case "/_admin/apppush": {
			String d = State.now();
			String json = Wire.obj("id", String.valueOf(System.currentTimeMillis()), "title", q.p("title"), "status", 1,
					"dateCreated", d, "datePush", d, "targetUsers", 0, "content", q.p("content"), "minPushImageUrl",
					q.p("minpic"), "maxPushImageUrl", q.p("maxpic"), "targetJump", q.i("jump", 1), "url", q.p("url"));
			return send(q, Offline.push(Offline.APP_PUSH, json));
		}
		case "/_admin/roompush": {
			State.User h = s.user(q.i("host", -1));
			if (h == null || h.room == null) {
				return Http.notFound();
			}
			String one = Wire.obj("headurl", h.head, "nickname", h.nick, "roomip", State.ADVERTISE, "useridx",
					String.valueOf(h.idx), "platidx", String.valueOf(h.platidx), "roomport", String.valueOf(State.ROOM_PORT),
					"roomid", String.valueOf(h.room.id), "fromtype", 0, "content", q.p("content"));
			return send(q, Offline.push(Offline.ROOM_PUSH, Wire.obj("info", new Wire.Raw("[" + one + "]"))));
		}
		case "/_admin/event": {
			long now = System.currentTimeMillis();
			String json = Wire.obj("title", q.p("title"), "ToUser", q.i("touser", 0), "type", q.i("type", -1), "Details",
					q.p("url"), "stime", State.fmt(now), "etime", State.fmt(now + q.i("days", 7) * 86400000L), "updateTime",
					State.fmt(now));
			return send(q, Offline.push(Offline.EVENT_PUSH, json));
		}
		default:
			return Http.notFound();
		}
	}

	/** to=<useridx>: delivered now or at the next offline login; to=all: every connected session. */
	private static Http.Res send(Http.Req q, byte[] frame) {
		int sent = 0;
		if (q.p("to").equals("all")) {
			for (Offline.Session se : Offline.sessions.values()) {
				if (se.conn.send(frame)) {
					sent++;
				}
			}
			return Http.json(Wire.obj("delivered", sent, "queued", 0));
		}
		int to = q.i("to", -1);
		if (State.S.user(to) == null) {
			return Http.notFound();
		}
		boolean now = Offline.sendOrQueue(to, frame);
		return Http.json(Wire.obj("delivered", now ? 1 : 0, "queued", now ? 0 : 1));
	}

	static String user(State.User u) {
		State s = State.S;
		synchronized (s) {
			List<Object> binds = new ArrayList<Object>();
			for (Integer t : u.binds.keySet()) {
				binds.add(t);
			}
			List<Object> ratings = new ArrayList<Object>();
			for (java.util.Map.Entry<Integer, Integer> r : u.ratings.entrySet()) {
				ratings.add(r.getKey());
				ratings.add(r.getValue());
			}
			return Wire.obj("idx", u.idx, "platidx", u.platidx, "name", u.name, "nickname", u.nick, "head", u.head, "sex", u.sex, "level",
					u.level, "vip", State.isVip(u), "expireTime", u.expireTime, "coin", u.coin, "score", u.score, "loveliness",
					u.loveliness, "aos", u.aos, "guest", u.guest, "phone", u.phone, "binds", new Wire.Raw(Wire.arr(binds)),
					"freeTalk", u.freeTalk, "missions", new Wire.Raw(Wire.arr(new ArrayList<String>(u.missions))), "online",
					Offline.isOnline(u.idx), "room", u.room == null ? 0 : u.room.id, "onMic",
					u.room != null && RoomServer.onMic(u), "following", new Wire.Raw(Wire.arr(new ArrayList<Integer>(s.following(u.idx)))),
					"followers", new Wire.Raw(Wire.arr(s.followers(u.idx))), "ratings", new Wire.Raw(Wire.obj(ratings.toArray())));
		}
	}
}
