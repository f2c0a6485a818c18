/*
 * Converts between Java field values and fixed-size little-endian byte records for the socket
 * layer. The static helpers at the top write and read 2-, 4- and 8-byte integers low byte first,
 * and copy byte arrays into a destination, cutting the copy off at the destination's end. Most
 * nested record classes hold their fields, a static nBufferLen giving the record size, a GetBuffer
 * that allocates a fresh array and writes each field at a hard-coded offset, and SetBuffer
 * overloads that read the same offsets back from 0 or from a caller-given start. Text and
 * identifiers travel as raw fixed-length byte arrays. A few classes keep static fields that every
 * instance shares, so call order matters there.
 */
package whisper.socket;

import java.util.Arrays;

/**
 * Groups package-private conversion helpers with the record types. The helpers are static, so the
 * nested classes call them directly without an instance.
 */
public class Struct {
	private static String TAG= "com.whisper.Struct";
	/**
	 * Copies the leading bytes of src's default-charset encoding into dst at dstBegin. The count
	 * starts at src.length(), is cut to nMaxStrLen, then cut again so it stops at dst's end. For
	 * example, a 30-char string with nMaxStrLen 20 copied into a 32-byte dst at 16 copies 16
	 * bytes. Returns true only when at least one byte was copied, so null or an empty string gives
	 * false and leaves dst untouched.
	 */
	static boolean CopyByteFromString( String src , byte[] dst , int dstBegin , int nMaxStrLen ){
		boolean bRet = false;
		if ( src != null ){
			byte[] temp = src.getBytes();
			int nCopyByte = src.length();
			if ( nCopyByte > nMaxStrLen )
				nCopyByte = nMaxStrLen;
			if ( ( nCopyByte+dstBegin ) > dst.length )
				nCopyByte = dst.length - dstBegin;
			// A count of zero or less means nothing fits, either from an empty string or from a
			// start at or past dst's end, so arraycopy is skipped.
			if ( nCopyByte > 0 ){
				System.arraycopy(temp, 0, dst, dstBegin, nCopyByte);
				bRet = true;
			}
		}
		return bRet;
	}
	/**
	 * Copies all of src into dst at dstBegin, or only as much as fits before dst ends. For
	 * example, a 20-byte src at dstBegin 110 of a 120-byte dst copies 10 bytes. Returns false with
	 * nothing written when src is null or no room is left, and true otherwise. GetBuffer methods
	 * rely on this to place array fields, so a field array longer than its slot keeps writing into
	 * the next slot until the buffer ends.
	 */
	static boolean CopyByte( byte[] src , byte[] dst , int dstBegin ){
		boolean bRet = false;
		if ( src != null ){
			int nCopyByte = src.length;
			// The count is only shortened when the copy would overrun. It then becomes the room
			// left, and zero or negative room means dstBegin is already at or past the end.
			if ( ( nCopyByte+dstBegin ) > dst.length ){
				nCopyByte =  dst.length - dstBegin;
				if ( nCopyByte <= 0 )
					return bRet;
			}
			System.arraycopy(src, 0, dst, dstBegin, nCopyByte );
			bRet = true;
		}
		return bRet;
	}
	/**
	 * Copies length bytes from src at srcBegin into dst at dstBegin, shortening the count so it
	 * stops at dst's end. Callers must keep srcBegin + length within src, because only the
	 * destination side is checked and System.arraycopy throws IndexOutOfBoundsException otherwise.
	 * Returns false when either array is null or no room remains.
	 */
	static boolean CopyByte( byte[] src, int srcBegin, byte[] dst , int dstBegin , int length ){
		boolean bRet = false;
		if ( src != null && dst!= null){
			int nCopyByte = length ;
			if ( ( nCopyByte+dstBegin ) > dst.length ){
				nCopyByte =  dst.length - dstBegin;
				if ( nCopyByte <= 0 )
					return bRet;
			}
			System.arraycopy(src, srcBegin, dst, dstBegin, nCopyByte );
			bRet = true;
		}
		return bRet;
	}
	/**
	 * Writes nSrc as four bytes, least significant first: 0x12345678 at dstBegin 0 becomes 78 56
	 * 34 12 in dst[0..3]. Returns false without writing when the bounds test rejects dstBegin, and
	 * true after writing.
	 */
	static boolean CopyByteFromInt( int nSrc , byte[] dst , int dstBegin ){
		boolean bRet = false;
		if ( ( dstBegin + 4 - 1 ) > dst.length ){
		}
		else {
			// Each byte is the value shifted right by 8 times its position and masked to 0..255.
			// Negative numbers therefore keep their two's-complement bytes, so -1 writes FF FF FF
			// FF.
			dst[ dstBegin+3 ] = (byte)( (nSrc>>24) & 0xFF );
			dst[ dstBegin+2 ] = (byte)( (nSrc>>16) & 0xFF );
			dst[ dstBegin+1 ] = (byte)( (nSrc>>8) & 0xFF );
			dst[ dstBegin ] = (byte)( (nSrc>>0) & 0xFF );
			bRet = true;
		}
		return bRet;
	}
	/**
	 * Applies the same little-endian scheme over eight bytes: 1L writes 01 followed by seven 00
	 * bytes. Records use it for their 64-bit fields at fixed 8-byte slots.
	 */
	static boolean CopyByteFromLong( long nSrc , byte[] dst , int dstBegin ){
		boolean bRet = false;
		if ( ( dstBegin + 8 - 1 ) > dst.length ){
		}
		else {
			dst[ dstBegin+7 ] = (byte)( (nSrc>>56) & 0xFF );
			dst[ dstBegin+6 ] = (byte)( (nSrc>>48) & 0xFF );
			dst[ dstBegin+5 ] = (byte)( (nSrc>>40) & 0xFF );
			dst[ dstBegin+4 ] = (byte)( (nSrc>>32) & 0xFF );
			dst[ dstBegin+3 ] = (byte)( (nSrc>>24) & 0xFF );
			dst[ dstBegin+2 ] = (byte)( (nSrc>>16) & 0xFF );
			dst[ dstBegin+1 ] = (byte)( (nSrc>>8) & 0xFF );
			dst[ dstBegin ] = (byte)( (nSrc>>0) & 0xFF );
			bRet = true;
		}
		return bRet;
	}
	/**
	 * Rebuilds an int from four little-endian bytes at srcBegin, the inverse of CopyByteFromInt:
	 * bytes 78 56 34 12 give 0x12345678. It starts from the highest byte and shifts left by 8
	 * before each lower byte is ORed in. When the bounds test rejects srcBegin it returns 0, which
	 * a caller cannot tell apart from a stored zero.
	 */
	static int CopyIntFromByte( byte[] src ,int  srcBegin ){
		int nDst = 0 ;
		if (( srcBegin + 4 - 1) > src.length ){

		}
		else{
			// Masking with 0xFF stops sign extension. Without it, a byte 0x80 would OR in
			// 0xFFFFFF80 and set every higher bit of the result.
			nDst |= src[srcBegin+3]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+2]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+1]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+0]&0xFF;
		}
		return nDst;
	}
	/**
	 * Reads eight bytes little-endian, the inverse of CopyByteFromLong, and also returns 0 when
	 * the bounds test fails. Each masked byte is an int in 0..255 that is widened to long before
	 * the OR, so eight FF bytes give -1L.
	 */
	static long CopyLongFromByte( byte[] src , int srcBegin ){
		long nDst = 0 ;
		if (( srcBegin + 8 - 1) > src.length ){

		}
		else{
			nDst |= src[srcBegin+7]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+6]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+5]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+4]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+3]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+2]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+1]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+0]&0xFF;
		}
		return nDst;
	}
	
	/**
	 * Reads nBitCount bytes as a little-endian number; the code uses nBitCount as a count of
	 * bytes. The loop runs from the highest byte down to index 1, shifting after each, then ORs in
	 * index 0: bytes 01 02 03 with nBitCount 3 give 0x030201. With more than four bytes the top
	 * ones are shifted out of the int, and with 1 or less only src[srcBegin] is read.
	 */
	static int CopyIntFromByte( byte[] src , int  srcBegin , int nBitCount ){
		int nDst = 0 ;
		if (( srcBegin + nBitCount - 1) > src.length ){

		}
		else{
			for ( int i = nBitCount-1 ; i> 0 ; i-- ){
				nDst |= src[srcBegin+i]&0xFF;
				nDst = nDst << 8;
			}
			nDst |= src[srcBegin+0]&0xFF;
		}
		return nDst;
	}
	/**
	 * Reads two little-endian bytes into an int without sign extension, so the result is always
	 * 0..65535: bytes FF FF give 65535, not -1. The 2-byte fields of tgUserInfo come back through
	 * this method.
	 */
	static int CopyShortFromByte( byte[] src,int  srcBegin ){
		int nDst = 0 ;
		if (( srcBegin + 2 - 1) > src.length ){

		}
		else{
			nDst |= src[srcBegin+1]&0xFF;
			nDst = nDst << 8;
			nDst |= src[srcBegin+0]&0xFF;
		}
		return nDst;
	}
	
	/**
	 * Writes the low 16 bits of nSrc, low byte first, and drops higher bits. For example, 70000
	 * (0x11170) writes 70 11 and reads back through CopyShortFromByte as 4464.
	 */
	static boolean CopyByteFromShort(int nSrc , byte[] dst , int dstBegin ){
		boolean bRet = false;
		if ( ( dstBegin + 2 - 1 ) > dst.length ){
		}
		else {
			dst[ dstBegin+1 ] = (byte)( (nSrc>>8) & 0xFF );
			dst[ dstBegin ] = (byte)( (nSrc>>0) & 0xFF );
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Twelve-byte record of three ints at 0, 4 and 8. The two SetBuffer forms differ only in the
	 * base offset they add.
	 */
	static class ATransInfoSet{
		public int type;
		public int nLength;
		public int port;
		/**
		 * Holds the record size. It is static and not final, so assigning it changes the array
		 * that GetBuffer allocates for every instance.
		 */
		public static int nBufferLen = 12;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( type , buffer , 0 );
			CopyByteFromInt( nLength , buffer , 4 );
			CopyByteFromInt( port , buffer , 8 );
			return buffer;
		}
		/**
		 * Reads the offsets GetBuffer writes, so SetBuffer(GetBuffer()) restores all three fields.
		 */
		public void SetBuffer( byte[] bufferIn  ){
			type = CopyIntFromByte( bufferIn , 0 );
			nLength = CopyIntFromByte( bufferIn , 4 );
			port = CopyIntFromByte( bufferIn , 8 );
		}
		/**
		 * Reads the same layout from nStartPos; with nStartPos 16, for example, the fields come
		 * from 16, 20 and 24.
		 */
		public void SetBuffer( byte[] bufferIn , int nStartPos , int length ){
			type = CopyIntFromByte( bufferIn , nStartPos + 0 );
			nLength = CopyIntFromByte( bufferIn , nStartPos + 4 );
			port = CopyIntFromByte( bufferIn , nStartPos + 8 );
		}
	}
	
	/**
	 * Sixteen-byte header of four ints in declaration order, at offsets 0, 4, 8 and 12.
	 */
	public static class AVHeader{
		public int nMessageLength = 0;//消息包的长度
		public int nCommandID = 0;//命令类型
		public int nTime = 0;//发包时间
		public int nSerialNumber =0;//序列号
		public static int nBufferLen = 16;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nMessageLength , buffer , 0 );
			CopyByteFromInt(nCommandID, buffer, 4);
			CopyByteFromInt(nTime, buffer, 8 );
			CopyByteFromInt(nSerialNumber, buffer, 12 );
			return buffer;
		}
		/**
		 * Only a base-0 reader is defined here, so a header inside a larger array has to be copied
		 * out first or read with CopyIntFromByte at its own offsets.
		 */
		public void SetBuffer( byte[] bufferIn  ){
			nMessageLength = CopyIntFromByte(bufferIn, 0);
			nCommandID = CopyIntFromByte(bufferIn, 4 );
			nTime = CopyIntFromByte(bufferIn , 8 );
			nSerialNumber = CopyIntFromByte(bufferIn , 12);
		}
	}
	//发送登陆数据
	public static class AVLogin{
		/**
		 * Layout of this 96-byte record: User 0..19, Password 20..39, HDSerial 40..71 and MChannel
		 * 72..91, then nPcInfoLength as an int at 92. The arrays are written whole, so they must
		 * keep their allocated lengths for these offsets to hold.
		 */
		public byte[] User = new byte[20];//用户名
		public byte[] Password = new byte[20];//密码
		public byte[] HDSerial = new byte[32];//硬盘序列号
		public byte[] MChannel = new byte[20]; //渠道号
		public int nPcInfoLength = 0;//pc的Info长度
		public static int nBufferLen = 96;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByte( User , buffer , 0 );
			CopyByte( Password, buffer , 20 );
			CopyByte( HDSerial , buffer , 40 );
			CopyByte( MChannel , buffer , 72 );
			CopyByteFromInt( nPcInfoLength , buffer , 92 );
			return buffer;
		}
		/**
		 * Each arraycopy takes exactly the field's length. If bufferIn is shorter than 96 bytes,
		 * System.arraycopy throws IndexOutOfBoundsException after the earlier fields have already
		 * been overwritten.
		 */
		public void SetBuffer( byte[] bufferIn  ){
			System.arraycopy( bufferIn , 0 , User , 0 , User.length);
			System.arraycopy( bufferIn , 20 , Password , 0 , Password.length);
			System.arraycopy( bufferIn , 40 , HDSerial , 0 , HDSerial.length);
			System.arraycopy( bufferIn , 72 , MChannel , 0 , MChannel.length);
			nPcInfoLength = CopyIntFromByte( bufferIn , 92 );
		}
	}

	//登陆数据结果返回
	static class AVLoginRes{
		/**
		 * This 141-byte record has no padding: nResult is the single byte at 0, Error fills
		 * 1..100, UserID 101..120 and Reserver 121..140 (1 + 100 + 20 + 20 = 141).
		 */
		public byte nResult;//结果 1登陆服务器成功 0登陆服务器失败
		public byte[] Error = new byte[100];//错误信息
		public byte[] UserID = new byte[20];//用户编号 不同的服务器登陆 要根据这个编号区分  
		public byte[] Reserver = new byte[20];//保留字段
		public static int nBufferLen = 141;
		public byte[] GetBuffer(){
			// The literal 141 equals nBufferLen, so this array size does not follow later
			// assignments to the static field.
			byte[] buffer = new byte[141];
			buffer[0] = nResult;
			CopyByte( Error , buffer , 1 );
			CopyByte( UserID , buffer , 101 );
			CopyByte( Reserver , buffer , 121 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn ){
			nResult = bufferIn[0];
			System.arraycopy( bufferIn , 1 , Error , 0 , Error.length);
			System.arraycopy( bufferIn , 101 , UserID , 0 , UserID.length);
			System.arraycopy( bufferIn , 121 , Reserver , 0 , Reserver.length);
		}
		/**
		 * Reads the same layout from nStartPos. The result byte is taken straight from
		 * bufferIn[nStartPos] without conversion.
		 */
		public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nResult = bufferIn[nStartPos+0];
			System.arraycopy( bufferIn , nStartPos + 1 , Error , 0 , Error.length);
			System.arraycopy( bufferIn , nStartPos + 101 , UserID , 0 , UserID.length);
			System.arraycopy( bufferIn , nStartPos + 121 , Reserver , 0 , Reserver.length);
		}
	}

	/**
	 * Builds a 124-byte record: nType as an int at 0, the bytes of nOpenID from 4 and the bytes of
	 * nMobileNum from 104.
	 */
	public static class AVLoginThird{
		public static final int THIRD_PLATFORM_LOGIN_TYPE_QQ = 1;                                 //QQ登陆
		public static final int THIRD_PLATFORM_LOGIN_TYPE_WECHAT = 2;                             //微信登陆
		public static final int THIRD_PLATFORM_LOGIN_TYPE_SINAWEIBO = 3;                          //新浪微博登陆
		public static final int THIRD_PLATFORM_LOGIN_TYPE_ZALVEREN = 10;
		public static final int THIRD_PLATFORM_LOGIN_TYPE_MOBILE = 20;							  //手机号登陆
		public int nType;
		public String nOpenID;
		public String nMobileNum;
		public static int nBufferLen = 124;
		/**
		 * Both strings are encoded with the platform default charset through getBytes and must be
		 * non-null, or getBytes throws NullPointerException. CopyByte stops only at the buffer
		 * end, not at the next field, so an OpenID longer than 100 bytes runs past 104. The mobile
		 * number is written afterwards from 104, so it replaces any such overflow, and anything
		 * beyond byte 123 is dropped.
		 */
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nType , buffer, 0);
			CopyByte(nOpenID.getBytes(), buffer, 4);
			CopyByte(nMobileNum.getBytes(), buffer, 104);
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){}
	}
	
	/**
	 * Sixteen bytes of four ints at 0, 4, 8 and 12; this is the same shape as AVHeader with
	 * different field meanings.
	 */
	static class AVGetVoice{
		public int nType = 0;//默认为0
		public int nTopic = 0;//题目
		public int nVoice = 0;//声音编号
		public int dwMessageLength = 0;//有效语音数据长度
		public static int nBufferLen = 16;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nType , buffer, 0);
			CopyByteFromInt(nTopic, buffer, 4);
			CopyByteFromInt(nVoice, buffer, 8 );
			CopyByteFromInt(dwMessageLength, buffer, 12 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			nType = CopyIntFromByte(bufferIn, 0);
			nTopic = CopyIntFromByte(bufferIn, 4 );
			nVoice = CopyIntFromByte(bufferIn , 8 );
			dwMessageLength = CopyIntFromByte(bufferIn , 12);
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nType = CopyIntFromByte(bufferIn, nStartPos + 0);
			nTopic = CopyIntFromByte(bufferIn, nStartPos + 4);
			nVoice = CopyIntFromByte(bufferIn , nStartPos + 8 );
			dwMessageLength = CopyIntFromByte(bufferIn , nStartPos + 12);
		}
	}
	
	/**
	 * Twenty-four-byte record mixing sizes: two ints at 0 and 4, then two 8-byte values at 8 and
	 * 16 written with CopyByteFromLong. Only the offset-taking SetBuffer is defined.
	 */
	static class AVAttention{
		public int dwServerID;
		public int dwRoomID; //房间编号

		public long dwHostID;//收藏房间主人ID
		public long dw64TodayIntegralCnt;//今日积分次数
		public static int nBufferLen = 24;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(dwServerID , buffer, 0);
			CopyByteFromInt(dwRoomID, buffer, 4);
			// The long fields take full 8-byte slots, so the second one starts at 16 and the
			// record ends at 23.
			CopyByteFromLong(dwHostID, buffer, 8 );
			CopyByteFromLong(dw64TodayIntegralCnt, buffer, 16 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			dwServerID = CopyIntFromByte(bufferIn, nStartPos + 0);
			dwRoomID = CopyIntFromByte(bufferIn, nStartPos + 4);
			dwHostID = CopyLongFromByte(bufferIn , nStartPos + 8 );
			dw64TodayIntegralCnt = CopyLongFromByte(bufferIn , nStartPos + 16);
		}
	}
	
	/**
	 * 108-byte record: nRet as a byte at 0, four 20-byte arrays at 1, 21, 41 and 61, szReason at
	 * 81..103, and nTime as an int at 104. The 23-byte szReason brings nTime to a multiple of
	 * four: 1 + 4*20 + 23 = 104.
	 */
	static class AVMULTIKickRoomUser{
		public byte nRet; //结果 0踢出成功  -1失败
		public byte[] szUserID = new byte[20];//被踢出人的账号
		public byte[] szReserver = new byte[20];//保留字段
		public byte[] szAdminID = new byte[20];//管理员账号
		public byte[] szAdminName = new byte[20];//管理员姓名
		
		/**
		 * The offset 104 for nTime is hard-coded in both GetBuffer and SetBuffer. Changing this
		 * array's length therefore needs both updated, or the reason bytes and the time overlap or
		 * leave a gap.
		 */
		public byte[] szReason = new byte[23];
		public int nTime;
		public static int nBufferLen = 108;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			buffer[0] = nRet;
			CopyByte( szUserID , buffer , 1 );
			CopyByte( szReserver , buffer , 21 );
			CopyByte( szAdminID , buffer , 41 );
			CopyByte( szAdminName , buffer , 61 );
			CopyByte( szReason , buffer , 81 );
			CopyByteFromInt( nTime , buffer , 104);
			return buffer;
		}
		/**
		 * Reads back the same offsets, taking the leading byte directly and each array at its own
		 * fixed length.
		 */
		public void SetBuffer( byte[] bufferIn ){
			nRet = bufferIn[0];
			System.arraycopy( bufferIn , 1 , szUserID , 0 , szUserID.length );
			System.arraycopy( bufferIn , 21 , szReserver , 0 , szReserver.length );
			System.arraycopy( bufferIn , 41 , szAdminID , 0 , szAdminID.length );
			System.arraycopy( bufferIn , 61 , szAdminName , 0 , szAdminName.length );
			System.arraycopy( bufferIn , 81 , szReason , 0 , szReason.length );
			nTime = CopyIntFromByte( bufferIn , 104 );
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos ,int nLength ){
			nRet = bufferIn[nStartPos+0];
			System.arraycopy( bufferIn , nStartPos+1 , szUserID , 0 , szUserID.length );
			System.arraycopy( bufferIn , nStartPos+21 , szReserver , 0 , szReserver.length );
			System.arraycopy( bufferIn , nStartPos+41 , szAdminID , 0 , szAdminID.length );
			System.arraycopy( bufferIn , nStartPos+61 , szAdminName , 0 , szAdminName.length );
			System.arraycopy( bufferIn , nStartPos+81 , szReason , 0 , szReason.length );
			nTime = CopyIntFromByte( bufferIn , nStartPos + 104 );
		}
	}

	/**
	 * 1520-byte record: the int nIdx at 0, 1500 content bytes at 4..1503, one reserve byte at
	 * 1504, three skipped bytes 1505..1507, then the ints nReserve, nType and nUserIdx at 1508,
	 * 1512 and 1516.
	 */
	static class AVMultiRoomSysMsg{
		public int nIdx;
		public byte[] szContent = new byte[1500];//发送内容
		public byte szReserve;//保留字段中一字节
		public int nReserve;
		public int nType;
		public int nUserIdx;
		public static int nBufferLen = 1520;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nIdx , buffer , 0 );
			CopyByte( szContent , buffer , 4 );
			// The three bytes after this one stay zero in the fresh array, so the next int starts
			// at 1508.
			buffer[1504] = szReserve;
			CopyByteFromInt( nReserve , buffer , 1508 );
			CopyByteFromInt( nType , buffer , 1512 );
			CopyByteFromInt( nUserIdx , buffer , 1516 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn ){
			nIdx = CopyIntFromByte( bufferIn , 0 );
			System.arraycopy( bufferIn , 4 , szContent , 0 , szContent.length );
			szReserve = bufferIn[1504];
			nReserve = CopyIntFromByte( bufferIn , 1508 );
			nType = CopyIntFromByte( bufferIn , 1512 );
			nUserIdx = CopyIntFromByte( bufferIn , 1516 );
		}
		/**
		 * bufferIn must hold nStartPos + 1520 bytes for every field to be read. Shorter input
		 * makes the 1500-byte arraycopy or the direct index at 1504 fail after nIdx has already
		 * been set.
		 */
		public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nIdx = CopyIntFromByte( bufferIn , nStartPos + 0 );
			System.arraycopy( bufferIn , nStartPos + 4 , szContent , 0 , szContent.length );
			szReserve = bufferIn[nStartPos+1504];
			nReserve = CopyIntFromByte( bufferIn , nStartPos + 1508);
			nType = CopyIntFromByte( bufferIn , nStartPos + 1512);
			nUserIdx = CopyIntFromByte( bufferIn , nStartPos + 1516);
		}
	}
	
	/**
	 * Twelve bytes of three ints at 0, 4 and 8, read back from 0 or from nStartPos.
	 */
	public static class AVNetSpeed{
		public int net;
		public int speed;
		public int idx;
		public static int nBufferLen = 12;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( net , buffer , 0 );
			CopyByteFromInt( speed , buffer , 4 );
			CopyByteFromInt( idx , buffer , 8 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			net = CopyIntFromByte( bufferIn , 0 );
			speed = CopyIntFromByte( bufferIn , 4 );
			idx = CopyIntFromByte( bufferIn , 8 );
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			net = CopyIntFromByte( bufferIn , nStartPos + 0 );
			speed = CopyIntFromByte( bufferIn , nStartPos +  4 );
			idx = CopyIntFromByte( bufferIn , nStartPos + 8 );
		}
	}
	
	/**
	 * Eight-byte record with nType at 0 and nUserIdx at 4; only GetBuffer is defined, so it is
	 * only ever turned into bytes.
	 */
	static class TAVUserappraise{
		public int nType;//0~2: 取点评ALL/文字/语音      3~4:取本用户点评ALL/文字/语音
		public int nUserIdx;
		public static int nBufferLen = 8;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nType , buffer , 0 );
			CopyByteFromInt( nUserIdx , buffer , 4 );
			return buffer;
		}
	}
	
	/**
	 * 36 bytes: nVoiceIdx at 0, nUserIdx at 4, the 20-byte name at 8..27, then nStatus at 28 and
	 * nAddNum at 32.
	 */
	public static class AVVoiceRes{
		public int nVoiceIdx;//语音编号
		public int nUserIdx;//使用者编号
		public byte[] szUserName = new byte[20];//使用者昵称
		public int nStatus;
		public int nAddNum;
		public static int nBufferLen = 36;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nVoiceIdx , buffer , 0 );
			CopyByteFromInt( nUserIdx , buffer , 4 );
			CopyByte( szUserName , buffer , 8 );
			CopyByteFromInt( nStatus , buffer , 28 );
			CopyByteFromInt( nAddNum , buffer , 32 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			nVoiceIdx = CopyIntFromByte( bufferIn , 0 );
			nUserIdx = CopyIntFromByte( bufferIn , 4 );
			System.arraycopy( bufferIn , 8 , szUserName , 0 , szUserName.length );
			nStatus = CopyIntFromByte( bufferIn , 28 );
			nAddNum = CopyIntFromByte( bufferIn , 32 );
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nVoiceIdx = CopyIntFromByte( bufferIn , nStartPos + 0 );
			nUserIdx = CopyIntFromByte( bufferIn , nStartPos +  4 );
			System.arraycopy( bufferIn , nStartPos + 8 , szUserName , 0 , szUserName.length );
			nStatus = CopyIntFromByte( bufferIn , nStartPos + 28 );
			nAddNum = CopyIntFromByte( bufferIn , nStartPos + 32 );
		}
	}

	/**
	 * 28-byte record with no gaps: the type byte at 0, szToUserID 1..20 and szFree 21..23, so the
	 * three free bytes bring nMessageLength to offset 24.
	 */
	static class AVTextTalk{//用于接收弹幕部分
		public byte nType;//0:弹幕 1：红包 2：超级弹幕 3：发表心情 4：系统信息
		public byte[] szToUserID = new byte[20];//接收方编号 0代表是房间内所有人
		public byte[] szFree = new byte[3];//保留字段
		public int nMessageLength = 0;//文字长度
		public static int nBufferLen = 28;
		public byte[] GetBuffer(){
			// Uses the literal 28 rather than nBufferLen; the two currently agree.
			byte[] buffer = new byte[28];
			buffer[0] = nType;
			CopyByte( szToUserID , buffer , 1 );
			CopyByte( szFree , buffer , 21 );
			CopyByteFromInt( nMessageLength , buffer , 24 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			nType = bufferIn[0];
			System.arraycopy( bufferIn , 1 , szToUserID , 0 , szToUserID.length );
			System.arraycopy( bufferIn , 21 , szFree , 0 , szFree.length );
			nMessageLength = CopyIntFromByte( bufferIn , 24 );
		}
		public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nType = bufferIn[nStartPos+0];
			System.arraycopy( bufferIn , nStartPos + 1 , szToUserID , 0 , szToUserID.length );
			System.arraycopy( bufferIn , nStartPos + 21 , szFree , 0 , szFree.length );
			nMessageLength = CopyIntFromByte( bufferIn , nStartPos + 24 );
		}
	}
	
	/**
	 * 244-byte record in three groups: four single bytes at 0..3; sender ints at 4, 8 and 12 with
	 * a 100-byte name at 16..115; receiver ints at 116, 120 and 124 with a name at 128..227; then
	 * nServerId, nRoomId, nPlatId and nMessageLength at 228, 232, 236 and 240.
	 */
	static class AVTextTalkLogin{
		public byte bType;
		public byte bFree;
		public byte bSendType;
		public byte bNo;
		public int nUserIdx = 0;
		public int nLevel = 0;
		public int nFromType = 0;
		public byte[] cUserName = new byte[100];
		
		public int ntoUserIdx = 0;
		public int ntoLevel = 0;
		public int ntoFromType = 0;
		public byte[] ctoUserName = new byte[100];
		
		public int nServerId = 0;
		public int nRoomId = 0;
		public int nPlatId = 0;
		public int nMessageLength = 0;
		public static int nBufferLen = 244;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			// The four leading single-byte fields are stored as they are, so together they fill
			// exactly one 4-byte slot before the first int.
			buffer[0] = bType;
			buffer[1] = bFree;
			buffer[2] = bSendType;
			buffer[3] = bNo;
			CopyByteFromInt( nUserIdx , buffer , 4 );
			CopyByteFromInt( nLevel , buffer , 8 );
			CopyByteFromInt( nFromType , buffer , 12 );
			CopyByte( cUserName , buffer , 16 );
			
			CopyByteFromInt( ntoUserIdx , buffer , 116 );
			CopyByteFromInt( ntoLevel , buffer , 120 );
			CopyByteFromInt( ntoFromType , buffer , 124 );
			CopyByte( ctoUserName , buffer , 128 );
			
			CopyByteFromInt( nServerId , buffer , 228 );
			CopyByteFromInt( nRoomId , buffer , 232 );
			CopyByteFromInt( nPlatId , buffer , 236 );
			CopyByteFromInt( nMessageLength , buffer , 240 );
			return buffer;
		}
		/**
		 * Only an offset form is defined; pass 0 for a record at the start of bufferIn. Each
		 * 100-byte name is copied whole, including any zero bytes after the text.
		 */
		public void SetBuffer( byte[] bufferIn , int nStartPos  ){
			bType = bufferIn[nStartPos+0];
			bFree = bufferIn[nStartPos+1];
			bSendType = bufferIn[nStartPos+2];
			bNo = bufferIn[nStartPos+3];
			nUserIdx = CopyIntFromByte( bufferIn , nStartPos+4 );
			nLevel = CopyIntFromByte( bufferIn , nStartPos+8 );
			nFromType = CopyIntFromByte( bufferIn , nStartPos+12 );
			System.arraycopy( bufferIn , nStartPos+16 , cUserName , 0 , cUserName.length );
			
			ntoUserIdx = CopyIntFromByte( bufferIn , nStartPos+116 );
			ntoLevel = CopyIntFromByte( bufferIn , nStartPos+120 );
			ntoFromType = CopyIntFromByte( bufferIn , nStartPos+124 );
			System.arraycopy( bufferIn , nStartPos+128 , ctoUserName , 0 , ctoUserName.length );
			
			nServerId = CopyIntFromByte( bufferIn , nStartPos+228 );
			nRoomId = CopyIntFromByte( bufferIn , nStartPos+232 );
			nPlatId = CopyIntFromByte( bufferIn , nStartPos+236 );
			nMessageLength = CopyIntFromByte( bufferIn , nStartPos+240 );
		}
	}
	
	/**
	 * 100-byte record: the ints szToUserID at 0 and nMessageLength at 4, the 80-byte szFree at
	 * 8..87, and platid, serverid and roomid at 88, 92 and 96.
	 */
	static class AVTextTalkNew{
		public int szToUserID = 0;//接收方编号 0代表是房间内所有人
		public int nMessageLength = 0;//文字长度
		/**
		 * szFree is static, so every instance shares one array. SetBuffer(bufferIn, nStartPos) on
		 * any instance replaces its contents for all of them, and GetBuffer writes into it.
		 */
		public static byte[] szFree = new byte[80];//保留字段
		
		public int platid = 0;
		public int serverid = 0;
		public int roomid = 0;
		/**
		 * num is static and shared too. The one-argument SetBuffer loads it from bytes 0..3 of its
		 * argument, and GetBuffer stamps it into szFree[0..3] before copying szFree out. Set num
		 * before GetBuffer: for example, num 5 makes buffer[8..11] read 05 00 00 00.
		 */
		public static   int num = 0;
		public static int nBufferLen = 100;
		
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( szToUserID , buffer , 0 );
			CopyByteFromInt( nMessageLength , buffer , 4 );
			// num goes through a four-byte scratch array so that only the first four bytes of the
			// shared szFree change; the other 76 keep whatever was last stored there.
			byte[] numbuffer = new byte[4];
			CopyByteFromInt( num , numbuffer , 0 );
			CopyByte( numbuffer , szFree , 0 );//前4个字节用于保存序列号
			CopyByte( szFree , buffer , 8 );
			CopyByteFromInt( platid , buffer , 88 );
			CopyByteFromInt( serverid , buffer , 92 );
			CopyByteFromInt( roomid , buffer , 96 );
			
			return buffer;
		}
		
		public void SetBuffer( byte[] bufferIn , int nStartPos  )
		{
			szToUserID = CopyIntFromByte( bufferIn , nStartPos+0 );
			nMessageLength = CopyIntFromByte( bufferIn , nStartPos+4 );
			System.arraycopy( bufferIn , nStartPos + 8 , szFree , 0 , szFree.length );
			platid = CopyIntFromByte( bufferIn , nStartPos + 88 );
			serverid = CopyIntFromByte( bufferIn , nStartPos + 92 );
			roomid = CopyIntFromByte( bufferIn , nStartPos + 96 );
		}
		/**
		 * Leaves every instance field alone and reads a single int from offset 0 into the shared
		 * num.
		 */
		public void SetBuffer( byte[] bufferIn  )
		{
			num = CopyIntFromByte( bufferIn , 0 );
		}
	}
	
	/**
	 * 2316-byte record of four int-plus-array pairs: userIdx 0 with userName 4..103, fromUserIdx
	 * 104 with fromName 108..207, roomIdx 208 with roomName 212..311, and type 312 with the
	 * 2000-byte message 316..2315.
	 */
	static class AVTextTalkOffline{
		public int userIdx;
		public byte[] userName = new byte[100];
		public int fromUserIdx;
		public byte[] fromName = new byte[100];
		public int roomIdx;
		public byte[] roomName = new byte[100];
		public int type;
		public byte[] message = new byte[2000];
		public static int nBufferLen = 2316;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[2316];
			CopyByteFromInt( userIdx , buffer , 0 );
			CopyByte( userName , buffer , 4 );
			CopyByteFromInt( fromUserIdx , buffer , 104 );
			CopyByte( fromName , buffer , 108 );
			CopyByteFromInt( roomIdx , buffer , 208 );
			CopyByte( roomName , buffer , 212 );
			CopyByteFromInt( type , buffer , 312 );
			CopyByte( message , buffer , 316 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			userIdx = CopyIntFromByte( bufferIn , 0 );
			System.arraycopy( bufferIn , 4 , userName , 0 , userName.length );
			fromUserIdx = CopyIntFromByte( bufferIn , 104 );
			System.arraycopy( bufferIn , 108 , fromName , 0 , fromName.length );
			roomIdx = CopyIntFromByte( bufferIn , 208 );
			System.arraycopy( bufferIn , 212 , roomName , 0 , roomName.length );
			type = CopyIntFromByte( bufferIn , 312 );
			System.arraycopy( bufferIn , 316 , message , 0 , message.length );
		}
		/**
		 * Reads the same pairs from nStartPos. bufferIn must reach nStartPos + 2316, or the final
		 * 2000-byte arraycopy throws after the earlier fields have been set.
		 */
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			userIdx = CopyIntFromByte( bufferIn , nStartPos + 0 );
			System.arraycopy( bufferIn , nStartPos + 4 , userName , 0 , userName.length );
			fromUserIdx = CopyIntFromByte( bufferIn , nStartPos + 104 );
			System.arraycopy( bufferIn , nStartPos + 108 , fromName , 0 , fromName.length );
			roomIdx = CopyIntFromByte( bufferIn , nStartPos + 208 );
			System.arraycopy( bufferIn , nStartPos + 212 , roomName , 0 , roomName.length );
			type = CopyIntFromByte( bufferIn , nStartPos + 312 );
			System.arraycopy( bufferIn , nStartPos + 316 , message , 0 , message.length );
		}
	}
	
	/**
	 * Holds twenty ints and a 20-byte reserve; only SetBuffer is defined, so instances are filled
	 * from bytes and never written out.
	 */
	static class AVInitUserInfo{
		public int[] nParam = new int[20];//第一字段--权限，第二字段--0表示主屏，非零表示为副屏，第三字段---屏幕编号
		public byte[] szReserver = new byte[20];//保留字段
		public static int nBufferLen = 100;
		public void SetBuffer( byte[] bufferIn  ){
			// nParam[i] comes from offset i*4, so the ints occupy consecutive 4-byte slots in
			// array order.
			for ( int i = 0 ; i < nParam.length ; i++  ){
				nParam[i] = CopyIntFromByte( bufferIn , i*4+0 );
			}
			System.arraycopy( bufferIn , 60 , szReserver , 0 , szReserver.length );
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			for ( int i = 0 ; i < nParam.length ; i++  ){
				nParam[i] = CopyIntFromByte( bufferIn , i*4 + nStartPos );
			}
			System.arraycopy( bufferIn , nStartPos + 60 , szReserver , 0 , szReserver.length );
		}
	}

	/**
	 * 100 bytes made of five 20-byte arrays placed back to back at 0, 20, 40, 60 and 80. Whatever
	 * each array holds, including trailing zero bytes, is copied as is.
	 */
	static class AVEnterRoom{
		public byte[] UserID = new byte[20];//用户编号
		public byte[] Password = new byte[20];//密码
		public byte[] RoomID = new byte[20];//要进入的房间编号
		public byte[] RoomPassword = new byte[20];//房间密码
		public byte[] Reserve = new byte[20];//用于客户端标识
		public static int nBufferLen = 100;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[100];
			CopyByte( UserID , buffer , 0 );
			CopyByte( Password , buffer , 20 );
			CopyByte( RoomID , buffer , 40 );
			CopyByte( RoomPassword , buffer , 60 );
			CopyByte( Reserve , buffer , 80 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			System.arraycopy( bufferIn , 0 , UserID , 0 , UserID.length);
			System.arraycopy( bufferIn , 20 , Password , 0 , Password.length);
			System.arraycopy( bufferIn , 40 , RoomID , 0 , RoomID.length);
			System.arraycopy( bufferIn , 60 , RoomPassword , 0 , RoomPassword.length);
			System.arraycopy( bufferIn , 80 , Reserve , 0 , Reserve.length);
		}
	}
	
	/**
	 * 132-byte record: the 32-byte byteKey at 0, then UserID, Password, RoomID, RoomPassword and
	 * Reserve as 20-byte arrays at 32, 52, 72, 92 and 112.
	 */
	static class AVEnterRoomKey{
		public byte[] byteKey = new byte[32];
		public byte[] UserID = new byte[20];//用户编号
		public byte[] Password = new byte[20];//密码
		public byte[] RoomID = new byte[20];//要进入的房间编号
		public byte[] RoomPassword = new byte[20];//房间密码
		public byte[] Reserve = new byte[20];//用于客户端标识
		public int platidx = 0;
		public static int nBufferLen = 132;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByte( byteKey , buffer , 0 );
			CopyByte( UserID , buffer , 32 );
			CopyByte( Password , buffer , 52 );
			CopyByte( RoomID , buffer , 72 );
			CopyByte( RoomPassword , buffer , 92 );
			// platidx travels inside Reserve: it is first written into Reserve[16..19], then
			// Reserve is copied to 112, so the int lands at 128..131. This changes the Reserve
			// field itself, and SetBuffer leaves the value in Reserve rather than filling platidx.
			CopyByteFromInt( platidx , Reserve, 16 );
			CopyByte( Reserve , buffer , 112 );
			return buffer;
		}
		public void  SetBuffer( byte[] bufferIn ){
			System.arraycopy( bufferIn , 0 , byteKey , 0 , byteKey.length);
			System.arraycopy( bufferIn , 32 , UserID , 0 , UserID.length);
			System.arraycopy( bufferIn , 52 , Password , 0 , Password.length);
			System.arraycopy( bufferIn , 72 , RoomID , 0 , RoomID.length);
			System.arraycopy( bufferIn , 92 , RoomPassword , 0 , RoomPassword.length);
			System.arraycopy( bufferIn , 112 , Reserve , 0 , Reserve.length);
		}
	}

	/**
	 * 80-byte reply whose byte order differs from the declaration order: nRet at 0, nBabyIdx at 4,
	 * nMessageLength at 8, szIP 12..31, nPort at 32, nRoomIdx at 36 and nReserver 40..79. status1
	 * and fromtype are outside this layout and come from separate buffers through the other two
	 * readers.
	 */
	static class AVEnterRoomLogin{
		public int nRet;//结果 0登陆成功 -1登陆有问题
		public byte[] szIP = new byte[20];//服务器ip
		public int nMessageLength;
		public byte[] nReserver = new byte[40];
		public int nBabyIdx;//Baby表的编号
		public int nRoomIdx;
		public int status1 = 0;
		public int fromtype = 0;
		
		public static int nBufferLen = 80; 
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nRet , buffer , 0 );
			CopyByteFromInt( nBabyIdx , buffer , 4 );
			CopyByteFromInt( nMessageLength , buffer , 8 );
			CopyByte( szIP , buffer , 12 );
			CopyByteFromInt( nPort , buffer , 32 );
			CopyByteFromInt( nRoomIdx , buffer , 36 );
			CopyByte( nReserver , buffer , 40 );
			return buffer;
		}
		public void  SetBuffer( byte[] bufferIn , int nStartPos  ){
			nRet = CopyIntFromByte( bufferIn , nStartPos+0 );
			nBabyIdx = CopyIntFromByte( bufferIn , nStartPos+4 );
			nMessageLength = CopyIntFromByte( bufferIn , nStartPos+8 );
			System.arraycopy( bufferIn , nStartPos + 12 , szIP , 0 , szIP.length );
			nPort = CopyIntFromByte( bufferIn , nStartPos + 32 );
			nRoomIdx = CopyIntFromByte( bufferIn , nStartPos + 36 );
			System.arraycopy( bufferIn , nStartPos + 40 , nReserver , 0 , nReserver.length );
		}
		/**
		 * Sets only status1, from offset 0 of its argument, and leaves the 80-byte fields as they
		 * are.
		 */
		public void  SetBuffer( byte[] bufferIn  ){
			status1=CopyIntFromByte( bufferIn , 0 );
		}
		/**
		 * Sets only fromtype, from offset 4. Passing one buffer to both this method and
		 * SetBuffer(byte[]) yields status1 from bytes 0..3 and fromtype from bytes 4..7.
		 */
		public void  SetBufferfromtype( byte[] bufferIn  ){
			fromtype=CopyIntFromByte( bufferIn , 4 );
		}
		
		/**
		 * Declared after the methods, yet both GetBuffer and SetBuffer place it at offset 32.
		 */
		public int nPort;//端口号
	}
	/**
	 * 144 bytes: the result byte at 0, three 20-byte arrays at 1, 21 and 41 ending at 60, three
	 * skipped bytes 61..63, then twenty ints nParam at 64 + 4*i through 143.
	 */
	static class AVEnterVIPRoomRes{
		public byte nResult = 0;
		public byte[] szReserver = new byte[20];//保留字段
		public byte[] szAVIP = new byte[20];
		public byte[] szReserver2 = new byte[20];//保留字段
		public int[] nParam = new int[20];
		public static int nBufferLen = 144;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			buffer[0] = nResult;
			CopyByte( szReserver , buffer , 1 );
			CopyByte( szAVIP , buffer , 21 );
			CopyByte( szReserver2 , buffer , 41 );
			// The loop bound is the literal 20, so nParam must keep exactly 20 entries to match
			// the 80 bytes reserved after offset 64.
			for ( int i = 0 ; i < 20 ; i++ ){
				CopyByteFromInt( nParam[i] , buffer , 4*i+64 );
			}
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			nResult = bufferIn[0];
			System.arraycopy( bufferIn , 1 , szReserver , 0 , szReserver.length );
			System.arraycopy( bufferIn , 21 , szAVIP , 0 , szAVIP.length );
			System.arraycopy( bufferIn , 41 , szReserver2 , 0 , szReserver2.length );
			for ( int i = 0 ; i < 20 ; i++ ){
				nParam[i] = CopyIntFromByte( bufferIn , 4*i+64 );
			}
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nResult = bufferIn[nStartPos+0];
			System.arraycopy( bufferIn , nStartPos + 1 , szReserver , 0 , szReserver.length );
			System.arraycopy( bufferIn , nStartPos + 21 , szAVIP , 0 , szAVIP.length );
			System.arraycopy( bufferIn , nStartPos + 41 , szReserver2 , 0 , szReserver2.length );
			for ( int i = 0 ; i < 20 ; i++ ){
				nParam[i] = CopyIntFromByte( bufferIn , nStartPos + 64 + i*4 );
			}
		}
	}
	/**
	 * 300 bytes of two 100/50-byte array pairs at 0, 100, 150 and 250. Addresses and ports are
	 * carried as raw bytes, not as numbers.
	 */
	static class AVEnterVideoRes{
		public byte[] szDXIP = new byte[100];//渲染服务器的IP
		public byte[] szDXPort = new byte[50];//渲染服务器的端口
		public byte[] szWTIP = new byte[100];//网宿服务器的IP
		public byte[] szWtPort = new byte[50];//网宿服务器的端口
		public static int nBufferLen = 300;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByte( szDXIP , buffer , 0 );
			CopyByte( szDXPort , buffer , 100 );
			CopyByte( szWTIP , buffer , 150 );
			CopyByte( szWtPort , buffer , 250 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			System.arraycopy( bufferIn , 0 , szDXIP , 0 , szDXIP.length);
			System.arraycopy( bufferIn , 100 , szDXPort , 0 , szDXPort.length);
			System.arraycopy( bufferIn , 150 , szWTIP , 0 , szWTIP.length);
			System.arraycopy( bufferIn , 250 , szWtPort , 0 , szWtPort.length);
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos ,int nLength ){
			System.arraycopy( bufferIn , nStartPos+0 , szDXIP , 0 , szDXIP.length);
			System.arraycopy( bufferIn , nStartPos+100 , szDXPort , 0 , szDXPort.length);
			System.arraycopy( bufferIn , nStartPos+150 , szWTIP , 0 , szWTIP.length);
			System.arraycopy( bufferIn , nStartPos+250 , szWtPort , 0 , szWtPort.length);
		}
	}
	
	/**
	 * Eight raw bytes. GetBuffer copies Key as is, and both readers take exactly Key.length bytes.
	 */
	static class AVRoomKey{
		public byte[] Key = new byte[8];//对应的Password
		public static int nBufferLen = 8;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByte( Key , buffer , 0 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			System.arraycopy( bufferIn , 0 , Key , 0 , Key.length);
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos ,int nLength ){
			System.arraycopy( bufferIn , nStartPos , Key , 0 , Key.length);
		}
	}
	
	/**
	 * Eight bytes: nRet at 0 and nOnline at 4.
	 */
	static class AVUserOnline{
		/**
		 * nRet is static, so SetBuffer on any instance changes the value all instances see, and
		 * GetBuffer writes whatever any instance stored last.
		 */
		public static int nRet;//结果  0在线  -1 不在线
 		public int nOnline;//大于0 在线 小于等于0未在线
 		public static int nBufferLen = 8;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nRet , buffer , 0 );
			CopyByteFromInt( nOnline , buffer , 4 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos ){
			nRet = CopyIntFromByte( bufferIn , nStartPos+0 );
			nOnline = CopyIntFromByte( bufferIn , nStartPos+4 );
		}
	}

	
	/**
	 * 60 bytes of three 20-byte arrays at 0, 20 and 40, read back from 0 or from nStartPos.
	 */
	static class AVApplyTalkWithOther{
		public byte[] szFromUser = new byte[20];
		public byte[] szToUser = new byte[20];
		public byte[] szReserver = new byte[20];
		public static int nBufferLen = 60;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByte( szFromUser , buffer , 0 );
			CopyByte( szToUser , buffer , 20 );
			CopyByte( szReserver , buffer , 40 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			System.arraycopy( bufferIn , 0 , szFromUser  , 0 , szFromUser.length);
			System.arraycopy( bufferIn , 20 , szToUser  , 0 , szToUser.length);
			System.arraycopy( bufferIn , 40 , szReserver  , 0 , szReserver.length);
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos ,int nLength ){
			System.arraycopy( bufferIn , nStartPos+0 , szFromUser  , 0 , szFromUser.length);
			System.arraycopy( bufferIn , nStartPos+20 , szToUser  , 0 , szToUser.length);
			System.arraycopy( bufferIn , nStartPos+40 , szReserver  , 0 , szReserver.length);
		}
	}
	
	/**
	 * 112 bytes made only of longs: four at 0, 8, 16 and 24, then nReserver's ten at 32 + 8*i, the
	 * last at 104..111.
	 */
	static class AVCashScoreBeanInfo{
		public long nType;//固定值0
		public long n64Cash;
		public long n64Score;
		public long n64Bean;
		public long[] nReserver = new long[10];//保留字段
		public static int nBufferLen = 112;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromLong( nType , buffer , 0 );
			CopyByteFromLong( n64Cash , buffer , 8 );
			CopyByteFromLong( n64Score , buffer , 16 );
			CopyByteFromLong( n64Bean , buffer , 24 );
			// The literal 10 matches nReserver's allocated length; a different length would no
			// longer fill exactly the 80 bytes after offset 32.
			for ( int i = 0 ; i < 10 ; i++ ){
				CopyByteFromLong( nReserver[i] , buffer , 32 + i*8 );
			}
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nType = CopyLongFromByte( bufferIn , nStartPos + 0 );
			n64Cash = CopyLongFromByte( bufferIn , nStartPos + 8 );
			n64Score = CopyLongFromByte( bufferIn , nStartPos + 16 );
			n64Bean = CopyLongFromByte( bufferIn , nStartPos + 24 );
			for ( int i = 0 ; i < 10 ; i++ ){
				nReserver[i] = CopyLongFromByte( bufferIn , nStartPos + 32 + i*8 );
			}
		}
	}

	/**
	 * 40 bytes: five ints at 0, 4, 8, 12 and 16 and a 20-byte reserve at 20..39.
	 */
	static class AVColorWord{
		public int nResult = 0;
		public int nIndex = 0;
		public int nFromUseridx = 0;
		public int nToUseridx = 0;
		public int nNum = 0;
		public byte[] szReserve = new byte[20];//保留字段
		public static int nBufferLen = 40;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nResult , buffer , 0 );
			CopyByteFromInt( nIndex , buffer , 4 );
			CopyByteFromInt( nFromUseridx , buffer , 8 );
			CopyByteFromInt( nToUseridx , buffer , 12 );
			CopyByteFromInt( nNum , buffer , 16 );
			CopyByte( szReserve , buffer , 20 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			nResult = CopyIntFromByte( bufferIn , 0 );
			nIndex = CopyIntFromByte( bufferIn , 4 );
			nFromUseridx = CopyIntFromByte( bufferIn , 8 );
			nToUseridx = CopyIntFromByte( bufferIn , 12 );
			nNum = CopyIntFromByte( bufferIn , 16 );
			System.arraycopy( bufferIn , 20 , szReserve , 0 , szReserve.length );
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nResult = CopyIntFromByte( bufferIn , nStartPos + 0 );
			nIndex = CopyIntFromByte( bufferIn , nStartPos + 4 );
			nFromUseridx = CopyIntFromByte( bufferIn , nStartPos + 8 );
			nToUseridx = CopyIntFromByte( bufferIn , nStartPos + 12 );
			nNum = CopyIntFromByte( bufferIn , nStartPos + 16 );
			System.arraycopy( bufferIn , nStartPos + 20 , szReserve , 0 , szReserve.length );
		}
		/**
		 * Prints szReserve through Arrays.toString as a bracketed list of signed byte values, for
		 * example [0, 0, ...], rather than as text.
		 */
		@Override
		public String toString(){
			return "AVColorWord [nResult=" + nResult + ", nIndex=" + nIndex + ", nFromUseridx=" + nFromUseridx
					+ ", nToUseridx=" + nToUseridx + ", nNum=" + nNum + ", szReserve=" + Arrays.toString(szReserve)
					+ "]";
		}
	}

	/**
	 * Eight bytes: nUserID at 0 and nState at 4; GetBuffer allocates the literal 8.
	 */
	static class AVUserAudioChange{
		public int nUserID;//用户的编号
 		public int nState;//音频状态 0表示静音 1表示为 不静音  -1为找不到相关id
 		public static int nBufferLen = 8;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[8];
			CopyByteFromInt( nUserID , buffer , 0 );
			CopyByteFromInt( nState , buffer , 4 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			nUserID = CopyIntFromByte( bufferIn , 0 );
			nState = CopyIntFromByte( bufferIn , 4 );
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos ,int nLength ){
			nUserID = CopyIntFromByte( bufferIn , nStartPos+0 );
			nState = CopyIntFromByte( bufferIn , nStartPos+4 );
		}
	}

	/**
	 * 56 bytes: four ints at 0, 4, 8 and 12 followed by 40 reserve bytes at 16..55.
	 */
	static class TAVBabyUserState{
		public int nRet;
		public int nVote;//投票类型
		public int nBabyIdx;//Baby表的idx
		public int nUserIdx;//usertable索引
		public byte[] nReserver = new byte[40];
 		public static int nBufferLen = 56;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nRet , buffer , 0 );
			CopyByteFromInt( nVote , buffer , 4 );
			CopyByteFromInt( nBabyIdx , buffer , 8 );
			CopyByteFromInt( nUserIdx, buffer, 12);
			CopyByte( nReserver, buffer, 16);
			return buffer;
		}

		public void SetBuffer( byte[] bufferIn , int nStartPos  ){
			nRet = CopyIntFromByte( bufferIn , nStartPos+0 );
			nVote = CopyIntFromByte( bufferIn , nStartPos+4 );
			nBabyIdx = CopyIntFromByte( bufferIn , nStartPos+8 );
			nUserIdx = CopyIntFromByte( bufferIn , nStartPos+12 );
			System.arraycopy( bufferIn , nStartPos+16 , nReserver , 0 , nReserver.length );
		}
	}
	/**
	 * 20-byte record of 16 raw bytes followed by an int; only SetBuffer is defined.
	 */
	static class TAVPush{
 		public byte[] nPara = new byte[16];//推送内容
 		public int nMessageLength;//推送消息的长度
 		public static int nBufferLen = 20;
		public void SetBuffer( byte[] bufferIn , int nStartPos ){
 			System.arraycopy( bufferIn , nStartPos+0 , nPara  , 0 , nPara.length);
			// The int offset is nPara.length + nStartPos, so it follows the array's length: with
			// the 16-byte array it is nStartPos + 16.
			nMessageLength = CopyIntFromByte( bufferIn , nPara.length + nStartPos );
		}
		public static int nIdx = 0;
	}
	/**
	 * Uses the same 20-byte layout as TAVPush and adds GetBuffer.
	 */
	static class AVPush{
 		public byte[] nPara = new byte[16];//推送内容
 		public int nMessageLength;//推送消息的长度
 		public static int nBufferLen = 20;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByte( nPara , buffer ,0 );
			// GetBuffer places the int at the fixed offset 16, while SetBuffer derives it from
			// nPara.length. The two agree only while nPara stays 16 bytes.
			CopyByteFromInt( nMessageLength , buffer , 16 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos ){
 			System.arraycopy( bufferIn , nStartPos+0 , nPara  , 0 , nPara.length);
			nMessageLength = CopyIntFromByte( bufferIn , nPara.length + nStartPos );
		}
	}
	/**
	 * 32 bytes in the order nRet, nUserIdx, nFromType at 0, 4 and 8, then the 20-byte szCash at
	 * 12..31; this is not the declaration order, and the amount is carried as raw bytes.
	 */
	static class AVRefreshUserCoin{
		public  int nRet;
 		public  int nUserIdx;//用户编号
 		public byte[] szCash = new byte[20];//金币数额
 		public  int nFromType; //0是主动查询 1是被推送
 		public static int nBufferLen = 32;
		public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nRet , buffer , 0 );
			CopyByteFromInt( nUserIdx , buffer , 4 );
			CopyByteFromInt( nFromType , buffer , 8 );
			CopyByte( szCash , buffer , 12 );
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn , int nStartPos ){
			nRet = CopyIntFromByte( bufferIn , nStartPos+0 );
			nUserIdx = CopyIntFromByte( bufferIn , nStartPos+4 );
			nFromType = CopyIntFromByte( bufferIn , nStartPos+8 );
			System.arraycopy( bufferIn , nStartPos+12 , szCash  , 0 , szCash.length);
		}
	}
	
	/**
	 * 104 bytes: eleven ints from nResult at 0 to nOdds500 at 40, szReserve at 44..63, then ten
	 * ints nReserve at 64 + 4*i ending at 103.
	 */
	public static class AVOddsRes{
		public int nResult;//0成功
		public int nPlantidx;//PlantTable中的idx
		public int nRoomidx;//房间的标识
		public int nindex;
		public int nFromUseridx;
		public int nToUseridx;
		public int nCash;
		public int nOdds10;
		public int nOdds50;
		public int nOdds100;
		public int nOdds500;
		public byte[] szReserve = new byte[20];
		public int[] nReserve = new int[10];
		public static int nBufferLen = 104;
public byte[] GetBuffer(){
			

			byte[] buffer = new byte[nBufferLen];
			
	
			CopyByteFromInt( nResult , buffer , 0 );
			CopyByteFromInt( nPlantidx , buffer , 4 );
			CopyByteFromInt( nRoomidx , buffer , 8 );
			CopyByteFromInt( nindex , buffer , 12 );
			CopyByteFromInt( nFromUseridx , buffer , 16 );
			CopyByteFromInt( nToUseridx , buffer , 20 );
			CopyByteFromInt( nCash , buffer , 24 );
			CopyByteFromInt( nOdds10 , buffer , 28 );
			CopyByteFromInt( nOdds50 , buffer , 32 );
			CopyByteFromInt( nOdds100 , buffer , 36 );
			CopyByteFromInt( nOdds500 , buffer , 40 );
			CopyByte( szReserve , buffer , 44 );
			
				// Ten ints at 64 + 4*i fill 64..103, the last 40 bytes of the record, directly
				// after the 20-byte reserve.
				for ( int i = 0 ; i < 10 ; i++ ){
				CopyByteFromInt( nReserve[i] , buffer , 4*i+64 );
			}
			
			return buffer;
		}
		public void SetBuffer( byte[] bufferIn  ){
			nResult = CopyIntFromByte( bufferIn , 0 );
			nPlantidx = CopyIntFromByte( bufferIn , 4 );
			nRoomidx = CopyIntFromByte( bufferIn , 8 );
			nindex = CopyIntFromByte( bufferIn , 12 );
			nFromUseridx = CopyIntFromByte( bufferIn , 16 );
			nToUseridx = CopyIntFromByte( bufferIn , 20 );
			nCash = CopyIntFromByte( bufferIn , 24 );
			nOdds10 = CopyIntFromByte( bufferIn , 28 );
			nOdds50 = CopyIntFromByte( bufferIn , 32 );
			nOdds100 = CopyIntFromByte( bufferIn , 36 );
			nOdds500 = CopyIntFromByte( bufferIn , 40 );
			System.arraycopy( bufferIn , 44 , szReserve , 0 , szReserve.length );
			for ( int i = 0 ; i < 10 ; i++ ){
				nReserve[i] = CopyIntFromByte( bufferIn , 4*i+64 );
			}
		}
		/**
		 * Mirrors SetBuffer(byte[]) with every offset moved by nStartPos, including the loop that
		 * starts at nStartPos + 64.
		 */
		public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nResult = CopyIntFromByte( bufferIn , nStartPos + 0 );
			nPlantidx = CopyIntFromByte( bufferIn , nStartPos + 4 );
			nRoomidx = CopyIntFromByte( bufferIn , nStartPos + 8 );
			nindex = CopyIntFromByte( bufferIn , nStartPos + 12 );
			nFromUseridx = CopyIntFromByte( bufferIn , nStartPos + 16 );
			nToUseridx = CopyIntFromByte( bufferIn , nStartPos + 20 );
			nCash = CopyIntFromByte( bufferIn , nStartPos + 24 );
			nOdds10 = CopyIntFromByte( bufferIn , nStartPos + 28 );
			nOdds50 = CopyIntFromByte( bufferIn , nStartPos + 32 );
			nOdds100 = CopyIntFromByte( bufferIn , nStartPos + 36 );
			nOdds500 = CopyIntFromByte( bufferIn , nStartPos + 40 );
			System.arraycopy( bufferIn , nStartPos + 44 , szReserve , 0 , szReserve.length );
			for ( int i = 0 ; i < 10 ; i++ ){
				nReserve[i] = CopyIntFromByte( bufferIn , nStartPos + 64 + i*4 );
			}
		}
		
	}
	/**
	 * 328 bytes: seven ints at 0..27, two 50-byte names at 28 and 78, nMultiRoomID at 128,
	 * szRoomName at 132, the 12-byte szDate at 182, szAdvice at 194..243, nHide at 244, and twenty
	 * ints nReserver at 248 + 4*i through 327.
	 */
	static class AVFireBroadCast{
	public int nItemIndex ;
	public int nReceiveType ;
	public int nSourcePlat ;
	public int nFromPlantID ;
	public int nToPlantID ;
	public int nFromID ;
	public int nToUserID ;
	public byte[] szUserName = new byte[50];
	public byte[] szRecUserName = new byte[50];
	public int nMultiRoomID ;
	public byte[] szRoomName = new byte[50];
	public byte[] szDate = new byte[12];
	public byte[] szAdvice = new byte[50];
	public int nHide ;
	public int[] nReserver = new int[20];
	public static int nBufferLen = 328;
	public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nItemIndex , buffer , 0 );
			CopyByteFromInt( nReceiveType , buffer , 4 );
			CopyByteFromInt( nSourcePlat , buffer , 8 );
			CopyByteFromInt( nFromPlantID , buffer , 12 );
			CopyByteFromInt( nToPlantID , buffer , 16 );
			CopyByteFromInt( nFromID , buffer , 20 );
			CopyByteFromInt( nToUserID , buffer , 24 );
			CopyByte( szUserName , buffer , 28 );
			CopyByte( szRecUserName , buffer , 78 );
			CopyByteFromInt( nMultiRoomID , buffer , 128 );
			CopyByte( szRoomName , buffer , 132 );
			CopyByte( szDate , buffer , 182 );
			CopyByte( szAdvice , buffer , 194 );
			CopyByteFromInt( nHide , buffer , 244 );
			for ( int i = 0 ; i < 20 ; i++ ){
				CopyByteFromInt( nReserver[i] , buffer , 4*i+248 );
			}
			return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		nItemIndex = CopyIntFromByte( bufferIn , 0 );
		nReceiveType = CopyIntFromByte( bufferIn , 4 );
		nSourcePlat = CopyIntFromByte( bufferIn , 8 );
		nFromPlantID = CopyIntFromByte( bufferIn , 12 );
		nToPlantID = CopyIntFromByte( bufferIn , 16 );
		nFromID = CopyIntFromByte( bufferIn , 20 );
		nToUserID = CopyIntFromByte( bufferIn , 24 );
		System.arraycopy( bufferIn , 28 , szUserName , 0 , szUserName.length );
		System.arraycopy( bufferIn , 78 , szRecUserName , 0 , szRecUserName.length );
		nMultiRoomID = CopyIntFromByte( bufferIn , 128 );
		System.arraycopy( bufferIn , 132 , szRoomName , 0 , szRoomName.length );
		System.arraycopy( bufferIn , 182 , szDate , 0 , szDate.length );
		System.arraycopy( bufferIn , 194 , szAdvice , 0 , szAdvice.length );
		nHide = CopyIntFromByte( bufferIn , 244 );
		for ( int i = 0 ; i < 20 ; i++ ){
			nReserver[i] = CopyIntFromByte( bufferIn , i*4+248 );
		}
	}
	/**
	 * Reads the same 328-byte layout from nStartPos. The arrays are copied at their full lengths,
	 * so bufferIn must reach nStartPos + 328.
	 */
	public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		nItemIndex = CopyIntFromByte( bufferIn , nStartPos+0 );
		nReceiveType = CopyIntFromByte( bufferIn , nStartPos+4 );
		nSourcePlat = CopyIntFromByte( bufferIn , nStartPos+8 );
		nFromPlantID = CopyIntFromByte( bufferIn , nStartPos+12 );
		nToPlantID = CopyIntFromByte( bufferIn , nStartPos+16 );
		nFromID = CopyIntFromByte( bufferIn , nStartPos+20 );
		nToUserID = CopyIntFromByte( bufferIn , nStartPos+24 );
		System.arraycopy( bufferIn , nStartPos +28 , szUserName , 0 , szUserName.length );
		System.arraycopy( bufferIn , nStartPos +78 , szRecUserName , 0 , szRecUserName.length );
		nMultiRoomID = CopyIntFromByte( bufferIn , nStartPos +128 );
		System.arraycopy( bufferIn , nStartPos +132 , szRoomName , 0 , szRoomName.length );
		System.arraycopy( bufferIn , nStartPos +182 , szDate , 0 , szDate.length );
		System.arraycopy( bufferIn , nStartPos +194 , szAdvice , 0 , szAdvice.length );
		nHide = CopyIntFromByte( bufferIn , nStartPos +244 );
		for ( int i = 0 ; i < 20 ; i++ ){
			nReserver[i] = CopyIntFromByte( bufferIn , nStartPos+i*4+248 );
		}
	}
}

/**
 * 336 bytes: the item-type byte at 0 and the 51-byte szRoomType at 1..51 bring the first int to
 * 52. Ints fill 52..91, with nMeteorType and nReceiveType at 72 and 76 ahead of nSendNum, unlike
 * the declaration order. Then come the names at 92 and 142, szDate at 192, the 52-byte szAdvice at
 * 204..255 and twenty ints at 256..335.
 */
static class AVMultiRoomMeteor{
	public byte szItemType ;//道具类型
	public byte[] szRoomType = new byte[51];
	public int nRetVal ;
	public int nItemIndex ;
	public int nUserID ;
	public int nRoomID ;
	public int nCash ;
	public int nSendNum ;
	public int nFly ;
	public int nCountSendNum ;//总次数
	public byte[] szUserName = new byte[50];//发送方
	public byte[] szRoomName = new byte[50];//房间
	public byte[] szDate = new byte[12];
	public byte[] szAdvice = new byte[52];
	public int nMeteorType ;
	public int nReceiveType ;
	public int[] nReserver = new int[20];
	public static int nBufferLen = 336;
	public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			buffer[0] = szItemType ;
			CopyByte( szRoomType , buffer , 1 );
			CopyByteFromInt( nRetVal , buffer , 52 );
			CopyByteFromInt( nItemIndex , buffer , 56 );
			CopyByteFromInt( nUserID , buffer , 60 );
			CopyByteFromInt( nRoomID , buffer , 64 );
			CopyByteFromInt( nCash , buffer , 68 );
			// nMeteorType and nReceiveType are written here, between nCash and nSendNum, and both
			// readers use the same 72 and 76.
			CopyByteFromInt( nMeteorType , buffer , 72 );
			CopyByteFromInt( nReceiveType , buffer , 76 );
			CopyByteFromInt( nSendNum , buffer , 80 );
			CopyByteFromInt( nFly , buffer , 84 );
			CopyByteFromInt( nCountSendNum , buffer , 88 );
			CopyByte( szUserName , buffer , 92 );
			CopyByte( szRoomName , buffer , 142 );
			CopyByte( szDate , buffer , 192 );
			CopyByte( szAdvice , buffer , 204 );
			for ( int i = 0 ; i < 20 ; i++ ){
				CopyByteFromInt( nReserver[i] , buffer , 4*i+256 );
			}
			return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		szItemType = bufferIn[0] ;
		System.arraycopy( bufferIn , 1 , szRoomType , 0 , szRoomType.length );
		nRetVal = CopyIntFromByte( bufferIn , 52 );
		nItemIndex = CopyIntFromByte( bufferIn , 56 );
		nUserID = CopyIntFromByte( bufferIn , 60 );
		nRoomID = CopyIntFromByte( bufferIn , 64 );
		nCash = CopyIntFromByte( bufferIn , 68 );
		nMeteorType = CopyIntFromByte( bufferIn , 72 );
		nReceiveType = CopyIntFromByte( bufferIn , 76 );
		nSendNum = CopyIntFromByte( bufferIn , 80 );
		nFly = CopyIntFromByte( bufferIn , 84 );
		nCountSendNum = CopyIntFromByte( bufferIn , 88 );
		System.arraycopy( bufferIn , 92 , szUserName , 0 , szUserName.length );
		System.arraycopy( bufferIn , 142 , szRoomName , 0 , szRoomName.length );
		System.arraycopy( bufferIn , 192 , szDate , 0 , szDate.length );
		System.arraycopy( bufferIn , 204 , szAdvice , 0 , szAdvice.length );
		for ( int i = 0 ; i < 20 ; i++ ){
			nReserver[i] = CopyIntFromByte( bufferIn , i*4+256 );
		}
	}
	public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		szItemType = bufferIn[nStartPos+0] ;
		System.arraycopy( bufferIn , nStartPos+1 , szRoomType , 0 , szRoomType.length );
		nRetVal = CopyIntFromByte( bufferIn ,  nStartPos+52 );
		nItemIndex = CopyIntFromByte( bufferIn , nStartPos+56 );
		nUserID = CopyIntFromByte( bufferIn , nStartPos+60 );
		nRoomID = CopyIntFromByte( bufferIn , nStartPos+64 );
		nCash = CopyIntFromByte( bufferIn , nStartPos+68 );
		nMeteorType = CopyIntFromByte( bufferIn , nStartPos+72 );
		nReceiveType = CopyIntFromByte( bufferIn , nStartPos+76 );
		nSendNum = CopyIntFromByte( bufferIn , nStartPos+80 );
		nFly = CopyIntFromByte( bufferIn , nStartPos+84 );
		nCountSendNum = CopyIntFromByte( bufferIn , nStartPos+88 );
		System.arraycopy( bufferIn , nStartPos +92 , szUserName , 0 , szUserName.length );
		System.arraycopy( bufferIn , nStartPos +142 , szRoomName , 0 , szRoomName.length );
		System.arraycopy( bufferIn , nStartPos +192 , szDate , 0 , szDate.length );
		System.arraycopy( bufferIn , nStartPos +204 , szAdvice , 0 , szAdvice.length );
		
		for ( int i = 0 ; i < 20 ; i++ ){
			nReserver[i] = CopyIntFromByte( bufferIn , nStartPos+i*4+256 );
		}
	}
}
/**
 * 348 bytes: eleven ints at 0..43, then szUserName at 44, szRecUserName at 94, szDate at 144,
 * szAdvice at 156 and szRoomType at 206..255. The item-type byte sits at 256, three bytes are
 * skipped, nToPlantFormID is at 260, nCountSendNum at 264, and twenty ints fill 268..347.
 */
static class AVMultiRoomItemUnique{
	public int nItemIndex ;//礼物编号
	public int nNum ;
	public int nRetVal ;
	public int nFromUserID ;//赠送人id
	public int nToUserID ;//被赠送人id
	public int nMasterID ;//主播id
	public int nUserCash ;//用户资金
	public int nToUserScore ;
	public int nMasterScore ;//主播积分
	public int nSendNum ;//赠送次数
	public int nSerialNum ;//流水号
	public byte[] szUserName = new byte[50];//赠送人名
	public byte[] szRecUserName = new byte[50];//被赠送名
	public byte[] szDate = new byte[12];
	public byte[] szAdvice = new byte[50];//赠送信息
	public byte[] szRoomType = new byte[50];//ROOMTYPE
	public byte szItemType ;//道具类型
	public int nToPlantFormID ;//收礼人的用户平台id
	public int nCountSendNum ;//总次数
	public int[] nReserver = new int[20];
	public static int nBufferLen = 348;
public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nItemIndex , buffer , 0 );
			CopyByteFromInt( nNum , buffer , 4 );
			CopyByteFromInt( nRetVal , buffer , 8 );
			CopyByteFromInt( nFromUserID , buffer , 12 );
			CopyByteFromInt( nToUserID , buffer , 16 );
			CopyByteFromInt( nMasterID , buffer , 20 );
			CopyByteFromInt( nUserCash , buffer , 24 );
			CopyByteFromInt( nToUserScore , buffer , 28 );
			CopyByteFromInt( nMasterScore , buffer , 32 );
			CopyByteFromInt( nSendNum , buffer , 36 );
			CopyByteFromInt( nSerialNum , buffer , 40 );
			CopyByte( szUserName , buffer , 44 );
			CopyByte( szRecUserName , buffer , 94 );
			CopyByte( szDate , buffer , 144 );
			CopyByte( szAdvice , buffer , 156 );
			CopyByte( szRoomType , buffer , 206 );
			// A single byte at 256; the three bytes after it stay zero so that nToPlantFormID
			// starts at 260.
			buffer[256] = szItemType ;
			CopyByteFromInt( nToPlantFormID , buffer , 260 );
			CopyByteFromInt( nCountSendNum , buffer , 264 );
			for ( int i = 0 ; i < 20 ; i++ ){
				CopyByteFromInt( nReserver[i] , buffer , 4*i+268 );
			}
			return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		nItemIndex = CopyIntFromByte( bufferIn , 0 );
		nNum = CopyIntFromByte( bufferIn , 4 );
		nRetVal = CopyIntFromByte( bufferIn , 8 );
		nFromUserID = CopyIntFromByte( bufferIn , 12 );
		nToUserID = CopyIntFromByte( bufferIn , 16 );
		nMasterID = CopyIntFromByte( bufferIn , 20 );
		nUserCash = CopyIntFromByte( bufferIn , 24 );
		nToUserScore = CopyIntFromByte( bufferIn , 28 );
		nMasterScore = CopyIntFromByte( bufferIn , 32 );
		nSendNum = CopyIntFromByte( bufferIn , 36 );
		nSerialNum = CopyIntFromByte( bufferIn , 40 );
		System.arraycopy( bufferIn , 44 , szUserName , 0 , szUserName.length );
		System.arraycopy( bufferIn , 94 , szRecUserName , 0 , szRecUserName.length );
		System.arraycopy( bufferIn , 144 , szDate , 0 , szDate.length );
		System.arraycopy( bufferIn , 156 , szAdvice , 0 , szAdvice.length );
		System.arraycopy( bufferIn , 206 , szRoomType , 0 , szRoomType.length );
		szItemType = bufferIn[256] ;
		nToPlantFormID = CopyIntFromByte( bufferIn , 260 );
		nCountSendNum = CopyIntFromByte( bufferIn , 264 );
		for ( int i = 0 ; i < 20 ; i++ ){
			nReserver[i] = CopyIntFromByte( bufferIn , i*4+268 );
		}
	}
	public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		nItemIndex = CopyIntFromByte( bufferIn , nStartPos+0 );
		nNum = CopyIntFromByte( bufferIn , nStartPos+4 );
		nRetVal = CopyIntFromByte( bufferIn ,  nStartPos+8 );
		nFromUserID = CopyIntFromByte( bufferIn , nStartPos+12 );
		nToUserID = CopyIntFromByte( bufferIn , nStartPos+16 );
		nMasterID = CopyIntFromByte( bufferIn , nStartPos+20 );
		nUserCash = CopyIntFromByte( bufferIn , nStartPos+24 );
		nToUserScore = CopyIntFromByte( bufferIn , nStartPos+28 );
		nMasterScore = CopyIntFromByte( bufferIn , nStartPos+32 );
		nSendNum = CopyIntFromByte( bufferIn , nStartPos+36 );
		nSerialNum = CopyIntFromByte( bufferIn , nStartPos+40 );
		System.arraycopy( bufferIn , nStartPos+44 , szUserName , 0 , szUserName.length );
		System.arraycopy( bufferIn , nStartPos+94 , szRecUserName , 0 , szRecUserName.length );
		System.arraycopy( bufferIn , nStartPos+144 , szDate , 0 , szDate.length );
		System.arraycopy( bufferIn , nStartPos+156 , szAdvice , 0 , szAdvice.length );
		System.arraycopy( bufferIn , nStartPos+206 , szRoomType , 0 , szRoomType.length );
		szItemType = bufferIn[nStartPos+256] ;
		nToPlantFormID = CopyIntFromByte( bufferIn , nStartPos +260 );
		nCountSendNum = CopyIntFromByte( bufferIn , nStartPos+264 );
		for ( int i = 0 ; i < 20 ; i++ ){
			nReserver[i] = CopyIntFromByte( bufferIn , nStartPos+i*4+268 );
		}
	}
}
/**
 * 76 bytes: bMsg at 0 with bytes 1..3 skipped so that nItemIndex starts at 4. Thirteen ints
 * follow, through nBoxNum at 52, then 20 reserve bytes at 56..75.
 */
static class AVMultiRoomItemMultiNew{
	public byte bMsg ;
	public int nItemIndex ;//礼物编号
	public int nCountNum ;
	public int nCurrentNum ;
	public int nRetVal ;
	
	public int nFromUserID ;//赠送人id
	public int nToUserID ;//被赠送人id
	public int nMasterID ;//主播id
	public int nUserCash ;
	public int nToUserScore ;
	public int nMasterScore ;
	public int nSendNum ;
	
	public int nCharge ;
	public int nBoxNum ;
	public byte[] szReserver = new byte[20];
	public static int nBufferLen = 76;
public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			// Only one byte is written for bMsg; GetBuffer allocates a fresh array, so the gap
			// bytes 1..3 are zero.
			buffer[0] = bMsg ;
			CopyByteFromInt( nItemIndex , buffer , 4 );
			CopyByteFromInt( nCountNum , buffer , 8 );
			CopyByteFromInt( nCurrentNum , buffer , 12 );
			CopyByteFromInt( nRetVal , buffer , 16 );
			CopyByteFromInt( nFromUserID , buffer , 20 );
			CopyByteFromInt( nToUserID , buffer , 24 );
			CopyByteFromInt( nMasterID , buffer , 28 );
			CopyByteFromInt( nUserCash , buffer , 32 );
			CopyByteFromInt( nToUserScore , buffer , 36 );
			CopyByteFromInt( nMasterScore , buffer , 40 );
			CopyByteFromInt( nSendNum , buffer , 44 );
			CopyByteFromInt( nCharge , buffer , 48 );
			CopyByteFromInt( nBoxNum , buffer , 52 );	
			CopyByte( szReserver , buffer , 56 );
			return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		bMsg = bufferIn[0] ;
		nItemIndex = CopyIntFromByte( bufferIn , 4 );
		nCountNum = CopyIntFromByte( bufferIn , 8 );
		nCurrentNum = CopyIntFromByte( bufferIn , 12 );
		nRetVal = CopyIntFromByte( bufferIn , 16 );
		nFromUserID = CopyIntFromByte( bufferIn , 20 );
		nToUserID = CopyIntFromByte( bufferIn , 24 );
		nMasterID = CopyIntFromByte( bufferIn , 28 );
		nUserCash = CopyIntFromByte( bufferIn , 32 );
		nToUserScore = CopyIntFromByte( bufferIn , 36 );
		nMasterScore = CopyIntFromByte( bufferIn , 40 );
		nSendNum = CopyIntFromByte( bufferIn , 44 );
		nCharge = CopyIntFromByte( bufferIn , 48 );
		nBoxNum = CopyIntFromByte( bufferIn , 52 );
		System.arraycopy( bufferIn , 56 , szReserver , 0 , szReserver.length );
	}
	public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		bMsg = bufferIn[nStartPos+0] ;
		nItemIndex = CopyIntFromByte( bufferIn ,  nStartPos+4 );
		nCountNum = CopyIntFromByte( bufferIn ,  nStartPos+8 );
		nCurrentNum = CopyIntFromByte( bufferIn ,  nStartPos+12 );
		nRetVal = CopyIntFromByte( bufferIn , nStartPos+16 );
		nFromUserID = CopyIntFromByte( bufferIn , nStartPos+20 );
		nToUserID = CopyIntFromByte( bufferIn , nStartPos+24 );
		nMasterID = CopyIntFromByte( bufferIn ,  nStartPos+28 );
		nUserCash = CopyIntFromByte( bufferIn , nStartPos+32 );
		nToUserScore = CopyIntFromByte( bufferIn , nStartPos+36 );
		nMasterScore = CopyIntFromByte( bufferIn , nStartPos+40 );
		nSendNum = CopyIntFromByte( bufferIn , nStartPos+44 );
		nCharge = CopyIntFromByte( bufferIn , nStartPos+48 );
		nBoxNum = CopyIntFromByte( bufferIn ,  nStartPos+52 );
		System.arraycopy( bufferIn , nStartPos+56 , szReserver , 0 , szReserver.length );
	}
}
/**
 * 72 bytes: three ints at 0..11, the 20-byte sender name at 12..31, two ints at 32 and 36, the
 * receiver name at 40..59, then nSendNum, nCountNum and nCurrentNum at 60, 64 and 68.
 */
static class AVMultiRoomDisplayItem{
	public int nItemIndex ;//礼物编号
	public int nFromUserID ;
	public int nFromLevel ;
	public byte[] szFromName = new byte[20];
	public int nToUserID ;
	public int nToLevel ;
	public byte[] szToName = new byte[20];
	public int nSendNum ;
	public int nCountNum ;
	public int nCurrentNum ;
	public static int nBufferLen = 72;
public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nItemIndex , buffer , 0 );
			CopyByteFromInt( nFromUserID , buffer , 4 );
			CopyByteFromInt( nFromLevel , buffer , 8 );
			CopyByte( szFromName , buffer , 12 );
			CopyByteFromInt( nToUserID , buffer , 32 );
			CopyByteFromInt( nToLevel , buffer , 36 );
			CopyByte( szToName , buffer , 40 );
			CopyByteFromInt( nSendNum , buffer , 60 );
			CopyByteFromInt( nCountNum , buffer , 64 );
			CopyByteFromInt( nCurrentNum , buffer , 68 );	
			return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
			nItemIndex = CopyIntFromByte( bufferIn , 0 );
			nFromUserID = CopyIntFromByte( bufferIn , 4 );
			nFromLevel = CopyIntFromByte( bufferIn , 8 );
			System.arraycopy( bufferIn , 12 , szFromName , 0 , szFromName.length );
			
			nToUserID = CopyIntFromByte( bufferIn , 32 );
			nToLevel = CopyIntFromByte( bufferIn , 36 );
			System.arraycopy( bufferIn , 40 , szToName , 0 , szToName.length );
			nSendNum = CopyIntFromByte( bufferIn , 60 );
			nCountNum = CopyIntFromByte( bufferIn , 64 );
			nCurrentNum = CopyIntFromByte( bufferIn , 68 );
	}
	public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nItemIndex = CopyIntFromByte( bufferIn ,  nStartPos+0 );
			nFromUserID = CopyIntFromByte( bufferIn ,  nStartPos+4 );
			nFromLevel = CopyIntFromByte( bufferIn , nStartPos+8 );
			System.arraycopy( bufferIn , nStartPos+12 , szFromName , 0 , szFromName.length );
			
			nToUserID = CopyIntFromByte( bufferIn , nStartPos+32 );
			nToLevel = CopyIntFromByte( bufferIn , nStartPos+36 );
			System.arraycopy( bufferIn , nStartPos+40 , szToName , 0 , szToName.length );
			nSendNum = CopyIntFromByte( bufferIn ,  nStartPos+60 );
			nCountNum = CopyIntFromByte( bufferIn ,  nStartPos+64 );
			nCurrentNum = CopyIntFromByte( bufferIn , nStartPos+68 );
	}
}
/**
 * 116 bytes: nine ints at 0..35 followed by 80 reserve bytes at 36..115.
 */
static class TAVMultiRoomItemBag{
	public int nRet ;//0成功
	public int nItemIndex ;//礼物编号
	public int nFromUserID ;//赠送人id
	public int nToUserID ;//被赠送人id
	public int nRoomID ;
	public int nSendNum ;//赠送次数
	public int nType ;
	public int nFromDbNum ;
	public int nToDbNum ;
	public byte[] nReserver = new byte[80];
	public static int nBufferLen = 116;
	public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt( nRet , buffer , 0 );
			CopyByteFromInt( nItemIndex , buffer , 4 );
			CopyByteFromInt( nFromUserID , buffer , 8 );
			CopyByteFromInt( nToUserID , buffer , 12 );
			CopyByteFromInt( nRoomID , buffer , 16 );
			CopyByteFromInt( nSendNum , buffer , 20 );
			CopyByteFromInt( nType , buffer , 24 );
			CopyByteFromInt( nFromDbNum , buffer , 28 );
			CopyByteFromInt( nToDbNum , buffer , 32 );
			CopyByte( nReserver , buffer , 36 );	
			return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
			nRet = CopyIntFromByte( bufferIn , 0 );
			nItemIndex = CopyIntFromByte( bufferIn , 4 );
			nFromUserID = CopyIntFromByte( bufferIn , 8 );
			nToUserID = CopyIntFromByte( bufferIn , 12 );
			nRoomID = CopyIntFromByte( bufferIn , 16 );
			nSendNum = CopyIntFromByte( bufferIn , 20 );
			nType = CopyIntFromByte( bufferIn , 24 );
			nFromDbNum = CopyIntFromByte( bufferIn , 28 );
			nToDbNum = CopyIntFromByte( bufferIn , 32 );
			System.arraycopy( bufferIn , 36 , nReserver , 0 , nReserver.length );
	}
	public void  SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
			nRet = CopyIntFromByte( bufferIn ,  nStartPos+0 );
			nItemIndex = CopyIntFromByte( bufferIn ,  nStartPos+4 );
			nFromUserID = CopyIntFromByte( bufferIn , nStartPos+8 );
			nToUserID = CopyIntFromByte( bufferIn , nStartPos+12 );
			nRoomID = CopyIntFromByte( bufferIn , nStartPos+16 );
			nSendNum = CopyIntFromByte( bufferIn ,  nStartPos+20 );
			nType = CopyIntFromByte( bufferIn ,  nStartPos+24 );
			nFromDbNum = CopyIntFromByte( bufferIn ,  nStartPos+28 );
			nToDbNum = CopyIntFromByte( bufferIn , nStartPos+32 );
			System.arraycopy( bufferIn , nStartPos+36 , nReserver , 0 , nReserver.length );
	}
}

/**
 * 40 bytes: szUserID at 0..19 and szReserver at 20..39. Both arrays have package access rather
 * than public.
 */
static class AVDelRoomUser{
	byte[] szUserID = new byte[20];	//从房间踢出去的用户
	byte[] szReserver = new byte[20];//保留字段
	public static int nBufferLen = 40;
	public byte[] GetBuffer(){
			byte[] buffer = new byte[nBufferLen];
			CopyByte( szUserID , buffer , 0 );
			CopyByte( szReserver , buffer , 20 );
			return buffer;
	}
	public void  SetBuffer( byte[] bufferIn  ){
			System.arraycopy( bufferIn , 0 , szUserID , 0 , szUserID.length);
			System.arraycopy( bufferIn , 20 , szReserver , 0 , szReserver.length);
	}
	public void  SetBuffer( byte[] bufferIn , int nStartPos  , int nLength ){
			System.arraycopy( bufferIn , nStartPos + 0 , szUserID , 0 , szUserID.length);
			System.arraycopy( bufferIn , nStartPos + 20 , szReserver , 0 , szReserver.length);
	}

}

/**
 * Four-byte record holding a single int length at 0; AVAddRoomUser below has the same layout.
 */
static class AVInitRoomUser{
	public int nMessageLength = 0;//消息包的长度
	public static int nBufferLen = 4;
	public byte[] GetBuffer(){
		byte[] buffer = new byte[4];
		CopyByteFromInt(nMessageLength , buffer , 0 );
		return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		nMessageLength = CopyIntFromByte(bufferIn, 0);
	}
	public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		nMessageLength = CopyIntFromByte(bufferIn, nStartPos + 0);
	}
}

/**
 * Same four-byte layout as AVInitRoomUser, kept as its own type.
 */
static class AVAddRoomUser{
	public int nMessageLength = 0;//消息包的长度
	public static int nBufferLen = 4;
	public byte[] GetBuffer(){
		byte[] buffer = new byte[4];
		CopyByteFromInt(nMessageLength , buffer , 0 );
		return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		nMessageLength = CopyIntFromByte(bufferIn, 0);
	}
	public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		nMessageLength = CopyIntFromByte(bufferIn, nStartPos + 0);
	}

}

/**
 * 21 bytes with no padding: the result byte at 0 and 20 reserve bytes at 1..20.
 */
static class AVCommonRes{
	public byte nResult = 0;//结果 1： 服务器登陆成功  0:服务器登陆失败
	public byte[] szReserver = new byte[20];//保留字段
	public static int nBufferLen = 21;
	public byte[] GetBuffer(){
		byte[] buffer = new byte[21];
		buffer[0] = nResult;
		CopyByte( szReserver , buffer , 1 );
		return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		nResult = bufferIn[0];
		System.arraycopy( bufferIn , 1 , szReserver , 0 , szReserver.length );
	}
	public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		nResult = bufferIn[ nStartPos + 0];
		System.arraycopy( bufferIn , nStartPos + 1 , szReserver , 0 , szReserver.length );
	}
}

/**
 * 88-byte user layout mixing 4-byte ints and 2-byte values. The ints at 20, 32 and 40 go through
 * the int helpers, and every other numeric field goes through the 2-byte helpers at 28..54 and
 * 82..86. The arrays are the name at 0..19, bySex at 26..27, szAera at 56..71 and szBirthday at
 * 72..81, with single bytes at 24 and 25.
 */
static class tgUserInfo{
	public byte[] 	szUserName = new byte[20];//昵称 
	public int nUseridx;			//useridx 也就是userid
	public byte  	byHaveCamera;		//摄像
	public byte  	byUserGuest;		//	1 表示游客		0表示不是游客
	public byte[] 	bySex = new byte[2];				//性别
	public int  	nLevel;
	public int  	nLeader;
	public int 	nCash;
	public int 	nWebLevel;
	public int 	nStopTalk;			//禁言 1 表示禁言   0表示为不禁言
	public int 	nBlackListInfo;
	public int 	nRankLevel;			//排名级别
	public int 	n1Vs1;				//0表示为 没一对一   1表示一对一
	public int 	nVideoApprove;
	public int 	nSealIndex;
	public int 	LuckyIndex;
	public int 	Familyhuizhang;
	public byte[] 	szAera = new byte[16];
	public byte[] 	szBirthday = new byte[10];
	public int 	nCardIndex;
	public int 	byClientType;
	public int 	dwIsWork;
	
	public static int nBufferLen = 88;
	public byte[] GetBuffer(){
		byte[] buffer = new byte[114];
		CopyByte(szUserName , buffer , 0  );
		CopyByteFromInt(nUseridx , buffer , 20 );
		buffer[24] = byHaveCamera;
		buffer[25] = byUserGuest;
		CopyByte(bySex , buffer , 26);
		// An int field stored in a 2-byte slot keeps only its low 16 bits, and the readers return
		// 0..65535, so a level of -1 reads back as 65535.
		CopyByteFromShort(nLevel , buffer , 28);
		CopyByteFromShort(nLeader , buffer , 30);
		CopyByteFromInt(nCash , buffer , 32);
		CopyByteFromShort(nWebLevel , buffer , 36);
		CopyByteFromShort(nStopTalk , buffer , 38);
		CopyByteFromInt(nBlackListInfo , buffer , 40);
		CopyByteFromShort( nRankLevel , buffer , 44 );
		CopyByteFromShort(n1Vs1 , buffer , 46);
		CopyByteFromShort(nVideoApprove , buffer , 48);
		CopyByteFromShort(nSealIndex , buffer , 50 );
		CopyByteFromShort(LuckyIndex , buffer , 52);
		CopyByteFromShort(Familyhuizhang , buffer , 54);
		CopyByte(szAera , buffer , 56 );
		CopyByte(szBirthday , buffer , 72);
		CopyByteFromShort(nCardIndex, buffer , 82);
		CopyByteFromShort(byClientType, buffer , 84);
		CopyByteFromShort(dwIsWork , buffer , 86 );
		return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ) {
		System.arraycopy( bufferIn , 0 , szUserName , 0 , szUserName.length );
		nUseridx = CopyIntFromByte(bufferIn, 20);
		byHaveCamera = bufferIn[24];
		byUserGuest = bufferIn[25];
		System.arraycopy( bufferIn , 26 , bySex , 0 , bySex.length );
		// Each 2-byte read must stay paired with a CopyByteFromShort at the same offset on the
		// write side. Swapping in a 4-byte helper would read the next field's bytes as well.
		nLevel = CopyShortFromByte(bufferIn, 28 );
		nLeader = CopyShortFromByte(bufferIn, 30 );
		nCash = CopyIntFromByte(bufferIn, 32 );
		nWebLevel = CopyShortFromByte(bufferIn, 36 );
		nStopTalk = CopyShortFromByte(bufferIn, 38 );
		nBlackListInfo =  CopyIntFromByte(bufferIn, 40 );
		nRankLevel = CopyShortFromByte(bufferIn, 44 );
		n1Vs1 = CopyShortFromByte(bufferIn, 46 );
		nVideoApprove = CopyShortFromByte(bufferIn, 48 );
		nSealIndex = CopyShortFromByte(bufferIn, 50 );
		LuckyIndex = CopyShortFromByte(bufferIn, 52 );
		Familyhuizhang = CopyShortFromByte(bufferIn, 54 );
		System.arraycopy( bufferIn , 56 , szAera , 0 , szAera.length );
		System.arraycopy( bufferIn , 72 , szBirthday , 0 , szBirthday.length );
		nCardIndex= CopyShortFromByte(bufferIn , 82);
		byClientType= CopyShortFromByte(bufferIn , 84);
		dwIsWork= CopyShortFromByte(bufferIn  , 86);
	}
	/**
	 * Reads the same offsets shifted by nStartPos, so a user entry at, for example, nStartPos 88
	 * has its int id at 108.
	 */
	public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ) {
		System.arraycopy( bufferIn , nStartPos + 0 , szUserName , 0 , szUserName.length );
		nUseridx = CopyIntFromByte(bufferIn, nStartPos + 20);
		byHaveCamera = bufferIn[nStartPos + 24];
		byUserGuest = bufferIn[nStartPos + 25];
		System.arraycopy( bufferIn , nStartPos + 26 , bySex , 0 , bySex.length );
		nLevel = CopyShortFromByte(bufferIn, nStartPos + 28 );
		nLeader = CopyShortFromByte(bufferIn, nStartPos + 30 );
		nCash = CopyIntFromByte(bufferIn, nStartPos + 32 );
		nWebLevel = CopyShortFromByte(bufferIn, nStartPos + 36 );
		nStopTalk = CopyShortFromByte(bufferIn, nStartPos + 38 );
		nBlackListInfo =  CopyIntFromByte(bufferIn, nStartPos + 40 );
		nRankLevel = CopyShortFromByte(bufferIn, nStartPos + 44 );
		n1Vs1 = CopyShortFromByte(bufferIn, nStartPos + 46 );
		nVideoApprove = CopyShortFromByte(bufferIn, nStartPos + 48 );
		nSealIndex = CopyShortFromByte(bufferIn, nStartPos + 50 );
		LuckyIndex = CopyShortFromByte(bufferIn, nStartPos + 52 );
		Familyhuizhang = CopyShortFromByte(bufferIn, nStartPos + 54 );
		System.arraycopy( bufferIn , nStartPos + 56 , szAera , 0 , szAera.length );
		System.arraycopy( bufferIn , nStartPos + 72 , szBirthday , 0 , szBirthday.length );
		nCardIndex= CopyShortFromByte(bufferIn , nStartPos + 82 );
		byClientType= CopyShortFromByte(bufferIn , nStartPos + 84 );
		dwIsWork= CopyShortFromByte(bufferIn  , nStartPos + 86);
	}
}

/**
 * Four-byte record carrying only userIdx at offset 0.
 */
static class AVLoginOffline
{
public int userIdx;
public static int nBufferLen = 4;
public byte[] GetBuffer(){
	byte[] buffer = new byte[nBufferLen];
	CopyByteFromInt( userIdx , buffer , 0 );
	return buffer;
}
public void SetBuffer( byte[] bufferIn  ){
	userIdx = CopyIntFromByte( bufferIn , 0 );
	}
}

/**
 * 84 bytes: nIdx at 0, then szPassword, szRoomID, szRoomPassword and szReserve as 20-byte arrays
 * at 4, 24, 44 and 64.
 */
public static class OfflineLogin
{
public int nIdx = 0;
public byte[] szPassword = new byte[20];
public byte[] szRoomID = new byte[20];
public byte[] szRoomPassword = new byte[20];
public int num = 0;
public  byte[] szReserve = new byte[20];
public static int nBufferLen = 84;
public byte[] GetBuffer(){
	byte[] buffer = new byte[nBufferLen];
	CopyByteFromInt( nIdx, buffer , 0 );
	CopyByte( szPassword , buffer , 4 );
	CopyByte( szRoomID , buffer , 24 );
	// num is stamped into the first four bytes of szRoomPassword before that array is copied out.
	// GetBuffer therefore changes the field itself, and the slot at 44 starts with num in
	// little-endian order: num 2 gives 02 00 00 00 at 44..47.
	byte[] numbuffer = new byte[4];
	CopyByteFromInt( num , numbuffer , 0 );
	CopyByte( numbuffer , szRoomPassword , 0 );//前4个字节用于保存序列号
	CopyByte( szRoomPassword , buffer , 44 );
	CopyByte( szReserve , buffer , 64 );
	return buffer;
}
public void SetBuffer( byte[] bufferIn  ){
	nIdx = CopyIntFromByte( bufferIn , 0 );
	System.arraycopy( bufferIn , 4 , szPassword , 0 , szPassword.length);
	System.arraycopy( bufferIn , 24 , szRoomID , 0 , szRoomID.length);
	System.arraycopy( bufferIn , 44 , szRoomPassword , 0 , szRoomPassword.length);
	System.arraycopy( bufferIn , 64 , szReserve , 0 , szReserve.length);
	}
}

/**
 * 120 bytes: nRet at 0, nbabyLen at 4 (ahead of szBaiduKey, unlike the declaration order),
 * szBaiduKey at 8..57, szPagidx at 58..77, two skipped bytes, then szParameter at 80..119.
 */
public static class OfflineLoginRes
{
/**
 * Defaults to -1 until a SetBuffer call overwrites it.
 */
public int nRet = -1; //0:成功 -1：失败
public byte[] szBaiduKey = new byte[50];//baidu服务器返回的密钥
public int nbabyLen;
public byte[] szPagidx = new byte[20];
public byte[] szParameter = new byte[40];
public static int nBufferLen = 120;
public byte[] GetBuffer(){
	byte[] buffer = new byte[nBufferLen];
	CopyByteFromInt( nRet , buffer , 0 );
	CopyByteFromInt( nbabyLen , buffer , 4 );
	CopyByte( szBaiduKey , buffer , 8 );
	CopyByte( szPagidx , buffer , 58 );
	CopyByte( szParameter , buffer , 80 );
	return buffer;
}
public void SetBuffer( byte[] bufferIn  ){
	// Delegates with start 0, so both forms share one parsing path.
	SetBuffer(bufferIn,0);
}
public void SetBuffer( byte[] bufferIn , int nStartPos  ){
	nRet = CopyIntFromByte( bufferIn , nStartPos + 0 );
	nbabyLen = CopyIntFromByte( bufferIn , nStartPos + 4 );
	System.arraycopy( bufferIn , nStartPos + 8 , szBaiduKey , 0 , szBaiduKey.length);
	System.arraycopy( bufferIn , nStartPos + 58 , szPagidx , 0 , szPagidx.length);
	System.arraycopy( bufferIn , nStartPos + 80 , szParameter , 0 , szParameter.length);
	}
}

/**
 * 16 bytes of four ints at 0, 4, 8 and 12, readable from 0 or from nStartPos.
 */
static class AVOfflineReturn
{
public int nRet;
public int serverid;
public int roomidx;//有推送消息的房间idx
public int useridx;//有推送消息的用户useridx
public static int nBufferLen = 16;
public byte[] GetBuffer(){
	byte[] buffer = new byte[nBufferLen];
	CopyByteFromInt( nRet , buffer , 0 );
	CopyByteFromInt( serverid , buffer , 4 );
	CopyByteFromInt( roomidx , buffer , 8 );
	CopyByteFromInt( useridx , buffer , 12 );
	return buffer;
}
public void SetBuffer( byte[] bufferIn  ){
	nRet = CopyIntFromByte( bufferIn , 0 );
	serverid = CopyIntFromByte( bufferIn , 4 );
	roomidx = CopyIntFromByte( bufferIn , 8 );
	useridx = CopyIntFromByte( bufferIn , 12 );
}
public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
	nRet = CopyIntFromByte( bufferIn , nStartPos + 0 );
	serverid = CopyIntFromByte( bufferIn , nStartPos + 4 );
	roomidx = CopyIntFromByte( bufferIn , nStartPos + 8 );
	useridx = CopyIntFromByte( bufferIn , nStartPos + 12 );
	}
}

/**
 * Eight bytes: nUserID as an int at 0 and type as four raw bytes at 4..7, which are not converted
 * to a number.
 */
static class AVOfflineStatus
{
public int nUserID;
public byte[] type = new byte[4];
public static int nBufferLen = 8;
public byte[] GetBuffer(){
	byte[] buffer = new byte[nBufferLen];
	CopyByteFromInt( nUserID , buffer , 0 );
	CopyByte( type , buffer , 4 );
	return buffer;
}
public void SetBuffer( byte[] bufferIn  ){
	nUserID = CopyIntFromByte( bufferIn , 0 );
	System.arraycopy( bufferIn , 4 , type , 0 , type.length);
	}
}
/**
 * 826 bytes: msgType and leftCnt at 0 and 4, szTime at 8..57, systemMsg at 58..313 and awardUrl at
 * 314..825. No int follows the arrays, so the odd total needs no alignment.
 */
static class AVOfflineSystem
{
public int msgType;
public int leftCnt;
public byte[] szTime = new byte[50];
public byte[] systemMsg = new byte[256];
public byte[] awardUrl = new byte[512];
public static int nBufferLen = 826;
public byte[] GetBuffer(){
	byte[] buffer = new byte[nBufferLen];
	CopyByteFromInt( msgType , buffer , 0 );
	CopyByteFromInt( leftCnt , buffer , 4 );
	CopyByte( szTime , buffer , 8 );
	CopyByte( systemMsg , buffer , 58 );
	CopyByte( awardUrl , buffer , 314 );
	return buffer;
}
public void SetBuffer( byte[] bufferIn  ){
	msgType = CopyIntFromByte( bufferIn , 0 );
	leftCnt = CopyIntFromByte( bufferIn , 4 );
	System.arraycopy( bufferIn , 8 , szTime , 0 , szTime.length);
	System.arraycopy( bufferIn , 58 , systemMsg , 0 , systemMsg.length);
	System.arraycopy( bufferIn , 314 , awardUrl , 0 , awardUrl.length);
	}
public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
	msgType = CopyIntFromByte( bufferIn , nStartPos + 0 );
	leftCnt = CopyIntFromByte( bufferIn , nStartPos + 4 );
	System.arraycopy( bufferIn , nStartPos + 8 , szTime , 0 , szTime.length);
	System.arraycopy( bufferIn , nStartPos + 58 , systemMsg , 0 , systemMsg.length);
	System.arraycopy( bufferIn , nStartPos + 314 , awardUrl , 0 , awardUrl.length);
	}
}
/**
 * 44 bytes: six ints at 0..23 and a 20-byte reserve at 24..43; the one-argument SetBuffer
 * delegates with start 0.
 */
public static class AVPrivatePhoneInfo
{
public int nType;
public int nUserID;
public int nPrivatePhonePos;
public int nPrivateType;
public int nFansNum;
public int nColorNum;
public byte[] szReserver = new byte[20];
public static int nBufferLen = 44;
public byte[] GetBuffer(){
	byte[] buffer = new byte[nBufferLen];
	CopyByteFromInt( nType , buffer , 0 );
	CopyByteFromInt( nUserID , buffer , 4 );
	CopyByteFromInt( nPrivatePhonePos , buffer , 8 );
	CopyByteFromInt( nPrivateType , buffer , 12 );
	CopyByteFromInt( nFansNum , buffer , 16 );
	CopyByteFromInt( nColorNum , buffer , 20 );
	CopyByte( szReserver , buffer , 24 );
	return buffer;
}
public void SetBuffer( byte[] bufferIn  ){
	SetBuffer(bufferIn,0);
	}
public void SetBuffer( byte[] bufferIn  , int nStartPos){
	nType = CopyIntFromByte( bufferIn , nStartPos + 0 );
	nUserID = CopyIntFromByte( bufferIn , nStartPos + 4 );
	nPrivatePhonePos = CopyIntFromByte( bufferIn , nStartPos + 8 );
	nPrivateType = CopyIntFromByte( bufferIn , nStartPos +12 );
	nFansNum = CopyIntFromByte( bufferIn , nStartPos + 16 );
	nColorNum = CopyIntFromByte( bufferIn , nStartPos + 20 );
	// Uses the five-argument CopyByte, which checks only the destination. The count equals
	// szReserver.length, so it is never shortened, and bufferIn must reach nStartPos + 44 or
	// arraycopy throws.
	Struct.CopyByte( bufferIn, nStartPos+24 , szReserver ,0, szReserver.length );
	}
}
/**
 * Eight bytes: nStatusNum at 0 and nUserID at 4.
 */
public static class AVPhoneStaus
{
public int nStatusNum;
public int nUserID;
public static int nBufferLen = 8;
public byte[] GetBuffer(){
	byte[] buffer = new byte[nBufferLen];
	CopyByteFromInt( nStatusNum, buffer , 0 );
	CopyByteFromInt( nUserID, buffer , 4 );
	return buffer;
}
public void SetBuffer( byte[] bufferIn  ){
	nStatusNum = CopyIntFromByte( bufferIn ,0 );
	nUserID = CopyIntFromByte( bufferIn ,4 );
}
public void SetBuffer( byte[] bufferIn  , int nStartPos ,int nLength ){
	nStatusNum = CopyIntFromByte( bufferIn ,nStartPos +  0 );
	nUserID = CopyIntFromByte( bufferIn ,nStartPos + 4 );
}
}

/**
 * 1008 bytes: the type byte at 0, bytes 1..3 skipped, nFromUserIdx at 4 and 1000 content bytes at
 * 8..1007.
 */
public static class AVTempPost{
	public byte nType;
	public int nFromUserIdx;
	public byte[] szContent = new byte[1000];
	public static int nBufferLen = 1008;
	public byte[] GetBuffer(){
		byte[] buffer = new byte[1008];
		buffer[0] = nType;
		CopyByteFromInt( nFromUserIdx , buffer , 4 );
		CopyByte( szContent , buffer , 8 );
		return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		nType = bufferIn[0];
		nFromUserIdx = CopyIntFromByte( bufferIn , 4 );
		System.arraycopy( bufferIn , 8 , szContent , 0 , szContent.length );
	}
	public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		nType = bufferIn[nStartPos+0];
		nFromUserIdx = CopyIntFromByte( bufferIn , nStartPos + 4 );
		System.arraycopy( bufferIn , nStartPos + 8 , szContent , 0 , szContent.length );
	}
}

/**
 * A single 1024-byte block copied in and out unchanged, with no fields parsed from it.
 */
static class AVNetState{
	public byte[] userInfo = new byte[1024];//用户信息
	public static int nBufferLen = 1024;
	public byte[] GetBuffer(){
		byte[] buffer = new byte[nBufferLen];
		CopyByte( userInfo , buffer , 0 );
		return buffer;
	}
	public void SetBuffer( byte[] bufferIn  ){
		System.arraycopy( bufferIn , 0 , userInfo , 0 , userInfo.length);
	}
	public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		System.arraycopy( bufferIn , nStartPos + 0 , userInfo , 0 , userInfo.length);	
	}
}

/**
 * This is a 104-byte reply about one user: an int result at 0, the user id (ASCII) in 20 bytes
 * at 4..23, then twenty ints of result details at 24..103 ([0] is the mic position).
 */
static class AVOnlyUserIDRES{
	public int nRes;//处理结果
	public byte[] szUserID = new byte[20];//用户ID
	public int[] nResInfo = new int[20];//结果信息 [0]麦的位置
	public static int nBufferLen = 104;
	public void SetBuffer( byte[] bufferIn , int nStartPos , int nLength ){
		nRes = CopyIntFromByte( bufferIn , nStartPos + 0 );
		System.arraycopy( bufferIn , nStartPos + 4 , szUserID , 0 , szUserID.length );
		// nResInfo[i] is read from 24 + 4*i, so entry 19 ends at byte 103 and bufferIn must hold
		// nStartPos + 104 bytes.
		for ( int i = 0 ; i < 20 ; i++ ){
			nResInfo[i] = CopyIntFromByte( bufferIn , nStartPos + 24 + i*4 );
		}
	}
}
}
