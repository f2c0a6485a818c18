/*
 * Stand-in for the app's backend (not available): the room server that RoomSocket talks to on TCP
 * 7534 (all rooms on one port) — room key, entry with its refusals, room info, own coins, the
 * zlib user list with the mic, join/leave notices, private and public chat with echo, gifts that
 * debit the sender and credit the recipient, the coin balance, the liveness heartbeat, and the
 * room's media relay (address and audio/video settings) for the native AV module.
 */
package standin.backend;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;

final class RoomServer {

	static final int KEY = 0x01102175;
	static final int ENTER = 0x1246;
	static final int ENTER_RES = 0x80000220;
	static final int ROOM_INFO = 0x00100281;
	static final int MY_INFO = 0x00102159;
	static final int USER_LIST = 0x0281;
	static final int USER_ADD = 0x0240;
	static final int USER_DEL = 0x0245;
	static final int TALK = 0x235;
	static final int GIFT = 0x00102301;
	static final int GIFT_LUX = 0x2401;
	static final int COIN = 0x247;
	static final int CASH = 0x01119244;
	static final int TRANS = 0x01119251;
	/** The rooms' media relay: its port and the audio/video settings it streams with. */
	static final int MEDIA_PORT = 7535;
	static final String MEDIA = "<vt>1</vt><vw>320</vw><vh>240</vh><vf>15</vf><vr>256</vr><at>2</at><as>16000</as><ac>1</ac>"
			+ "<abs>16</abs><ar>32</ar><ab>1</ab><abt>2000</abt>";
	static final int HEARTBEAT = 0x01111111;
	static final int HEARTBEAT_RES = 0x11111111;

	/** Seconds between heartbeats, and silence after which a member is dropped. */
	static final long BEAT_MS = 30000;
	static final long DEAD_MS = 95000;

	static final class Member {
		final Wire.Conn conn;
		final String key;
		State.User user;
		State.Room room;

		Member(Wire.Conn c, String key) {
			conn = c;
			this.key = key;
		}
	}

	/** Members per room id, in order of entry. */
	static final Map<Integer, List<Member>> rooms = new ConcurrentHashMap<Integer, List<Member>>();

	private RoomServer() {
	}

	static void listen(ServerSocket ss) {
		Backend.accept("standin-room", ss, RoomServer::serve);
		Backend.daemon("standin-room-heartbeat", () -> {
			while (true) {
				Thread.sleep(BEAT_MS);
				long now = System.currentTimeMillis();
				for (List<Member> l : rooms.values()) {
					for (Member m : l) {
						if (now - m.conn.lastSeen > DEAD_MS) {
							m.conn.close();
						} else {
							m.conn.send(Wire.frame(HEARTBEAT, new byte[0]));
						}
					}
				}
			}
		});
	}

	static List<Member> members(int roomId) {
		List<Member> l = rooms.get(roomId);
		if (l == null) {
			rooms.putIfAbsent(roomId, new CopyOnWriteArrayList<Member>());
			l = rooms.get(roomId);
		}
		return l;
	}

	/** A host is on the mic while his own client is in his own room. */
	static boolean onMic(State.User h) {
		if (h.room == null) {
			return false;
		}
		for (Member m : members(h.room.id)) {
			if (m.user == h && m.conn.isOpen()) {
				return true;
			}
		}
		return false;
	}

	private static void serve(Wire.Conn c) throws Exception {
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder k = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			k.append(abc.charAt(State.RND.nextInt(abc.length())));
		}
		Member me = new Member(c, k.toString());
		c.send(Wire.frame(KEY, me.key.getBytes(StandardCharsets.US_ASCII)));
		try {
			byte[] f;
			while ((f = Wire.readFrame(c.socket.getInputStream())) != null) {
				c.lastSeen = System.currentTimeMillis();
				int cmd = Wire.cmd(f);
				if (cmd == ENTER) {
					if (me.room == null && !enter(me, f)) {
						break;
					}
				} else if (me.room == null || cmd == HEARTBEAT_RES) {
					continue;
				} else if (cmd == TALK) {
					talk(me, f);
				} else if (cmd == GIFT) {
					gift(me, f);
				} else if (cmd == GIFT_LUX) {
					giftLux(me, f);
				} else if (cmd == COIN) {
					byte[] b = new byte[32];
					Wire.put32(b, 4, me.user.idx);
					Wire.put32(b, 8, Wire.i32(f, 24));
					Wire.putStr(b, 12, 20, String.valueOf(me.user.coin));
					c.send(Wire.frame(COIN, b));
				}
			}
		} finally {
			leave(me);
		}
	}

	// ---------------------------------------------------------------- entry

	private static boolean enter(Member me, byte[] f) {
		String key = Wire.cstr(f, 16, 32);
		String uid = Wire.cstr(f, 16 + 32, 20);
		String pwd = Wire.cstr(f, 16 + 52, 20, StandardCharsets.UTF_8);
		String roomId = Wire.cstr(f, 16 + 72, 20);
		String roomPwd = Wire.cstr(f, 16 + 92, 20, Wire.GBK);
		State.User u = State.S.byPlatidx(Wire.toInt(uid, -1));
		State.Room room;
		synchronized (State.S) {
			room = State.S.rooms.get(Wire.toInt(roomId, -1));
		}
		int res;
		if (!key.equals(me.key) || u == null || !State.pwdOk(u, pwd)) {
			res = 1;
		} else if (room == null) {
			res = 9;
		} else if (!room.password.isEmpty() && !room.password.equals(roomPwd)) {
			res = 2;
		} else if (room.vipOnly && !State.isVip(u) && !State.isHost(u)) {
			res = 5;
		} else if (u.level < room.minLevel && !State.isHost(u)) {
			res = 21;
		} else if (others(room, u) >= room.capacity) {
			res = 8;
		} else {
			res = 0;
		}
		byte[] r = new byte[144];
		r[0] = (byte) res;
		if (res != 0) {
			me.conn.send(Wire.frame(ENTER_RES, r));
			return false;
		}
		for (Member old : members(room.id)) {
			if (old.user == u) {
				byte[] elsewhere = new byte[21];
				elsewhere[0] = 10;
				old.conn.send(Wire.frame(ENTER_RES, elsewhere));
				old.conn.close();
				leave(old);
			}
		}
		me.user = u;
		me.room = room;
		Wire.putStr(r, 1, 15, "000000000000000");
		r[1 + 15] = (byte) (room.vipOnly ? 1 : 0);
		Wire.put32(r, 64 + 6 * 4, u.platidx);
		Wire.put32(r, 64 + 16 * 4, 1);
		me.conn.send(Wire.frame(ENTER_RES, r));
		me.conn.send(trans(0, "<dx><ip>" + State.ADVERTISE + "</ip></dx><wt><ip>" + State.ADVERTISE + "</ip></wt>"));
		me.conn.send(trans(1, MEDIA));

		String info = "<RI><RN>" + Wire.b64(room.name) + "</RN><RD>" + Wire.b64(room.notice) + "</RD><PW>"
				+ (room.password.isEmpty() ? "" : Wire.b64(room.password)) + "</PW><RT>" + Wire.b64(room.owner.nick)
				+ "</RT><RM>" + room.owner.platidx + "</RM></RI>";
		me.conn.send(lengthFrame(ROOM_INFO, info.getBytes(StandardCharsets.US_ASCII), false));

		byte[] mine = new byte[100];
		Wire.put32(mine, 0, Wire.capped(u.coin));
		Wire.put32(mine, 4, Wire.capped(u.score));
		me.conn.send(Wire.frame(MY_INFO, mine));

		List<Member> l = members(room.id);
		l.add(me);
		byte[] list = userList(room);
		me.conn.send(list);
		byte[] add = lengthFrame(USER_ADD, ui(u, null).getBytes(StandardCharsets.US_ASCII), false);
		for (Member m : l) {
			if (m != me) {
				m.conn.send(add);
				if (u == room.owner) {
					m.conn.send(list);
				}
			}
		}
		if (u == room.owner) {
			byte[] onMic = Offline.push(Offline.HOST_ON_MIC, Wire.obj("szHeadUrl", u.head, "oldIdx", String.valueOf(u.platidx),
					"szMyName", u.nick, "nIdx", String.valueOf(u.idx)));
			for (int fan : State.S.followers(u.idx)) {
				Offline.send(fan, onMic);
			}
			byte[] ds;
			synchronized (State.S) {
				ds = Offline.push(Offline.HOST_ON_MIC_ALL, Wire.obj("nMemIdx", u.idx, "oldIdx", u.platidx, "strMyName", u.nick,
						"strHeadUrl", u.head, "nSex", u.sex, "strProvince", u.province, "BirthDay", u.age, "Height", u.height,
						"PhotoNum", State.S.photoCount(u), "strCity", u.city, "nRoomIdx", room.id, "strRoomIP", State.ADVERTISE,
						"nRoomPort", State.ROOM_PORT, "FromType", 0, "LevelNun", u.aos));
			}
			for (Offline.Session se : Offline.sessions.values()) {
				if (se.idx != u.idx) {
					se.conn.send(ds);
				}
			}
		}
		return true;
	}

	private static int others(State.Room room, State.User u) {
		int n = 0;
		for (Member m : members(room.id)) {
			if (m.user != u) {
				n++;
			}
		}
		return n;
	}

	private static void leave(Member me) {
		if (me.room == null) {
			return;
		}
		List<Member> l = members(me.room.id);
		if (!l.remove(me)) {
			return;
		}
		byte[] b = new byte[40];
		Wire.putStr(b, 0, 20, String.valueOf(me.user.platidx));
		byte[] del = Wire.frame(USER_DEL, b);
		for (Member m : l) {
			m.conn.send(del);
		}
	}

	/** 0x01119251: type 0 the relay's addresses, type 1 its audio/video settings; the XML the client wraps in <Log>. */
	private static byte[] trans(int type, String xml) {
		byte[] x = xml.getBytes(StandardCharsets.US_ASCII);
		byte[] head = new byte[12];
		Wire.put32(head, 0, type);
		Wire.put32(head, 4, x.length);
		Wire.put32(head, 8, MEDIA_PORT);
		return Wire.frame(TRANS, head, x);
	}

	/** A frame whose body is an int length followed by the data (zlib-compressed when asked). */
	private static byte[] lengthFrame(int cmd, byte[] data, boolean zip) {
		byte[] len = new byte[4];
		Wire.put32(len, 0, data.length);
		return Wire.frame(cmd, len, zip ? Wire.zlib(data) : data);
	}

	/** The 0x0281 list: every member in RU, the owner on mic 0 in CV while he is in the room. */
	private static byte[] userList(State.Room room) {
		StringBuilder sb = new StringBuilder("<R><RU>");
		boolean ownerIn = false;
		for (Member m : members(room.id)) {
			sb.append(ui(m.user, null));
			ownerIn |= m.user == room.owner;
		}
		sb.append("</RU><PL></PL><CV>");
		if (ownerIn) {
			sb.append(ui(room.owner, 0));
		}
		sb.append("</CV></R>");
		return lengthFrame(USER_LIST, sb.toString().getBytes(StandardCharsets.US_ASCII), true);
	}

	/** One <UI> entry; INFO has the 22 '#' fields the client splits (leader, level, VIP, ..., guest, status, fromType). */
	private static String ui(State.User u, Integer pos) {
		String name = u.nick.isEmpty() ? u.name : u.nick;
		int[] info = new int[22];
		info[1] = u.level;
		info[2] = State.isVip(u) ? 1 : 0;
		info[9] = 1;
		info[14] = u.guest ? 1 : 0;
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < info.length; i++) {
			in.append(i == 0 ? "" : "#").append(info[i]);
		}
		return "<UI><ID>" + u.platidx + "</ID>" + (pos == null ? "" : "<POS>" + pos + "</POS>") + "<UN>" + Wire.b64(u.name)
				+ "</UN><NM>" + Wire.b64(name) + "</NM><RN>" + Wire.b64(name) + "</RN><SX>" + u.sex + "</SX><LVS></LVS><INFO>"
				+ in + "</INFO></UI>";
	}

	private static Member memberOf(State.Room room, int platidx) {
		for (Member m : members(room.id)) {
			if (m.user.platidx == platidx) {
				return m;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- chat

	/** 565: private (type 1) to one member plus echo; public to everybody in the room. */
	private static void talk(Member me, byte[] f) {
		int type = f[16];
		int len = Wire.i32(f, 16 + 24);
		if (len <= 0 || 44 + len > f.length) {
			return;
		}
		byte[] body = new byte[len];
		System.arraycopy(f, 44, body, 0, len);
		Document d = Wire.xml(body);
		String text = d == null ? new String(body, Wire.GBK) : Wire.xmlGet(d, "Tx");
		if (type == 1) {
			int toPlat = Wire.toInt(Wire.cstr(f, 17, 20), -1);
			Member to = memberOf(me.room, toPlat);
			if (to != null) {
				to.conn.send(f);
			}
			State.User target = to != null ? to.user : State.S.byPlatidx(toPlat);
			State.S.logChat(me.user.idx, target == null ? 0 : target.idx, "room " + me.room.id, text, to != null);
			me.conn.send(f);
		} else {
			for (Member m : members(me.room.id)) {
				m.conn.send(f);
			}
		}
	}

	// ---------------------------------------------------------------- gifts

	/** 0x00102301: a normal gift; -3 when the recipient is not in this room. */
	private static void gift(Member me, byte[] f) {
		byte[] b = new byte[76];
		System.arraycopy(f, 16, b, 0, Math.min(76, f.length - 16));
		int index = Wire.i32(b, 4);
		int toPlat = Wire.i32(b, 24);
		int num = Wire.i32(b, 44);
		Member to = memberOf(me.room, toPlat);
		int ret;
		synchronized (State.S) {
			ret = to == null ? -3 : State.S.gift(me.user, to.user, index, num);
			b[0] = 1;
			Wire.put32(b, 8, num);
			Wire.put32(b, 16, ret);
			Wire.put32(b, 20, me.user.platidx);
			Wire.put32(b, 28, me.room.owner.platidx);
			Wire.put32(b, 32, Wire.capped(me.user.coin));
			if (to != null) {
				Wire.put32(b, 36, Wire.capped(State.cashItem(index) ? to.user.coin : to.user.score));
			}
			Wire.put32(b, 40, Wire.capped(me.room.owner.score));
		}
		byte[] out = Wire.frame(GIFT, b);
		if (ret != 1) {
			me.conn.send(out);
			return;
		}
		for (Member m : members(me.room.id)) {
			m.conn.send(out);
		}
		me.conn.send(cash(me.user, 1));
		to.conn.send(cash(to.user, 4));
		giftPush(me.user, to.user, index, num);
	}

	/** 0x2401: a luxurious gift; each side gets its own cash in nUserCash. */
	private static void giftLux(Member me, byte[] f) {
		byte[] b = new byte[348];
		System.arraycopy(f, 16, b, 0, Math.min(348, f.length - 16));
		int index = Wire.i32(b, 0);
		int toPlat = Wire.i32(b, 16);
		int num = Wire.i32(b, 36);
		Member to = memberOf(me.room, toPlat);
		int ret;
		byte[] forTo = null;
		synchronized (State.S) {
			ret = to == null ? -3 : State.S.gift(me.user, to.user, index, num);
			Wire.put32(b, 4, num);
			Wire.put32(b, 8, ret);
			Wire.put32(b, 12, me.user.platidx);
			Wire.put32(b, 20, me.room.owner.platidx);
			Wire.put32(b, 32, Wire.capped(me.room.owner.score));
			Wire.putStr(b, 144, 12, new SimpleDateFormat("MM.dd HH:mm").format(new Date()));
			if (to != null) {
				Wire.put32(b, 28, Wire.capped(to.user.score));
				forTo = b.clone();
				Wire.put32(forTo, 24, Wire.capped(to.user.coin));
			}
			Wire.put32(b, 24, Wire.capped(me.user.coin));
		}
		byte[] out = Wire.frame(GIFT_LUX, b);
		if (ret != 1) {
			me.conn.send(out);
			return;
		}
		for (Member m : members(me.room.id)) {
			m.conn.send(m == to ? Wire.frame(GIFT_LUX, forTo) : out);
		}
		giftPush(me.user, to.user, index, num);
	}

	/** 0x01119244: nType 1 = cash, 4 = cash and score. */
	private static byte[] cash(State.User u, int type) {
		byte[] b = new byte[112];
		Wire.put64(b, 0, type);
		Wire.put64(b, 8, u.coin);
		Wire.put64(b, 16, u.score);
		return Wire.frame(CASH, b);
	}

	/** 197184 to the recipient's offline session (queued when away): the interaction list's gift line. */
	private static void giftPush(State.User from, State.User to, int index, int num) {
		String one = Wire.obj("useridx", from.idx, "platidx", from.platidx, "nickname", from.nick, "headurl", from.head,
				"sex", from.sex, "city", from.city, "fromname", from.nick, "itemidx", index, "itemnum", num);
		List<Object> l = new ArrayList<Object>();
		l.add(new Wire.Raw(one));
		Offline.sendOrQueue(to.idx, Offline.push(Offline.GIFT_PUSH, Wire.obj("info", new Wire.Raw(Wire.arr(l)))));
	}
}
