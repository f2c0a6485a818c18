/*
 * Stand-in for the app's backend (not available): shared helpers of the stand-in servers — the
 * 16-byte little-endian frame of Struct/ProtocolDef, fixed fields, Base64 of GB2312/GBK text, zlib,
 * the HTTP signature, the DES of Des2CodeUtils, a small JSON writer/reader, a connection wrapper
 * and tiny PNGs.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import standin.Web;

final class Wire {

	static final Charset GBK = Charset.forName("GBK");
	static final int HEADER = 16;

	private Wire() {
	}

	// ---------------------------------------------------------------- frames

	/** A whole frame: header (length, command, unix time, serial 0) plus body. */
	static byte[] frame(int cmd, byte[] body) {
		byte[] b = new byte[HEADER + body.length];
		put32(b, 0, b.length);
		put32(b, 4, cmd);
		put32(b, 8, (int) (System.currentTimeMillis() / 1000));
		put32(b, 12, 0);
		System.arraycopy(body, 0, b, HEADER, body.length);
		return b;
	}

	static byte[] frame(int cmd, byte[] head, byte[] tail) {
		byte[] body = new byte[head.length + tail.length];
		System.arraycopy(head, 0, body, 0, head.length);
		System.arraycopy(tail, 0, body, head.length, tail.length);
		return frame(cmd, body);
	}

	/** Reads one frame (header included); null at the end of the stream or on a bad length. */
	static byte[] readFrame(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] head = new byte[HEADER];
		try {
			din.readFully(head);
		} catch (EOFException e) {
			return null;
		}
		int len = i32(head, 0);
		if (len < HEADER || len >= 10 * 1024 * 1024) {
			return null;
		}
		byte[] b = new byte[len];
		System.arraycopy(head, 0, b, 0, HEADER);
		din.readFully(b, HEADER, len - HEADER);
		return b;
	}

	static int cmd(byte[] frame) {
		return i32(frame, 4);
	}

	static int i32(byte[] b, int off) {
		if (off + 4 > b.length) {
			return 0;
		}
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	static void put32(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	/** v for an int field, capped at Integer.MAX_VALUE (coins and scores are longs). */
	static int capped(long v) {
		return (int) Math.min(Integer.MAX_VALUE, v);
	}

	static void put64(byte[] b, int off, long v) {
		for (int i = 0; i < 8; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	/** Text of a fixed NUL-padded field, up to the first NUL, trimmed. */
	static String cstr(byte[] b, int off, int n, Charset cs) {
		int end = off;
		int max = Math.min(b.length, off + n);
		while (end < max && b[end] != 0) {
			end++;
		}
		if (end <= off) {
			return "";
		}
		return new String(b, off, end - off, cs).trim();
	}

	static String cstr(byte[] b, int off, int n) {
		return cstr(b, off, n, StandardCharsets.ISO_8859_1);
	}

	/** Copies s into the fixed field at off (at most n bytes; the rest stays zero). */
	static void putStr(byte[] b, int off, int n, byte[] s) {
		System.arraycopy(s, 0, b, off, Math.min(n, s.length));
	}

	static void putStr(byte[] b, int off, int n, String s) {
		putStr(b, off, n, s.getBytes(StandardCharsets.ISO_8859_1));
	}

	// ---------------------------------------------------------------- text

	/** Base64 of the GBK (GB2312) bytes of s, as the app's names travel. */
	static String b64(String s) {
		return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(GBK));
	}

	static byte[] zlib(byte[] data) {
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			int n = d.deflate(buf);
			out.write(buf, 0, n);
		}
		d.end();
		return out.toByteArray();
	}

	/** md5(md5(fields + Key)), the signature of the app's HTTP calls. */
	static String sign(String joined) {
		return Web.md5(Web.md5(joined + State.KEY));
	}

	/** Reverses Des2CodeUtils.encrypt: DES/ECB/PKCS5Padding, key "whisper8", lowercase hex. */
	static String desDecrypt(String hex) {
		try {
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec("whisper8".getBytes(StandardCharsets.US_ASCII))));
			return new String(c.doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- XML

	/** Parses the app's chat XML (GB2312/GBK bytes, any prolog) into a DOM; null when malformed. */
	static org.w3c.dom.Document xml(byte[] bytes) {
		String s = new String(bytes, GBK).trim();
		int nul = s.indexOf('\0');
		if (nul >= 0) {
			s = s.substring(0, nul).trim();
		}
		if (s.startsWith("<?")) {
			s = s.substring(s.indexOf("?>") + 2);
		}
		try {
			return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader(s)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Text of the first element named tag, "" when absent. */
	static String xmlGet(org.w3c.dom.Document d, String tag) {
		org.w3c.dom.NodeList nl = d.getElementsByTagName(tag);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
	}

	static void xmlSet(org.w3c.dom.Document d, String tag, String value) {
		org.w3c.dom.NodeList nl = d.getElementsByTagName(tag);
		if (nl.getLength() > 0) {
			nl.item(0).setTextContent(value);
		}
	}

	/** The document as GB2312-declared GBK bytes. */
	static byte[] xmlBytes(org.w3c.dom.Document d) {
		try {
			javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
			java.io.StringWriter w = new java.io.StringWriter();
			t.transform(new javax.xml.transform.dom.DOMSource(d), new javax.xml.transform.stream.StreamResult(w));
			return ("<?xml version=\"1.0\" encoding=\"GB2312\"?>" + w).getBytes(GBK);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- JSON

	/** A JSON text that goes into a document as it is. */
	static final class Raw {
		final String s;

		Raw(String s) {
			this.s = s;
		}

		@Override
		public String toString() {
			return s;
		}
	}

	/** {"k1":v1,...} from alternating keys and values (String, Number, Boolean, Raw, null). */
	static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(quote(String.valueOf(kv[i]))).append(':').append(value(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	static String arr(List<?> items) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(value(items.get(i)));
		}
		return sb.append(']').toString();
	}

	static String value(Object v) {
		if (v == null) {
			return "null";
		}
		if (v instanceof Raw || v instanceof Number || v instanceof Boolean) {
			return v.toString();
		}
		return quote(v.toString());
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	/** Parses JSON into Map/List/String/Double/Boolean/null; throws IllegalArgumentException. */
	static Object parseJson(String s) {
		int[] pos = { 0 };
		Object v = parseValue(s, pos);
		skipWs(s, pos);
		if (pos[0] != s.length()) {
			throw new IllegalArgumentException("trailing text at " + pos[0]);
		}
		return v;
	}

	private static void skipWs(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) {
			p[0]++;
		}
	}

	private static Object parseValue(String s, int[] p) {
		skipWs(s, p);
		if (p[0] >= s.length()) {
			throw new IllegalArgumentException("unexpected end");
		}
		char c = s.charAt(p[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			p[0]++;
			skipWs(s, p);
			if (p[0] < s.length() && s.charAt(p[0]) == '}') {
				p[0]++;
				return m;
			}
			while (true) {
				skipWs(s, p);
				String k = parseString(s, p);
				skipWs(s, p);
				expect(s, p, ':');
				m.put(k, parseValue(s, p));
				skipWs(s, p);
				if (p[0] < s.length() && s.charAt(p[0]) == ',') {
					p[0]++;
					continue;
				}
				expect(s, p, '}');
				return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			p[0]++;
			skipWs(s, p);
			if (p[0] < s.length() && s.charAt(p[0]) == ']') {
				p[0]++;
				return l;
			}
			while (true) {
				l.add(parseValue(s, p));
				skipWs(s, p);
				if (p[0] < s.length() && s.charAt(p[0]) == ',') {
					p[0]++;
					continue;
				}
				expect(s, p, ']');
				return l;
			}
		}
		if (c == '"') {
			return parseString(s, p);
		}
		if (s.startsWith("true", p[0])) {
			p[0] += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", p[0])) {
			p[0] += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", p[0])) {
			p[0] += 4;
			return null;
		}
		int st = p[0];
		while (p[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(p[0])) >= 0) {
			p[0]++;
		}
		if (st == p[0]) {
			throw new IllegalArgumentException("bad value at " + st);
		}
		return Double.valueOf(s.substring(st, p[0]));
	}

	private static void expect(String s, int[] p, char c) {
		if (p[0] >= s.length() || s.charAt(p[0]) != c) {
			throw new IllegalArgumentException("expected " + c + " at " + p[0]);
		}
		p[0]++;
	}

	private static String parseString(String s, int[] p) {
		expect(s, p, '"');
		StringBuilder sb = new StringBuilder();
		while (p[0] < s.length()) {
			char c = s.charAt(p[0]++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				if (p[0] >= s.length()) {
					break;
				}
				char e = s.charAt(p[0]++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16));
					p[0] += 4;
					break;
				default:
					sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		throw new IllegalArgumentException("unterminated string");
	}

	// ---------------------------------------------------------------- connections

	/** One TCP peer; writes are serialized so frames of different threads never interleave. */
	static final class Conn {
		final Socket socket;
		private final OutputStream out;
		volatile long lastSeen = System.currentTimeMillis();

		Conn(Socket s) throws IOException {
			socket = s;
			out = s.getOutputStream();
		}

		synchronized boolean send(byte[] frame) {
			try {
				out.write(frame);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		boolean isOpen() {
			return !socket.isClosed();
		}
	}

	// ---------------------------------------------------------------- images

	/** A 16x16 one-colour PNG whose colour comes from the name (gift icons, avatars, banners). */
	static byte[] png(String name) {
		int rgb = name.hashCode() | 0x404040;
		int w = 16;
		int h = 16;
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0; y < h; y++) {
			int row = y * (1 + 3 * w);
			for (int x = 0; x < w; x++) {
				raw[row + 1 + 3 * x] = (byte) (rgb >> 16);
				raw[row + 2 + 3 * x] = (byte) (rgb >> 8);
				raw[row + 3 + 3 * x] = (byte) rgb;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 }, 0, 8);
		byte[] ihdr = new byte[13];
		ihdr[0] = 0;
		ihdr[3] = (byte) w;
		ihdr[7] = (byte) h;
		ihdr[8] = 8;
		ihdr[9] = 2;
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", zlib(raw));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		len[0] = (byte) (data.length >> 24);
		len[1] = (byte) (data.length >> 16);
		len[2] = (byte) (data.length >> 8);
		len[3] = (byte) data.length;
		out.write(len, 0, 4);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c }, 0, 4);
	}
}
