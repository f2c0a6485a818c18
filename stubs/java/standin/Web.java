// Not a stand-in itself: the plain HTTP the SDK stand-ins use to reach the services they play the
// client of (feedback, LBS cloud search, Weibo Open API), and the payment providers' notice to the
// merchant's server, shared by the Alipay and WeChat Pay stand-ins.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class Web {

	/** The merchant's key, as configured with Alipay and WeChat Pay. */
	private static final String MERCHANT_KEY = "whisper_meme_key";

	/**
	 * GET url, or POST form (application/x-www-form-urlencoded, UTF-8) when form is not null.
	 * Returns the reply body; a reply other than HTTP 200 throws an IOException whose message is
	 * the reply body.
	 */
	public static String request(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				in.close();
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException(bos.toString("UTF-8"));
			}
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The payment provider's server-to-server notice that order billno is paid: POST billno,
	 * status=TRADE_SUCCESS, sign=md5(billno + "TRADE_SUCCESS" + key) to notifyUrl. False when the
	 * merchant's server could not be told.
	 */
	public static boolean notifyPaid(String notifyUrl, String billno) {
		try {
			request(notifyUrl, "billno=" + URLEncoder.encode(billno, "UTF-8") + "&status=TRADE_SUCCESS&sign="
					+ md5(billno + "TRADE_SUCCESS" + MERCHANT_KEY));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Lowercase hex md5 of the UTF-8 bytes of s (also the backend stand-in's signatures and checks). */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
