/*
 * Stateless: key and cipher are rebuilt on every call, and any crypto or encoding error is thrown
 * to the caller.
 */
package whisper.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（DES/ECB/PKCS5Padding），结果为小写十六进制
 */
public class Des2CodeUtils {
	private static final String KEY = "whisper8";

	public String encrypt(String str) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("US-ASCII")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] result = cipher.doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < result.length; i++) {
			// & 0xFF turns the signed byte into 0..255 and a one-digit result gets a leading 0,
			// e.g. byte -1 becomes ff and byte 10 becomes 0a.
			String hex = Integer.toHexString(result[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
