/*
 * Fills an AVLogin frame, checks its 96-byte buffer and the byte order of nPcInfoLength, then
 * reads the buffer into a new frame and compares the fields.
 */
package whisper.socket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StructTest {

	@Test
	public void loginFrameKeepsItsFieldsAtTheirLittleEndianOffsets() {
		Struct.AVLogin login = new Struct.AVLogin();
		Struct.CopyByte("guest1".getBytes(), login.User, 0);
		Struct.CopyByte("secret".getBytes(), login.Password, 0);
		Struct.CopyByte("11".getBytes(), login.MChannel, 0);
		login.nPcInfoLength = 0x01020304;
		byte[] body = login.GetBuffer();

		assertEquals(96, body.length);
		// 0x01020304 written little-endian puts 04 at the lowest offset, 92, and 01 at the
		// highest, 95.
		assertEquals(4, body[92]);
		assertEquals(1, body[95]);
		Struct.AVLogin back = new Struct.AVLogin();
		back.SetBuffer(body);
		assertEquals("secret", new String(back.Password).trim());
		assertEquals("11", new String(back.MChannel).trim());
		assertEquals(0x01020304, back.nPcInfoLength);
	}
}
