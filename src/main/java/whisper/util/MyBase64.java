/*
 * Base64 wrapper; encoding uses NO_WRAP, so the output has no line breaks.
 */
package whisper.util;

import android.util.Base64;

/**
 * 标准 Base64 编解码
 */
public class MyBase64 {

	public static byte[] MyBase64_Encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	/**
	 * 定长字段末尾补的 0 字节不参与解码
	 */
	public static byte[] MyBase64_Decode(byte[] data) {
		int nLength = 0;
		// Scanning stops at the first 0 byte, e.g. 8 bytes ending in 0, 0 decode only the first 6.
		while (nLength < data.length && data[nLength] != 0) {
			nLength++;
		}
		return Base64.decode(data, 0, nLength, Base64.DEFAULT);
	}

	public static byte[] MyBase64_Decode(String data) {
		return MyBase64_Decode(data.getBytes());
	}
}
