/*
 * Byte buffer for protocol data: the array is allocated once at full capacity and a start and end
 * pair marks the valid slice, which GetRealLen measures and GetRealBuffer copies out.
 */
package whisper.socket;

/**
 * 协议收发用的字节缓冲
 * m_buffer 为数据区，m_nBufferLen 为容量，m_nEndPos 为已填充数据的结束位置（下次写入的位置）
 */
public class CBuffer {
	public byte[] m_buffer;
	public int m_nBufferLen;
	public int m_nEndPos;
	private int m_nStartPos;

	public CBuffer(int nBufferLen) {
		m_buffer = new byte[nBufferLen];
		m_nBufferLen = nBufferLen;
		m_nStartPos = 0;
		m_nEndPos = 0;
	}

	/**
	 * 复制一份独立的缓冲（数据区也复制）
	 */
	public CBuffer(CBuffer buffer) {
		m_buffer = buffer.m_buffer.clone();
		m_nBufferLen = buffer.m_nBufferLen;
		m_nStartPos = buffer.m_nStartPos;
		m_nEndPos = buffer.m_nEndPos;
	}

	/**
	 * 设置有效数据的起止位置
	 */
	public void SetPos(int nStartPos, int nEndPos) {
		// Positions are taken as given; callers must keep 0 <= start <= end <= m_nBufferLen, e.g.
		// SetPos(4, 10) makes GetRealLen return 6.
		m_nStartPos = nStartPos;
		m_nEndPos = nEndPos;
	}

	/**
	 * 有效数据长度
	 */
	public int GetRealLen() {
		return m_nEndPos - m_nStartPos;
	}

	/**
	 * 缓冲容量
	 */
	public int GetBufferLen() {
		return m_nBufferLen;
	}

	/**
	 * 有效数据（副本）
	 */
	public byte[] GetRealBuffer() {
		byte[] buffer = new byte[GetRealLen()];
		System.arraycopy(m_buffer, m_nStartPos, buffer, 0, buffer.length);
		return buffer;
	}
}
