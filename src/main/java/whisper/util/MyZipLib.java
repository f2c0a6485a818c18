/*
 * Inflates a whole zlib block in memory, releasing the Inflater's native memory in finally.
 */
package whisper.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

/**
 * zlib 解压
 */
public class MyZipLib {
	private static final String TAG = "MyZipLib";

	/**
	 * 解压 zlib 数据；数据有误时返回已解出的部分
	 */
	public static byte[] MyUnZip(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length * 4);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Stopping when nothing came out and more input or a dictionary is needed keeps
				// truncated data from looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				bos.write(buf, 0, n);
			}
		} catch (Exception e) {
			DebugLog.e(TAG, "MyUnZip " + e.toString());
		} finally {
			inflater.end();
		}
		return bos.toByteArray();
	}
}
