/*
 * Computes an Adler-32 checksum over a byte range, continuing from an earlier checksum so data can
 * be fed in pieces.
 */
package whisper.util;

/**
 * Implements the Adler32 checksum algorithm.
 */
final class Adler32 {
	// largest prime number less than 65536
	private static final int BASE = 65521;
	// NMAX is the largest n such that 255n(n+1)/2 + (n+1)(BASE-1) <= 2^32-1
	private static final int NMAX = 5552;

	/**
	 * s1 is the low 16 bits and s2 the high 16 bits of the running value. A null buffer returns 1,
	 * the initial value.
	 */
	long adler32(long adler, byte[] buf, int index, int len) {
		if (buf == null) {
			return 1L;
		}

		long s1 = adler & 0xffff;
		long s2 = (adler >> 16) & 0xffff;
		int k;

		while (len > 0) {
			// Sums are reduced modulo BASE after at most NMAX bytes, which keeps them within 32
			// bits.
			k = len < NMAX ? len : NMAX;
			len -= k;
			while (k >= 16) {
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				s1 += buf[index++] & 0xff;
				s2 += s1;
				k -= 16;
			}
			// Handles the 0–15 bytes left after the 16-byte unrolled passes.
			if (k != 0) {
				do {
					s1 += buf[index++] & 0xff;
					s2 += s1;
				} while (--k != 0);
			}
			s1 %= BASE;
			s2 %= BASE;
		}
		// Example: adler 1 and buf {1} give s1=2 and s2=2, so the result is 131074.
		return (s2 << 16) | s1;
	}
}
