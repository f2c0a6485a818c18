/*
 * Stand-in for the app's backend (not available): the offline ("hang-up"/push) server that
 * OfflineSocket talks to on TCP 7533 — offline login, heartbeat, online state, 1:1 messages stored
 * and routed (queued for users who are away), greetings, room lookup, random host, pay state,
 * rating, world chat, and the pushes: a host coming online is announced to her fans, 1114680, and
 * to the users of her province, 2163256; the other parts raise the rest (a host taking the mic is
 * announced to her fans, 66105, and to every other offline session, 131641).
 */
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

final class Offline {

	static final int LOGIN = 0x805;
	static final int HEARTBEAT = 0x01111111;
	static final int USER_ONLINE = 0x10237;
	static final int TALK = 0x235;
	static final int GREET = 0x238;
	static final int GREET_REPLY = 0x239;
	static final int ROOM_INFO = 0x10236;
	static final int PAY_STATE = 0x10241;
	static final int APPRAISE = 0x10243;
	static final int RAND_HOST = 0x10935;
	static final int RAND_HOST_PUSH = 0x30239;
	static final int WORLD = 0x10000235;
	static final int HOST_ON_MIC = 0x10239;
	static final int HOST_ONLINE = 0x110238;
	static final int HOST_ONLINE_PROVINCE = 0x210238;
	static final int HOST_ON_MIC_ALL = 0x20239;
	static final int GIFT_PUSH = 0x30240;
	static final int NOTICE = 0x10240;
	static final int APP_PUSH = 0x10339;
	static final int ROOM_PUSH = 0x30241;
	static final int EVENT_PUSH = 0x30242;

	static final class Session {
		final Wire.Conn conn;
		final int idx;
		volatile boolean online = true;

		Session(Wire.Conn c, int idx) {
			conn = c;
			this.idx = idx;
		}
	}

	static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

	private Offline() {
	}

	/** Online: the offline socket is connected and the client has not said 66103(0). */
	static boolean isOnline(int idx) {
		Session s = sessions.get(idx);
		return s != null && s.conn.isOpen() && s.online;
	}

	/** Sends to the user's offline connection; false when there is none. */
	static boolean send(int idx, byte[] frame) {
		Session s = sessions.get(idx);
		return s != null && s.conn.isOpen() && s.conn.send(frame);
	}

	/** Sends to the user's offline connection, or queues for his next offline login; true when sent now. */
	static boolean sendOrQueue(int idx, byte[] frame) {
		if (send(idx, frame)) {
			return true;
		}
		State.S.queue(idx, frame);
		return false;
	}

	/** An AVPush/TAVPush frame: 16 reserved bytes, the JSON length, the GBK JSON. */
	static byte[] push(int cmd, String json) {
		byte[] j = json.getBytes(Wire.GBK);
		byte[] head = new byte[20];
		Wire.put32(head, 16, j.length);
		return Wire.frame(cmd, head, j);
	}

	/** An AVTextTalkNew frame (100-byte record, then the body); offline=true marks "peer away". */
	static byte[] talk(int cmd, int to, byte[] body, boolean offline, int platid, int serverid, int roomid) {
		byte[] head = new byte[100];
		Wire.put32(head, 0, to);
		Wire.put32(head, 4, body.length);
		head[8] = (byte) (offline ? 1 : 0);
		Wire.put32(head, 88, platid);
		Wire.put32(head, 92, serverid);
		Wire.put32(head, 96, roomid);
		return Wire.frame(cmd, head, body);
	}

	/** The body of a received AVTextTalkNew frame (length at 20, data after the 100-byte record); null on a bad length. */
	private static byte[] body(byte[] f) {
		int len = Wire.i32(f, 20);
		if (len <= 0 || 116 + len > f.length) {
			return null;
		}
		byte[] body = new byte[len];
		System.arraycopy(f, 116, body, 0, len);
		return body;
	}

	static void serve(Wire.Conn c) throws Exception {
		Session me = null;
		try {
			byte[] f;
			while ((f = Wire.readFrame(c.socket.getInputStream())) != null) {
				int cmd = Wire.cmd(f);
				if (cmd == LOGIN) {
					me = login(c, f);
				} else if (me == null) {
					continue;
				} else if (cmd == HEARTBEAT) {
					continue;
				} else if (cmd == USER_ONLINE) {
					me.online = Wire.i32(f, 20) > 0;
					byte[] b = new byte[8];
					Wire.put32(b, 0, 1);
					Wire.put32(b, 4, Wire.i32(f, 20));
					c.send(Wire.frame(USER_ONLINE, b));
				} else if (cmd == TALK) {
					talk(me, f);
				} else if (cmd == GREET || cmd == GREET_REPLY) {
					greet(me, f, cmd);
				} else if (cmd == ROOM_INFO) {
					c.send(push(ROOM_INFO, roomInfo(Wire.i32(f, 20))));
				} else if (cmd == PAY_STATE) {
					payState(me, f);
				} else if (cmd == APPRAISE) {
					State.User u = State.S.user(me.idx);
					synchronized (State.S) {
						u.ratings.put(Wire.i32(f, 20), Wire.i32(f, 16));
					}
				} else if (cmd == RAND_HOST) {
					randomHost(me);
				} else if (cmd == WORLD) {
					world(f);
				}
			}
		} finally {
			if (me != null) {
				sessions.remove(me.idx, me);
			}
		}
	}

	private static Session login(Wire.Conn c, byte[] f) {
		int idx = Wire.i32(f, 16);
		int num = Wire.i32(f, 16 + 44);
		State.User u = State.S.user(idx);
		byte[] res = new byte[120];
		if (u == null) {
			Wire.put32(res, 0, 0);
			c.send(Wire.frame(LOGIN, res));
			return null;
		}
		Session s = new Session(c, idx);
		Session old = sessions.put(idx, s);
		if (old != null && old.conn != c) {
			old.conn.close();
		}
		int hosts = 0;
		synchronized (State.S) {
			for (State.User h : State.S.users.values()) {
				if (State.isHost(h)) {
					hosts++;
				}
			}
		}
		Wire.put32(res, 0, 1);
		Wire.putStr(res, 8, 50, State.S.baiduAk.getBytes(StandardCharsets.UTF_8));
		Wire.putStr(res, 58, 20, String.valueOf(State.S.geotableId).getBytes(StandardCharsets.UTF_8));
		Wire.put32(res, 80, hosts);
		c.send(Wire.frame(LOGIN, res));
		for (String n : State.S.noticesAfter(idx, num)) {
			c.send(push(NOTICE, n));
		}
		for (byte[] p : State.S.takePending(idx)) {
			c.send(p);
		}
		if (State.isHost(u)) {
			byte[] online = push(HOST_ONLINE, Wire.obj("szUrl", u.head, "oldidx", String.valueOf(u.platidx), "szName", u.nick,
					"nIdx", String.valueOf(u.idx), "fromtype", 0));
			for (int f2 : State.S.followers(idx)) {
				send(f2, online);
			}
			if (!u.province.isEmpty()) {
				byte[] near = push(HOST_ONLINE_PROVINCE, Wire.obj("nIdx", u.idx, "oldidx", u.platidx, "szName", u.nick, "szUrl",
						u.head, "sex", u.sex, "province", u.province));
				for (Session se : sessions.values()) {
					if (se.idx != idx && u.province.equals(State.S.user(se.idx).province)) {
						se.conn.send(near);
					}
				}
			}
		}
		return s;
	}

	/** 565: a 1:1 message to a useridx; stored, forwarded, echoed; queued with a notice when away. */
	private static void talk(Session me, byte[] f) {
		int to = Wire.i32(f, 16);
		byte[] body = body(f);
		if (body == null) {
			return;
		}
		Document d = Wire.xml(body);
		String text = d == null ? new String(body, Wire.GBK) : Wire.xmlGet(d, "Tx");
		byte[] out = talk(TALK, to, body, false, Wire.i32(f, 16 + 88), Wire.i32(f, 16 + 92), Wire.i32(f, 16 + 96));
		State.User target = State.S.user(to);
		boolean delivered = target != null && isOnline(to) && send(to, out);
		State.S.logChat(me.idx, to, "offline", text, delivered);
		me.conn.send(out);
		if (!delivered) {
			if (target != null) {
				State.S.queue(to, out);
			}
			me.conn.send(talk(TALK, to, new byte[0], true, 0, 0, 0));
		}
	}

	/**
	 * 568/569: greeting / one-key reply; %s in Tx becomes a greeting line, sent as Base64 GBK. A
	 * greeting carries a new random-chat id in its reserved num.
	 */
	private static void greet(Session me, byte[] f, int cmd) {
		byte[] body = body(f);
		if (body == null) {
			return;
		}
		Document d = Wire.xml(body);
		if (d == null) {
			return;
		}
		State.User target = State.S.byPlatidx(Wire.i32(f, 16));
		if (target == null) {
			target = State.S.user(Wire.toInt(Wire.xmlGet(d, "CTx"), 0));
		}
		if (target == null) {
			return;
		}
		String tx = Wire.xmlGet(d, "Tx");
		if (tx.contains("%s")) {
			List<String> g = State.S.greetings;
			String line = g.isEmpty() ? "你好" : g.get(State.RND.nextInt(g.size()));
			tx = tx.replace("%s", line);
		}
		Wire.xmlSet(d, "Tx", Wire.b64(tx));
		byte[] out = talk(cmd, target.platidx, Wire.xmlBytes(d), false, Wire.i32(f, 16 + 88), Wire.i32(f, 16 + 92),
				Wire.i32(f, 16 + 96));
		if (cmd == GREET) {
			Wire.put32(out, Wire.HEADER + 8, State.S.nextGreetId()); // reserved num: the random-chat id a one-key reply answers
		}
		boolean delivered = isOnline(target.idx) && send(target.idx, out);
		if (!delivered) {
			State.S.queue(target.idx, out);
		}
		State.S.logChat(me.idx, target.idx, cmd == GREET ? "greet" : "greet-reply", tx, delivered);
		me.conn.send(out);
	}

	/** 66102: where a host is on the mic; nRet "0" when the host is not in the room now. */
	static String roomInfo(int hostIdx) {
		State.User h = State.S.user(hostIdx);
		if (h == null || h.room == null || !RoomServer.onMic(h)) {
			return Wire.obj("nRet", "0", "useridx", hostIdx);
		}
		return Wire.obj("nRet", "1", "useridx", h.idx, "roomidx", h.room.id, "roomip", State.ADVERTISE, "wroomip",
				State.ADVERTISE, "roomport", State.ROOM_PORT, "fromtype", 0, "status", 1);
	}

	private static void payState(Session me, byte[] f) {
		int host = Wire.i32(f, 16 + 8);
		State.User u = State.S.user(me.idx);
		byte[] b = new byte[56];
		synchronized (State.S) {
			Wire.put32(b, 0, State.S.payState(u, host));
			Wire.put32(b, 4, u.ratings.containsKey(host) ? 1 : 0);
		}
		Wire.put32(b, 8, host);
		Wire.put32(b, 12, me.idx);
		me.conn.send(Wire.frame(PAY_STATE, b));
	}

	/** 67893: a random host who is on the mic now (none: no reply). */
	private static void randomHost(Session me) {
		List<State.User> on = new ArrayList<State.User>();
		synchronized (State.S) {
			for (State.User h : State.S.users.values()) {
				if (State.isHost(h) && h.idx != me.idx && RoomServer.onMic(h)) {
					on.add(h);
				}
			}
		}
		if (on.isEmpty()) {
			return;
		}
		State.User h = on.get(State.RND.nextInt(on.size()));
		me.conn.send(push(RAND_HOST_PUSH, Wire.obj("nUserIdx", h.idx, "oldIdx", h.platidx, "strMyName", h.nick,
				"strHeadUrl", h.head)));
	}

	/** 268436021: world chat; a valid JSON line is broadcast to every session. */
	private static void world(byte[] f) {
		byte[] body = body(f);
		if (body == null) {
			return;
		}
		String json = new String(body, Wire.GBK).trim();
		try {
			if (!(Wire.parseJson(json) instanceof Map)) {
				return;
			}
		} catch (IllegalArgumentException e) {
			return;
		}
		byte[] out = talk(WORLD, 0, body, false, 0, 0, 0);
		for (Session s : sessions.values()) {
			s.conn.send(out);
		}
	}
}
