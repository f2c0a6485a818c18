/*
 * Describes an audio stream's format and capture options in public fields, defaulting to stereo
 * 16-bit, with a toString for logging.
 */
package whisper.entity;

public class AudioInfo {
	public int nCodecType;//编码类型,客户端按照该值进行解码
	public int nSample;//采样频数
	public int nChannels = 2;//音频通道数。取值1或2
	public int nBitSample = 16;	//采样比特数
	public int nBitRate;//数据压缩后比特率
	/**
	 * Test each flag with a mask, e.g. a value of 3 has both bits set.
	 */
	public int bOpenAudio;//是否打开音频。按位标识[0]听话筒声音  [1]讲话
	public int nSetBufferTime;//设置音频数据含几秒的声音,0采用默认值
	
	@Override
	public String toString() {
		return "AudioInfo [ nCodecType= " + nCodecType + ", nSample = " + nSample
				+ ", nChannels = " + nChannels + ", nBitSample = "
				+ nBitSample + ", nBitRate = " + nBitRate + ", bOpenAudio = "
				+ bOpenAudio + ", nSetBufferTime = " + nSetBufferTime + " ]";
	}
	
}
