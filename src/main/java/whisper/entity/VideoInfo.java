/*
 * Groups five public int video parameters that default to 0, and toString prints all five.
 */
package whisper.entity;

public class VideoInfo {
	public int nCodecType;
	public int nCapWidth;
	public int nCapHeight;
	public int nCapFrame;
	public int nBitRate;
	
	public String toString()
	{
		return "VideoInfo [ nCodecType= " + nCodecType + ", nCapWidth = " + nCapWidth + ", nCapHeight = " +
				nCapHeight + ", nCapFrame = " + nCapFrame + ", nBitRate = " + nBitRate + " ]";
	}
}
