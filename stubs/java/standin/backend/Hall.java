/*
 * Stand-in for the app's backend (not available): the hall ("login") server that LoginSocket talks
 * to on TCP 7532 — account/password login (cmd 8) and third-party/phone login (cmd 9), answered
 * with the 157-byte result frame and, on success, the user-info JSON frame (cmd 2, GB2312).
 */
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Hall {

	static final int LOGIN = 8;
	static final int LOGIN_THIRD = 9;
	static final int LOGIN_RES = 0x80000001;
	static final int USER_INFO = 2;

	private Hall() {
	}

	static void serve(Wire.Conn c) throws Exception {
		byte[] f;
		while ((f = Wire.readFrame(c.socket.getInputStream())) != null) {
			int cmd = Wire.cmd(f);
			State.User u = null;
			int res;
			boolean third = cmd == LOGIN_THIRD;
			if (cmd == LOGIN) {
				String name = Wire.cstr(f, 16, 20, StandardCharsets.UTF_8);
				String pwd = Wire.cstr(f, 16 + 20, 20, StandardCharsets.UTF_8);
				u = State.S.byName(name);
				res = u != null && u.pwd.equals(pwd) ? 0 : 1;
			} else if (third) {
				int type = Wire.i32(f, 16);
				String openid = Wire.cstr(f, 16 + 4, 100, StandardCharsets.UTF_8);
				String mobile = Wire.cstr(f, 16 + 104, 20, StandardCharsets.UTF_8);
				if (type == 20) {
					u = State.S.byPhone(mobile);
					res = u == null ? 100 : (u.phoneDevice.equals(openid) ? 0 : 101);
				} else {
					u = State.S.byBind(type, openid);
					res = u == null ? 100 : 0;
				}
			} else {
				continue;
			}
			byte[] r = new byte[141];
			r[0] = (byte) res;
			if (res == 0) {
				Wire.putStr(r, 101, 20, String.valueOf(u.idx));
			}
			c.send(Wire.frame(LOGIN_RES, r));
			if (res == 0) {
				State.S.loggedIn(u);
				// the client binds its handler while the result is on its way; the info follows a moment later
				Thread.sleep(300);
				c.send(Wire.frame(USER_INFO, info(u, third).getBytes(Wire.GBK)));
			}
		}
	}

	/** {"info":{...}} from the user record; numbers travel as strings except fromtype. */
	static String info(State.User u, boolean third) {
		synchronized (State.S) {
			List<Object> kv = new ArrayList<Object>(Arrays.asList("userid", String.valueOf(u.idx), "username", u.name, "pwd",
					third ? u.pwd : "", "headurl", u.head, "nickname", u.nick.isEmpty() ? "" : Wire.b64(u.nick), "level",
					String.valueOf(u.level), "coin", String.valueOf(u.coin), "arrow", String.valueOf(State.S.paidOrders(u, 2)),
					"sex", String.valueOf(u.sex), "usertype", u.guest ? "1" : "0", "platidx", String.valueOf(u.platidx), "platid",
					u.name, "addnum", String.valueOf(State.S.followers(u.idx).size()), "datenum", String.valueOf(u.loginDays),
					"fromtype", 0));
			if (!u.expireTime.isEmpty()) {
				kv.add("expireTime");
				kv.add(u.expireTime);
			}
			return Wire.obj("info", new Wire.Raw(Wire.obj(kv.toArray())));
		}
	}
}
