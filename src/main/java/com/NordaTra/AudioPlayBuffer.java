/*
 * Value holder pairing a frame's PCM with its side bytes, each copied when set.
 */
package com.NordaTra;

/**
 * One queued PCM frame for AudioPlay, with the optional side data that came with it (null when
 * there was none). Both are copies, so the caller may reuse its arrays.
 */
public class AudioPlayBuffer {
	byte[] m_buffer = null;
	byte[] m_otherBuffer = null;

	public void SetBuffer(byte[] buffer) {
		m_buffer = buffer.clone();
	}

	/**
	 * Copies only the first length bytes; a length beyond otherBuffer's size throws.
	 */
	public void SetOtherBuffer(byte[] otherBuffer, int length) {
		m_otherBuffer = new byte[length];
		System.arraycopy(otherBuffer, 0, m_otherBuffer, 0, length);
	}
}
