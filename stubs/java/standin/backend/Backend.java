/*
 * Stand-in for the app's backend (not available): starts the whole replacement on 127.0.0.1 —
 * HTTP 80 and HTTPS 443 (certificate target/standin.jks, or -Dstandin.keystore), the hall server
 * 7532, the offline server 7533 and the room server 7534 — with the in-memory state seeded from
 * stubs/backend-seed.properties (or -Dstandin.seed). The app reaches it through its own host names
 * (-Djdk.net.hosts.file=stubs/hosts); its code is not changed.
 */
package standin.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Backend {

	private static boolean started;

	private Backend() {
	}

	/** Starts every listener once; returns when all are bound. A second call returns at once. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			State.S.load();
			InetAddress lo = InetAddress.getByName(State.ADVERTISE);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			});
			Http handler = new Http();

			HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
			http.createContext("/", handler);
			http.setExecutor(pool);

			HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			https.createContext("/", handler);
			https.setExecutor(pool);

			ServerSocket hall = new ServerSocket(State.HALL_PORT, 50, lo);
			ServerSocket offline = new ServerSocket(State.OFFLINE_PORT, 50, lo);
			ServerSocket room = new ServerSocket(State.ROOM_PORT, 50, lo);

			http.start();
			https.start();
			accept("standin-hall", hall, Hall::serve);
			accept("standin-offline", offline, Offline::serve);
			RoomServer.listen(room);
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
	}

	private static SSLContext ssl() throws Exception {
		String path = System.getProperty("standin.keystore",
				new File(State.base(), "target/standin.jks").getPath());
		char[] pw = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	interface Body {
		void run() throws Exception;
	}

	/** Runs body on a daemon thread; an exception ends only that thread. */
	static void daemon(String name, Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				// the peer went away or the listener closed
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	interface Serve {
		void serve(Wire.Conn c) throws Exception;
	}

	/** Accepts connections on ss, each served on a daemon thread of its own and closed when serve ends. */
	static void accept(String name, ServerSocket ss, Serve serve) {
		daemon(name + "-accept", () -> {
			while (true) {
				Socket s = ss.accept();
				daemon(name, () -> {
					Wire.Conn c = new Wire.Conn(s);
					try {
						serve.serve(c);
					} finally {
						c.close();
					}
				});
			}
		});
	}

	/** Manual runs: starts the stand-in and blocks. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("standin backend listening on " + State.ADVERTISE + ": http 80, https 443, hall " + State.HALL_PORT
				+ ", offline " + State.OFFLINE_PORT + ", room " + State.ROOM_PORT);
		Thread.currentThread().join();
	}
}
