/*
 * Stand-in for the app's backend (not available): the in-memory state of the backend and its
 * business rules — accounts, profiles, follows, photos and comments, the coin ledger and the ranks
 * computed from it, missions, SMS codes, bindings, free talk, orders and refunds, notices and the
 * stored 1:1 messages. Seeded from stubs/backend-seed.properties; nothing is persisted.
 */
package standin.backend;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.Web;

final class State {

	/** AppStatus.Key, the HTTP signing secret (contract). */
	static final String KEY = "whisper_meme_key";
	/** The address written into everything the app later dials. */
	static final String ADVERTISE = System.getProperty("standin.address", "127.0.0.1");
	static final int HALL_PORT = 7532;
	static final int OFFLINE_PORT = 7533;
	static final int ROOM_PORT = 7534;
	/** Level mapping of the contract: >= 20 host, >= 11 VIP, else ordinary. */
	static final int LEVEL_HOST = 20;
	static final int LEVEL_VIP = 11;
	/** platidx = useridx + this, so useridx/platidx mix-ups show. */
	static final int PLAT_OFFSET = 1000000;

	static final SecureRandom RND = new SecureRandom();

	static final State S = new State();

	// ---------------------------------------------------------------- records

	static final class User {
		int idx;
		int platidx;
		String name;
		String pwd;
		String nick = "";
		String head = "";
		String signature = "";
		String province = "";
		String city = "";
		int sex = 1;
		int level = 1;
		int canModifySex = 1;
		int aos;
		long coin;
		long score;
		long loveliness;
		boolean guest;
		String expireTime = "";
		int age = 18;
		String height = "";
		double lat;
		double lng;
		/** Bindings by bind type (1 QQ, 2 WeChat, 3 Weibo, 10 Zalveren) -> open id. */
		final Map<Integer, String> binds = new HashMap<Integer, String>();
		String phone = "";
		/** The device key (IMEI md5) the phone was bound with. */
		String phoneDevice = "";
		final Set<String> missions = new TreeSet<String>();
		int freeTalk;
		boolean bindRewardClaimed;
		String onlineRewardDay = "";
		/** Hosts whose chat this user unlocked with a free-talk credit. */
		final Set<Integer> freeHosts = new LinkedHashSet<Integer>();
		/** Ratings of hosts: host useridx -> 1 satisfied / 0 not. */
		final Map<Integer, Integer> ratings = new HashMap<Integer, Integer>();
		String lastLoginDay = "";
		int loginDays;
		Room room;
	}

	static final class Room {
		int id;
		User owner;
		String name = "";
		String notice = "";
		String password = "";
		boolean vipOnly;
		int minLevel;
		int capacity = 100;
	}

	static final class Photo {
		int id;
		User owner;
		String url;
		String description = "";
		int width;
		int height;
		String longitude = "0";
		String latitude = "0";
		String place = "";
		int audit = 1;
		int digg;
		int replies;
		String created;
	}

	static final class Comment {
		int id;
		int photoId;
		User author;
		String content;
		String time;
		Comment quote;
	}

	static final class Order {
		String billno;
		User user;
		int amount;
		long cash;
		int payType;
		int ext;
		int hostIdx;
		String subject = "";
		/** created, paid, refund, exchanged. */
		String status = "created";
	}

	static final class Ledger {
		long time;
		int idx;
		long coins;
		long score;
		long balance;
		String kind;
		String note;
	}

	static final class Chat {
		long time;
		int from;
		int to;
		String channel;
		String text;
		boolean delivered;
	}

	static final class Item {
		int index;
		String name;
		String pic;
		long value;
		long score;
	}

	// ---------------------------------------------------------------- data

	final Properties cfg = new Properties();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final List<Ledger> ledger = new ArrayList<Ledger>();
	final List<Chat> chats = new ArrayList<Chat>();
	final Map<String, String[]> sms = new HashMap<String, String[]>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Lines sent to the Umeng feedback service: time, app, content. */
	final List<String[]> feedback = new ArrayList<String[]>();
	/** Frames waiting for a user's next offline login, in arrival order. */
	final Map<Integer, List<byte[]>> pending = new HashMap<Integer, List<byte[]>>();
	/** Assistant notices (66112): nIdx, addressee (0 = everybody), JSON. */
	final List<Object[]> notices = new ArrayList<Object[]>();
	final List<String> greetings = new ArrayList<String>();

	/** Baidu LBS key and geotable id handed out by the offline login; the LBS search checks them. */
	final String baiduAk = "standin" + Long.toHexString(RND.nextLong() & 0xffffffffffL);
	final int geotableId = 100000 + RND.nextInt(800000);

	int nextIdx = 10001;
	int nextPhoto = 1;
	int nextComment = 1;
	int nextNotice = 1;
	int nextOrder = 1;
	int nextFile = 1;
	int greetSeq;

	/** The gift catalogue, read at first use. */
	private Map<Integer, Item> items;

	private State() {
	}

	// ---------------------------------------------------------------- seed

	static File base() {
		return new File(System.getProperty("user.dir"));
	}

	private boolean loaded;

	synchronized void load() throws Exception {
		if (loaded) {
			return;
		}
		loaded = true;
		File seed = new File(System.getProperty("standin.seed", new File(base(), "stubs/backend-seed.properties").getPath()));
		try (InputStream in = Files.newInputStream(seed.toPath())) {
			cfg.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		for (int i = 1; cfg.containsKey("welcome.info." + i); i++) {
			greetings.add(cfg.getProperty("welcome.info." + i));
		}
		for (int i = 1; cfg.containsKey("host." + i + ".idx"); i++) {
			String p = "host." + i + ".";
			User u = new User();
			u.idx = Integer.parseInt(cfg.getProperty(p + "idx"));
			u.platidx = u.idx + PLAT_OFFSET;
			u.name = cfg.getProperty(p + "name");
			u.pwd = cfg.getProperty(p + "pwd");
			u.nick = cfg.getProperty(p + "nick");
			u.sex = Integer.parseInt(cfg.getProperty(p + "sex", "0"));
			u.province = cfg.getProperty(p + "province", "");
			u.city = cfg.getProperty(p + "city", "");
			u.lat = Double.parseDouble(cfg.getProperty(p + "lat", "0"));
			u.lng = Double.parseDouble(cfg.getProperty(p + "lng", "0"));
			u.age = Integer.parseInt(cfg.getProperty(p + "age", "20"));
			u.height = cfg.getProperty(p + "height", "");
			u.signature = cfg.getProperty(p + "signature", "");
			u.level = LEVEL_HOST;
			u.canModifySex = 0;
			u.head = "http://files.example/avatar/" + u.idx + ".png";
			u.coin = Long.parseLong(cfg.getProperty(p + "coins", "0"));
			users.put(u.idx, u);
			Room r = new Room();
			r.id = Integer.parseInt(cfg.getProperty(p + "room"));
			r.owner = u;
			r.name = cfg.getProperty(p + "roomname", u.nick);
			r.notice = cfg.getProperty(p + "notice", "");
			r.password = cfg.getProperty(p + "roompwd", "");
			r.vipOnly = "1".equals(cfg.getProperty(p + "viponly", "0"));
			r.minLevel = Integer.parseInt(cfg.getProperty(p + "minlevel", "0"));
			r.capacity = Integer.parseInt(cfg.getProperty(p + "capacity", "100"));
			u.room = r;
			rooms.put(r.id, r);
			if (u.idx >= nextIdx) {
				nextIdx = u.idx + 1;
			}
		}
	}

	long num(String key, long def) {
		try {
			return Long.parseLong(cfg.getProperty(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- time

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static long parseTime(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- users

	synchronized User user(int idx) {
		return users.get(idx);
	}

	synchronized User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	synchronized User byPlatidx(int platidx) {
		return users.get(platidx - PLAT_OFFSET);
	}

	/** The user named by an idx (or, failing that, a login name) text. */
	synchronized User find(String idxOrName) {
		if (idxOrName == null) {
			return null;
		}
		User u = null;
		try {
			u = users.get(Integer.parseInt(idxOrName.trim()));
		} catch (NumberFormatException e) {
			// not a number
		}
		return u != null ? u : byName(idxOrName.trim());
	}

	/** The HTTP callers send the password raw or as md5(pwd); both are accepted. */
	static boolean pwdOk(User u, String given) {
		return u != null && given != null && (given.equals(u.pwd) || given.equalsIgnoreCase(Web.md5(u.pwd)));
	}

	synchronized User newGuest() {
		User u = new User();
		u.idx = nextIdx++;
		u.platidx = u.idx + PLAT_OFFSET;
		u.name = String.valueOf(u.idx);
		String abc = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder pw = new StringBuilder();
		int n = 8 + RND.nextInt(5);
		for (int i = 0; i < n; i++) {
			pw.append(abc.charAt(RND.nextInt(abc.length())));
		}
		u.pwd = pw.toString();
		u.nick = "官人" + u.idx;
		u.guest = true;
		u.head = "http://files.example/avatar/" + u.idx + ".png";
		users.put(u.idx, u);
		long coins = num("guest.coins", 0);
		if (coins > 0) {
			move(u, coins, 0, "注册赠送", "guest account");
		}
		return u;
	}

	/** A host signed up by the operators: a level-20 account with its own room, offline and off the mic. */
	synchronized User newHost(String nick, String province, String city) {
		User u = new User();
		u.idx = nextIdx++;
		u.platidx = u.idx + PLAT_OFFSET;
		u.name = "host_" + u.idx;
		u.pwd = "host" + u.idx;
		u.nick = nick;
		u.head = "http://files.example/avatar/" + u.idx + ".png";
		u.sex = 0;
		u.province = province;
		u.city = city;
		u.level = LEVEL_HOST;
		u.canModifySex = 0;
		users.put(u.idx, u);
		Room r = new Room();
		r.id = 60001;
		while (rooms.containsKey(r.id)) {
			r.id++;
		}
		r.owner = u;
		r.name = nick;
		u.room = r;
		rooms.put(r.id, r);
		return u;
	}

	static boolean isHost(User u) {
		return u.level >= LEVEL_HOST;
	}

	/** VIP: level 11..19 and an expiry time that has not passed (or none). */
	static boolean isVip(User u) {
		if (u.level < LEVEL_VIP || u.level >= LEVEL_HOST) {
			return false;
		}
		return u.expireTime.isEmpty() || parseTime(u.expireTime) > System.currentTimeMillis();
	}

	/** Counts consecutive login days, the "datenum" check-in of the hall reply. */
	synchronized void loggedIn(User u) {
		String d = today();
		if (!d.equals(u.lastLoginDay)) {
			String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
			u.loginDays = yesterday.equals(u.lastLoginDay) ? u.loginDays + 1 : 1;
			u.lastLoginDay = d;
		}
	}

	synchronized int paidOrders(User u, int payType) {
		int n = 0;
		for (Order o : orders.values()) {
			if (o.user == u && o.payType == payType && !o.status.equals("created")) {
				n++;
			}
		}
		return n;
	}

	synchronized List<Integer> followers(int idx) {
		List<Integer> l = new ArrayList<Integer>();
		for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
			if (e.getValue().contains(idx)) {
				l.add(e.getKey());
			}
		}
		return l;
	}

	synchronized Set<Integer> following(int idx) {
		Set<Integer> s = follows.get(idx);
		return s == null ? new LinkedHashSet<Integer>() : new LinkedHashSet<Integer>(s);
	}

	/** true when the follow is new. */
	synchronized boolean follow(int u, int t) {
		Set<Integer> s = follows.get(u);
		if (s == null) {
			s = new LinkedHashSet<Integer>();
			follows.put(u, s);
		}
		return s.add(t);
	}

	synchronized boolean unfollow(int u, int t) {
		Set<Integer> s = follows.get(u);
		return s != null && s.remove(t);
	}

	synchronized int photoCount(User u) {
		int n = 0;
		for (Photo p : photos.values()) {
			if (p.owner == u) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- ledger

	/** Moves coins (and score) of a user and writes the ledger line. */
	synchronized void move(User u, long coins, long score, String kind, String note) {
		u.coin += coins;
		u.score += score;
		Ledger l = new Ledger();
		l.time = System.currentTimeMillis();
		l.idx = u.idx;
		l.coins = coins;
		l.score = score;
		l.balance = u.coin;
		l.kind = kind;
		l.note = note;
		ledger.add(l);
	}

	synchronized List<Ledger> ledgerOf(User u) {
		List<Ledger> l = new ArrayList<Ledger>();
		for (Ledger x : ledger) {
			if (x.idx == u.idx) {
				l.add(x);
			}
		}
		return l;
	}

	/**
	 * Rank rows {user, value}. kind "charm": gift value received, all time (every host listed);
	 * "pay": coins bought with paid orders; "spend": coins spent on gifts; both over the last days.
	 */
	synchronized List<Object[]> rank(String kind, int days, int len) {
		long since = days > 0 ? System.currentTimeMillis() - days * 86400000L : 0;
		Map<Integer, Long> sum = new TreeMap<Integer, Long>();
		if (kind.equals("charm")) {
			for (User u : users.values()) {
				if (isHost(u)) {
					sum.put(u.idx, 0L);
				}
			}
		}
		for (Ledger l : ledger) {
			if (l.time < since) {
				continue;
			}
			long v = 0;
			if (kind.equals("charm") && l.kind.equals("收礼")) {
				v = l.score + l.coins;
			} else if (kind.equals("pay") && l.kind.equals("充值")) {
				v = l.coins;
			} else if (kind.equals("spend") && l.kind.equals("送礼")) {
				v = -l.coins;
			}
			if (v != 0) {
				Long old = sum.get(l.idx);
				sum.put(l.idx, (old == null ? 0 : old) + v);
			}
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<Integer, Long> e : sum.entrySet()) {
			rows.add(new Object[] { users.get(e.getKey()), e.getValue() });
		}
		Collections.sort(rows, (a, b) -> Long.compare((Long) b[1], (Long) a[1]));
		return rows.size() > len ? new ArrayList<Object[]>(rows.subList(0, len)) : rows;
	}

	// ---------------------------------------------------------------- gifts

	/** The gift catalogue: the app's own res/raw/itemconfig.xml, read once (nothing changes it while the stand-in runs). */
	synchronized Map<Integer, Item> items() {
		if (items != null) {
			return items;
		}
		items = new HashMap<Integer, Item>();
		File f = itemConfigFile();
		if (f.exists()) {
			try {
				Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
				NodeList nl = d.getElementsByTagName("item");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					Item it = new Item();
					it.index = Wire.toInt(child(e, "index"), -1);
					it.name = child(e, "itemname");
					it.pic = child(e, "picname");
					it.value = Wire.toInt(child(e, "itemvalue"), 0);
					it.score = Wire.toInt(child(e, "score"), 0);
					if (it.index >= 0) {
						items.put(it.index, it);
					}
				}
			} catch (Exception ex) {
				System.err.println("standin backend: itemconfig.xml unreadable: " + ex);
			}
		}
		return items;
	}

	static File itemConfigFile() {
		return new File(base(), "src/main/res/raw/itemconfig.xml");
	}

	private static String child(Element e, String name) {
		NodeList nl = e.getElementsByTagName(name);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
	}

	/** Items 10000..20000 credit the recipient's cash; the others his score and loveliness. */
	static boolean cashItem(int index) {
		return index >= 10000 && index <= 20000;
	}

	/**
	 * A gift from one user to another: -2 unknown item, -4 recipient is a guest, -1 coins short;
	 * else 1 after debiting the sender and crediting the recipient (cash for items 10000..20000,
	 * otherwise score and loveliness).
	 */
	synchronized int gift(User from, User to, int index, int num) {
		Item it = items().get(index);
		if (it == null || num <= 0) {
			return -2;
		}
		if (to.guest) {
			return -4;
		}
		long price = it.value * num;
		if (from.coin < price) {
			return -1;
		}
		move(from, -price, 0, "送礼", it.name + " x" + num + " -> " + to.nick);
		long credit = it.score > 0 ? it.score * num : price;
		if (cashItem(index)) {
			move(to, credit, 0, "收礼", it.name + " x" + num + " <- " + from.nick);
		} else {
			move(to, 0, credit, "收礼", it.name + " x" + num + " <- " + from.nick);
			to.loveliness += credit;
		}
		return 1;
	}

	// ---------------------------------------------------------------- pay state, free talk

	/**
	 * 66113: 2 when VIP/host, a paid chat order for this host, or a free-talk credit spent on
	 * this host; 1 when some other paid order exists; else 0.
	 */
	synchronized int payState(User u, int hostIdx) {
		if (isVip(u) || isHost(u) || u.freeHosts.contains(hostIdx)) {
			return 2;
		}
		boolean any = false;
		for (Order o : orders.values()) {
			if (o.user != u || o.status.equals("created")) {
				continue;
			}
			if (o.payType == 2 && o.hostIdx == hostIdx) {
				return 2;
			}
			any = true;
		}
		return any ? 1 : 0;
	}

	/** freeTalk.aspx: {ret, num, free}. */
	synchronized String freeTalk(User u, int type, String toIdx, String billno) {
		if (u == null) {
			return Wire.obj("ret", "0", "num", "0", "free", "0");
		}
		int host = Wire.toInt(toIdx == null ? "" : toIdx, 0);
		switch (type) {
		case 1:
			if (u.phone.isEmpty()) {
				return Wire.obj("ret", "0", "num", "0", "free", "0", "msg", "请先绑定手机");
			}
			if (u.bindRewardClaimed) {
				return Wire.obj("ret", "1", "num", "0", "free", "0");
			}
			u.bindRewardClaimed = true;
			u.freeTalk++;
			return Wire.obj("ret", "1", "num", String.valueOf(u.freeTalk), "free", "0");
		case 2:
			if (today().equals(u.onlineRewardDay)) {
				return Wire.obj("ret", "1", "num", "0", "free", "0");
			}
			u.onlineRewardDay = today();
			u.freeTalk++;
			return Wire.obj("ret", "1", "num", String.valueOf(u.freeTalk), "free", "0");
		case 3: {
			Order o = orders.get(billno == null ? "" : billno);
			if (o == null || o.user != u || !(o.status.equals("paid") || o.status.equals("refund"))) {
				return Wire.obj("ret", "0", "num", String.valueOf(u.freeTalk), "free", "0");
			}
			o.status = "exchanged";
			u.freeTalk++;
			long coins = num("freetalk.exchange.coins", 0);
			if (coins > 0) {
				move(u, coins, 0, "退款换币", "order " + o.billno);
			}
			return Wire.obj("ret", "1", "num", String.valueOf(u.freeTalk), "free", "0");
		}
		case 4:
			return Wire.obj("ret", "1", "num", String.valueOf(u.freeTalk), "free", u.freeHosts.contains(host) ? "1" : "0");
		case 5:
			if (u.freeHosts.contains(host)) {
				return Wire.obj("ret", "1", "num", String.valueOf(u.freeTalk), "free", "1");
			}
			if (u.freeTalk <= 0 || user(host) == null) {
				return Wire.obj("ret", "0", "num", String.valueOf(u.freeTalk), "free", "0");
			}
			u.freeTalk--;
			u.freeHosts.add(host);
			return Wire.obj("ret", "1", "num", String.valueOf(u.freeTalk), "free", "1");
		default:
			return Wire.obj("ret", "0", "num", "0", "free", "0");
		}
	}

	// ---------------------------------------------------------------- orders

	synchronized Order createOrder(User u, int amount, long cash, int payType, int ext, int hostIdx, String subject) {
		Order o = new Order();
		o.billno = "SO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", nextOrder++);
		o.user = u;
		o.amount = amount;
		o.cash = cash;
		o.payType = payType;
		o.ext = ext;
		o.hostIdx = hostIdx;
		o.subject = subject == null ? "" : subject;
		orders.put(o.billno, o);
		return o;
	}

	/** The payment provider's notice: marks the order paid once and credits it. */
	synchronized boolean pay(Order o) {
		if (!o.status.equals("created")) {
			return true;
		}
		o.status = "paid";
		User u = o.user;
		if (o.payType == 1) {
			long from = Math.max(System.currentTimeMillis(), isVip(u) ? parseTime(u.expireTime) : 0);
			long days = num("vip.days." + o.ext, 30);
			u.level = Math.max(u.level, LEVEL_VIP);
			if (!isHost(u)) {
				u.expireTime = fmt(from + days * 86400000L);
			}
		}
		move(u, o.cash, 0, "充值", o.subject + " " + o.billno + " ¥" + o.amount);
		return true;
	}

	/** The latest paid order not refunded or exchanged. */
	synchronized Order refundable(User u) {
		Order last = null;
		for (Order o : orders.values()) {
			if (o.user == u && o.status.equals("paid")) {
				last = o;
			}
		}
		return last;
	}

	// ---------------------------------------------------------------- missions

	/** Completes a mission once and credits its reward; returns true when newly completed. */
	synchronized boolean completeMission(User u, String id) {
		if (!u.missions.add(id)) {
			return false;
		}
		long reward = num("mission." + id + ".reward", 0);
		if (reward > 0) {
			move(u, reward, 0, "任务奖励", "mission " + id);
		}
		return true;
	}

	// ---------------------------------------------------------------- sms

	synchronized String newSmsCode(String phone) {
		String code = String.format("%06d", RND.nextInt(1000000));
		long exp = System.currentTimeMillis() + num("sms.ttl.seconds", 300) * 1000L;
		sms.put(phone, new String[] { code, String.valueOf(exp) });
		return code;
	}

	/** Checks (and on success consumes) a code: "" when good, else the reason. */
	synchronized String checkSms(String phone, String code) {
		String[] c = sms.get(phone);
		if (c == null) {
			return "请先获取验证码";
		}
		if (Long.parseLong(c[1]) < System.currentTimeMillis()) {
			sms.remove(phone);
			return "验证码已过期";
		}
		if (!c[0].equals(code == null ? "" : code.trim())) {
			return "验证码错误";
		}
		sms.remove(phone);
		return "";
	}

	synchronized User byPhone(String phone) {
		for (User u : users.values()) {
			if (!u.phone.isEmpty() && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	synchronized User byBind(int type, String openid) {
		for (User u : users.values()) {
			if (openid.equals(u.binds.get(type))) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- messages and pushes

	/** A new random-chat id, numbering the greetings (568) sent. */
	synchronized int nextGreetId() {
		return ++greetSeq;
	}

	synchronized void logChat(int from, int to, String channel, String text, boolean delivered) {
		Chat c = new Chat();
		c.time = System.currentTimeMillis();
		c.from = from;
		c.to = to;
		c.channel = channel;
		c.text = text;
		c.delivered = delivered;
		chats.add(c);
	}

	synchronized void queue(int idx, byte[] frame) {
		List<byte[]> l = pending.get(idx);
		if (l == null) {
			l = new ArrayList<byte[]>();
			pending.put(idx, l);
		}
		l.add(frame);
	}

	synchronized List<byte[]> takePending(int idx) {
		List<byte[]> l = pending.remove(idx);
		return l == null ? new ArrayList<byte[]>() : l;
	}

	synchronized int pendingCount(int idx) {
		List<byte[]> l = pending.get(idx);
		return l == null ? 0 : l.size();
	}

	/** Creates an assistant notice for one user (or 0 = everybody); returns its nIdx and JSON. */
	synchronized Object[] newNotice(int to, String title, String text, String url, String pic) {
		int n = nextNotice++;
		String d = now();
		String json = Wire.obj("nIdx", String.valueOf(n), "szTitle", title, "picurl", pic, "szsysmsg", text, "tipUrl", url,
				"nStata", "1", "showDate", d, "beginDate", d, "endDate", fmt(System.currentTimeMillis() + 30 * 86400000L),
				"updateDate", d, "nType", "1");
		Object[] rec = new Object[] { n, to, json };
		notices.add(rec);
		return rec;
	}

	/** Notices for a user newer than the newest nIdx the client holds. */
	synchronized List<String> noticesAfter(int idx, int num) {
		List<String> l = new ArrayList<String>();
		for (Object[] n : notices) {
			int to = (Integer) n[1];
			if ((Integer) n[0] > num && (to == 0 || to == idx)) {
				l.add((String) n[2]);
			}
		}
		return l;
	}
}
