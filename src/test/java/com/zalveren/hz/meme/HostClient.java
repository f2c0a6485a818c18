/*
 * Speaks a length-prefixed, little-endian frame protocol to the backend over two sockets: port
 * 7533 for the login made by online() and port 7534 for the room joined by inRoom(). Every
 * outgoing frame goes through send and every incoming one is cut by frame. Each opened socket gets
 * a daemon reader from listen, which collects the Tx text of each frame into heard. say needs
 * inRoom first, and greet and tell need online first, because they write to the socket that call
 * opens. close ends both sockets, and with them the readers.
 */
package com.zalveren.hz.meme;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A host's own client, the counterpart the app's user chats with: it logs the host in on the
 * offline server and into his room (where he sits on the mic), answers the room's heartbeats,
 * sends private lines and keeps the lines it hears. Seeded hosts: 小美 8001 (杭州, room 60001),
 * 玲玲 8002 (杭州, room 60002).
 */
final class HostClient implements AutoCloseable {
	static final Charset GB = Charset.forName("GBK");
	final int idx;
	final int platidx;
	final String nickname;
	private final String password;
	private final int room;
	private Socket offline;
	private Socket roomSocket;
	/**
	 * The reader threads write to this list and the test thread reads it through heard(String),
	 * which is why it is copy-on-write.
	 */
	final List<String> heard = new CopyOnWriteArrayList<>();

	HostClient(int idx, String password, String nickname, int room) {
		this.idx = idx;
		// Fixed offset from idx: 8001 gives 1008001, the value MessageStoreRulesTest uses for the
		// same host.
		this.platidx = idx + 1000000;
		this.password = password;
		this.nickname = nickname;
		this.room = room;
	}

	static HostClient xiaomei() {
		return new HostClient(8001, "mei8001", "小美", 60001);
	}

	static HostClient lingling() {
		return new HostClient(8002, "ling8002", "玲玲", 60002);
	}

	/** Logs in on the offline server, as the host's app does at start. */
	HostClient online() throws IOException {
		offline = new Socket(Phone.BACKEND, 7533);
		// An 84-byte body with idx in its first four bytes; every other byte stays zero.
		ByteBuffer body = le(84).putInt(idx);
		send(offline, 0x805, body.array());
		listen(offline);
		return this;
	}

	/** Enters his own room, which puts him on the mic. */
	HostClient inRoom() throws IOException {
		roomSocket = new Socket(Phone.BACKEND, 7534);
		DataInputStream in = new DataInputStream(roomSocket.getInputStream());
		// The first frame on the room socket is read before anything is sent. Its bytes 16 to 23,
		// the first eight after its 16-byte header, are copied to the start of the login body.
		byte[] key = frame(in);
		ByteBuffer body = le(132);
		body.put(key, 16, 8);
		// Strings go in at absolute offsets in the zero-filled buffer, so each field is
		// zero-padded up to the next offset, e.g. the platidx text fills part of 32..51.
		put(body, 32, String.valueOf(platidx));
		put(body, 52, password);
		put(body, 72, String.valueOf(room));
		put(body, 112, "105");
		body.putInt(128, platidx);
		send(roomSocket, 0x1246, body.array());
		listen(roomSocket);
		return this;
	}

	/** Leaves his room (off the mic) and stays online. */
	void leaveRoom() throws IOException {
		// Closing ends this socket's reader. Setting the field to null lets close() skip it, and a
		// later say throws NullPointerException until inRoom runs again.
		roomSocket.close();
		roomSocket = null;
	}

	/** Says a private line in his room to the user with this platidx. */
	void say(long toPlatidx, String text) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log><Fr>" + b64(nickname) + "</Fr><Fa></Fa><B>0</B><I>0</I><U>0</U>"
				+ "<FC>0</FC><Tx>" + text + "</Tx><Tp></Tp><To></To><CF>" + platidx + "</CF><CT>" + toPlatidx + "</CT><Ft></Ft>"
				+ "<Fs>14</Fs><Rp>0</Rp><Fidx>" + idx + "</Fidx><Fp>0</Fp></Log>";
		byte[] x = xml.getBytes(GB);
		// Body layout: byte 0 is set to 1, the recipient platidx text starts at byte 1, the XML
		// length sits at 24 and the XML starts at 28. A 10-byte XML makes a 38-byte body.
		ByteBuffer body = le(28 + x.length);
		body.put(0, (byte) 1);
		put(body, 1, String.valueOf(toPlatidx));
		body.putInt(24, x.length);
		body.position(28);
		body.put(x);
		send(roomSocket, 0x235, body.array());
	}

	/** Greets a user (568) from the offline server, as the host's app does; the server fills in the line. */
	void greet(long toIdx) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log><Fr>" + b64(nickname) + "</Fr><Fa></Fa><Fp>0</Fp><Tx>%s</Tx>"
				+ "<To></To><CF>" + platidx + "</CF><CT>" + (toIdx + 1000000) + "</CT><Sid>0</Sid><Ridx>" + room + "</Ridx><Ft>"
				+ System.currentTimeMillis() + "</Ft><CFx>" + idx + "</CFx><CTx>" + toIdx + "</CTx><Rh></Rh><Fl>20</Fl><Tl>1</Tl>"
				+ "<Ffp>0</Ffp></Log>";
		byte[] x = xml.getBytes(GB);
		ByteBuffer body = le(100 + x.length);
		// The cast happens before the addition, so toIdx 10001 is written as 1010001. The XML
		// length goes at 4, the room at 96 and the XML from byte 100.
		body.putInt(0, (int) toIdx + 1000000);
		body.putInt(4, x.length);
		body.putInt(96, room);
		body.position(100);
		body.put(x);
		send(offline, 0x238, body.array());
	}

	/**
	 * Writes a 1:1 line on the offline server to a user (kept for him while he is away); his platidx
	 * is his idx + 1000000, as the backend stand-in gives every user.
	 */
	void tell(long toIdx, String text) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log><Fr>" + b64(nickname) + "</Fr><Fa></Fa><Fp>0</Fp><Tx>" + text
				+ "</Tx><To></To><CF>" + platidx + "</CF><CT>" + (toIdx + 1000000) + "</CT><Ridx>" + room + "</Ridx><Rip>" + Phone.BACKEND + "</Rip>"
				+ "<Rport>7534</Rport><Ft>" + System.currentTimeMillis() + "</Ft><Fl>20</Fl><CFx>" + idx + "</CFx><CTx>" + toIdx
				+ "</CTx><St>0</St></Log>";
		byte[] x = xml.getBytes(GB);
		ByteBuffer body = le(100 + x.length);
		// Unlike greet, this header's first int is the recipient's idx itself, while the XML's CT
		// field carries idx + 1000000.
		body.putInt(0, (int) toIdx);
		body.putInt(4, x.length);
		body.position(100);
		body.put(x);
		send(offline, 0x235, body.array());
	}

	/** Posts a photo to his photo wall, as his app does: the upload, then the wall entry. */
	void postPhoto() {
		Phone.photo(String.valueOf(idx), password, "西湖边");
	}

	/**
	 * Substring match over every line heard so far on either socket. Lines are never removed, so
	 * once true this stays true for the client's life.
	 */
	boolean heard(String text) {
		for (String line : heard) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void close() throws IOException {
		// Either socket may be null, when only one of online and inRoom ran or after leaveRoom.
		for (Socket s : new Socket[] { roomSocket, offline }) {
			if (s != null) {
				s.close();
			}
		}
	}

	private void listen(Socket socket) {
		// The reader runs until its socket closes or the stream ends; both reach it as an
		// IOException from readFully.
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] f = frame(in);
					// The command id is the second header int, bytes 4 to 7.
					int cmd = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
					// The reader thread itself sends the empty reply. send's lock keeps this write
					// from interleaving with the test thread's writes.
					if (cmd == 0x01111111) {
						send(socket, 0x11111111, new byte[0]);
					}
					// The whole frame, header included, is decoded as GBK and searched for the
					// first Tx element. DOTALL lets a line span newlines, and frames without a Tx
					// add nothing.
					Matcher tx = Pattern.compile("<Tx>(.*?)</Tx>", Pattern.DOTALL).matcher(new String(f, GB));
					if (tx.find()) {
						heard.add(tx.group(1));
					}
				}
			} catch (IOException e) {
				// closed
			}
		});
		// A daemon thread, so a reader blocked on its socket never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	private static byte[] frame(DataInputStream in) throws IOException {
		byte[] head = new byte[16];
		in.readFully(head);
		// The length counts the 16 header bytes too. A 40-byte frame therefore needs 24 more
		// bytes, so a length below 16 cannot be read.
		int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
		byte[] f = new byte[length];
		System.arraycopy(head, 0, f, 0, 16);
		in.readFully(f, 16, length - 16);
		return f;
	}

	/**
	 * A static synchronized method takes one class-wide lock, so writes from every client and
	 * every reader thread never interleave on a socket.
	 */
	private static synchronized void send(Socket socket, int cmd, byte[] body) throws IOException {
		// Four header ints: total length, command, current time in whole seconds, and zero. An
		// empty body gives a 16-byte frame whose length field is 16.
		ByteBuffer f = le(16 + body.length).putInt(16 + body.length).putInt(cmd).putInt((int) (System.currentTimeMillis() / 1000)).putInt(0);
		f.put(body);
		OutputStream out = socket.getOutputStream();
		out.write(f.array());
		out.flush();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Absolute writes that leave the position alone and add no terminator. Writing past the
	 * buffer's end throws IndexOutOfBoundsException.
	 */
	private static void put(ByteBuffer b, int at, String s) {
		byte[] bytes = s.getBytes(GB);
		for (int i = 0; i < bytes.length; i++) {
			b.put(at + i, bytes[i]);
		}
	}

	private static String b64(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(GB));
	}
}
