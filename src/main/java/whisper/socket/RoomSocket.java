/*
 * Keeps one TCP connection to a chat-room server: it frames outgoing requests, parses incoming
 * packets and reports results to the UI through a Handler. connectServer opens the socket and
 * starts a receive thread. That thread assembles each complete packet, first the fixed-size
 * AVHeader and then the rest up to the header's total length, and passes it to work, which
 * switches on the command ID to a parse method. Parse methods update the shared m_myInfo and
 * m_RoomInfo and post numbered Handler messages; send methods lay an AVHeader and a fixed-size
 * Struct body into one byte array and write it straight to the socket. The expected order is
 * SetRoomInfo and setUserInfo, then connectServer and enterRoom; the room-key reply then drives
 * enterRoomKey, and QuitRoom stops the loop and closes everything.
 */
package whisper.socket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;

import whisper.application.AppStatus;
import whisper.entity.ChatFont;
import whisper.entity.GiftItem;
import whisper.entity.RobotInfo;
import whisper.entity.RoomInfo;
import whisper.entity.UserInfo;
import whisper.socket.Struct.ATransInfoSet;
import whisper.socket.Struct.AVCashScoreBeanInfo;
import whisper.socket.Struct.AVEnterRoom;
import whisper.socket.Struct.AVEnterRoomKey;
import whisper.socket.Struct.AVEnterVIPRoomRes;
import whisper.socket.Struct.AVHeader;
import whisper.socket.Struct.AVInitUserInfo;
import whisper.socket.Struct.AVMultiRoomMeteor;
import whisper.socket.Struct.AVPrivatePhoneInfo;
import whisper.socket.Struct.AVRefreshUserCoin;
import whisper.socket.Struct.AVRoomKey;
import whisper.socket.Struct.AVTextTalk;
import whisper.util.BaseConfig;
import whisper.util.DebugLog;
import whisper.util.MyBase64;
import whisper.util.MyXml;
import whisper.util.MyZipLib;
import whisper.util.Utility;

public class RoomSocket
{
	private static final String CHARSET_GB2312 = "GB2312";
	private final static String TAG = "com.happy88.RoomSocket";
	/**
	 * Server, port, room ID and room password as given to SetRoomInfo; enterRoom and enterRoomKey
	 * read the room ID, and enterRoom may overwrite the room password.
	 */
	private String m_sServer;
	private int m_nPort;
	private String m_sRoomID = null;
	private String m_sRoomPWD = null;
	/**
	 * Socket and streams are created together in connectServer and set to null in QuitRoom;
	 * AddWriteBuffer checks m_os for null before every write.
	 */
	private Socket m_Socket  = null;
	/**
	 * Loop condition of the receive thread; QuitRoom clears it before closing the socket, so the
	 * SocketException handler can tell a deliberate close from a dropped connection.
	 */
	private boolean m_isRunning = false;
	private InputStream m_is;
	private OutputStream m_os;
	private Thread m_ReceiveThread = null;
	/**
	 * Post-incremented by most senders, so each outgoing packet after enterRoom gets the next
	 * number; enterRoom always writes 1 and does not advance it.
	 */
	private int m_nSerialNumber = 0;
	/**
	 * Static, so it holds the last login result of any instance, already masked to 0..255 by
	 * enterServerResponse.
	 */
	public static int nLoginResult;
	private Context m_Context;
	/**
	 * Replaced wholesale by initRoomUser once the user list contains our own entry; cash, score
	 * and treasure box are carried over onto that new object.
	 */
	public UserInfo m_myInfo = new UserInfo();
	public RoomInfo m_RoomInfo = new RoomInfo();
	/**
	 * Platform index from setUserInfo, written into the AVEnterRoomKey body.
	 */
	private  int platidx = 0;
	/**
	 * Last text passed to sendMessage, stored only when bValidateCode is false.
	 */
	private String m_sContent;
	private Handler m_hMessageHandler;
	/**
	 * Partial-packet accumulator owned by the receive thread; null means the next read starts a
	 * fresh header.
	 */
	private CBuffer m_ReadBuffer;
	/**
	 * Set by doGetRoomKey from the server's key packet; enterRoomKey calls getBytes on it, so it
	 * must be set before that method runs.
	 */
	private String m_sKey = null;
	/**
	 * addRoomUser and userLeaveRoom take this lock around their map changes.
	 */
	public Object m_mapLock = new Object();	//修改房间用户列表时加锁

	/**
	 * Set to true when a user-list or add-user payload fails the bounds check or XML loading.
	 */
	private boolean m_binitRoomUser = false;
	private int m_isRobot = 0;

	/**
	 * The ChatFont of the most recent sendMessage call, stored before any validation of the
	 * message.
	 */
	public ChatFont m_tLastFont = new ChatFont();

	/**
	 * All results go to uiHandler, and they are posted from the receive thread; the context serves
	 * the config lookups in getSPInfo and the AppStatus cast.
	 */
	public RoomSocket(Context con,Handler uiHandler)
	{
		m_Context = con;

		m_hMessageHandler = uiHandler;
	}

	/**
	 * Only stores values; the room ID must be set here before enterRoom or enterRoomKey, which
	 * copy its bytes into the login body.
	 */
	public void SetRoomInfo(String sServer, int nPort, String sRoomID, String sRoomPWD)
	{
		m_sServer = sServer;
		m_nPort = nPort;
		m_sRoomID = sRoomID;
		m_sRoomPWD = sRoomPWD;
	}
	/**
	 * The password stored here later decides the login path in doGetRoomKey: under 20 characters
	 * calls enterRoomKey.
	 */
	public void setUserInfo(String sUserID, String sPassword,int platidx){
		m_myInfo.m_sID = sUserID;
		m_myInfo.m_sPassword = sPassword;
		this.platidx = platidx;
	}
	/**
	 * Returns false if the socket cannot be opened; in that case no thread is started and
	 * m_isRunning is left unchanged.
	 */
	public boolean connectServer(String sServer, int nPort)
	{
		boolean bResult=true;
		try 
		{
			m_Socket = new Socket(sServer, nPort);
			m_os = m_Socket.getOutputStream();
			m_is = m_Socket.getInputStream();
			// With a 3-second read timeout, a silent connection makes read throw
			// SocketTimeoutException, which the receive loop catches and simply retries.
			m_Socket.setSoTimeout(3000);
		} 
		catch (Exception e) 
		{
			bResult = false;
			e.printStackTrace();
			return bResult;
		}
		// Must be set before the thread starts, because the receive loop exits at once while it is
		// false.
		m_isRunning = true;
		///启动接受线程
		m_ReceiveThread = new Thread(m_RunnableReceive, "RoomThread");
		m_ReceiveThread.start();
		
		return bResult;
	}

	/**
	 * roompwd房间密码
	 */
	public void enterRoom(String sRoomPwd)
	{
		// Sends a plain login request with serial number 1; ID, password and room ID are copied
		// length() bytes each, so they are expected to be single-byte text that fits the fixed
		// fields, or arraycopy throws.
		String sUserID = m_myInfo.m_sID;
		String sPWD = m_myInfo.m_sPassword;
		String sRoomID = m_sRoomID;
		Calendar time = Calendar.getInstance();
		
		AVHeader AVHeader1 = new AVHeader();
		AVEnterRoom AVEnterRoom1 = new AVEnterRoom();
		// The header length counts the header itself, so the receiver compares it with the whole
		// packet size and not just the body.
		int nSendBuffer = AVHeader.nBufferLen + AVEnterRoom.nBufferLen;
		byte sendBuffer[] = new byte[nSendBuffer];
		
		AVHeader1.nMessageLength = AVHeader.nBufferLen + AVEnterRoom.nBufferLen;
		AVHeader1.nCommandID = 544;
		// Seconds since the epoch, cast to int.
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader1.nSerialNumber = 1;

		System.arraycopy(sUserID.getBytes(), 0, AVEnterRoom1.UserID, 0, sUserID.length());
		System.arraycopy(sPWD.getBytes(), 0, AVEnterRoom1.Password, 0, sPWD.length());
		System.arraycopy(sRoomID.getBytes(), 0, AVEnterRoom1.RoomID, 0, sRoomID.length());
		// When null, the stored m_sRoomPWD is kept but the room password field in this packet
		// stays zero-filled.
		if (null != sRoomPwd)
		{
			m_sRoomPWD = sRoomPwd;
			System.arraycopy(m_sRoomPWD.getBytes(), 0, AVEnterRoom1.RoomPassword, 0, m_sRoomPWD.length());
		}
		// Wire layout is always header bytes first, then the body right after at offset
		// AVHeader.nBufferLen.
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(AVEnterRoom1.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVEnterRoom.nBufferLen);
		AddWriteBuffer(sendBuffer);
	} 

	/**
	 * Writes synchronously on the calling thread, which is the receive thread for heartbeat
	 * replies; an IOException is only printed, so callers never learn that a write failed.
	 */
	private void AddWriteBuffer(byte[] buffer)
	{
		try 
		{
			// An empty buffer takes the same path as a missing stream and only logs the
			// null-stream message.
			if (m_os != null&&buffer.length>0) {
				m_os.write(buffer, 0, buffer.length);
			}else
			{
				DebugLog.i(TAG, "m_os is null!");
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Keeps the leading ASCII digits ('0'..'9' are 48..57) and zeroes everything from the first
	 * non-digit through index 19, changing the caller's array in place. For example, "123x45"
	 * becomes "123", and the trailing NULs are removed by trim.
	 */
	private String ByteArrayToString(byte[] byteArrayIn)
	{
		for (int i=0; i<byteArrayIn.length;i++)
		{
			if ((byteArrayIn[i]&0xff) < 48 || (byteArrayIn[i]&0xff) > 57)
			{
				for (int j=i;j<20;j++)
				{
					byteArrayIn[j] = 0;
				}
				break;
			}
		}
		String sByteArray = new String(byteArrayIn);
		sByteArray = sByteArray.trim();
		return sByteArray;
	}
	/**
	 * Applies the same digit cut as ByteArrayToString, then parses it; an empty or unparsable
	 * result yields 0, so "abc" and "0" both return 0.
	 */
	private int ByteArrayToInt(byte[] byteArrayIn)
	{
		for(int i=0;i<byteArrayIn.length;i++)
		{
			if((byteArrayIn[i]&0xff)<48||(byteArrayIn[i]&0xff)>57)
			{
				for(int j=i;j<20;j++)
				{
					byteArrayIn[j]=0;
				}
				break;
			}
		}
		String sByteArray=new String(byteArrayIn);
		sByteArray=sByteArray.trim();
		int ret=0;
		try
		{
			ret=Integer.parseInt(sByteArray);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	private boolean isContentInBuffer(CBuffer buffer, int nOffset, int nLength)
	{
		int nTotal = buffer.m_buffer.length;
		// Checks that the range [nOffset, nOffset + nLength) lies inside the array; comparing with
		// nTotal - nOffset avoids int overflow in the sum. With a 100-byte array and offset 40, a
		// length of 60 passes and 61 fails.
		return nLength >= 0 && nOffset >= 0 && nOffset <= nTotal && nLength <= nTotal - nOffset;
	}

	/**
	 * Returns null, after printing the exception, when the application context is not an
	 * AppStatus.
	 */
	private AppStatus getAppStatusInstance(){
		AppStatus muyu_status = null;
		try {
			muyu_status = (AppStatus)m_Context.getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return muyu_status;
	}

	/**
	 * Clears m_isRunning first so the receive thread, woken by the closed socket, ends without
	 * posting the disconnect message 1133; it does not wait for that thread to finish.
	 */
	public void QuitRoom()
	{
		try 
		{
			m_isRunning = false;
			if (m_is!=null)
			{
				m_is.close();
				m_is =null;
			}
			if (m_os!=null)
			{
				m_os.close();
				m_os =null;
			}
			if (m_Socket!=null)
			{
				m_Socket.close();
				m_Socket =null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs until m_isRunning is false or the connection drops, reading one packet at a time in two
	 * phases: first fill a header-sized buffer, then grow it to the length the header declares and
	 * fill the rest.
	 */
	private Runnable m_RunnableReceive = new Runnable() 
	{
		@Override
		public void run() 
		{
			int nReadBytes;	
			// Every pass either fills the current buffer or returns; a completed packet is handed
			// to work on this same thread.
			while (m_isRunning) 
			{
				try 
				{
					//1.下面的这段就是接收协议头。
					if (m_ReadBuffer==null)
					{
						// A new packet always starts with a buffer exactly the size of AVHeader.
						m_ReadBuffer = new CBuffer(Struct.AVHeader.nBufferLen);
					}
					while(m_ReadBuffer.GetBufferLen()-m_ReadBuffer.GetRealLen()>0)
					{
						try 
						{
							// Reads only the space still free, starting at the current end mark,
							// so a short read just leaves the buffer partly filled for the next
							// read.
							nReadBytes = m_is.read(
									m_ReadBuffer.m_buffer,
									m_ReadBuffer.m_nEndPos,
									m_ReadBuffer.GetBufferLen()-m_ReadBuffer.GetRealLen());
						} 
						catch (SocketTimeoutException e) 
						{
							// A timeout retries the read without rechecking m_isRunning; the loop
							// is left through the SocketException that a closed socket raises.
							continue;
						}
						catch (SocketException e) 
						{
							// A socket closed by QuitRoom ends the thread quietly.
							if (m_isRunning)
							{
								// Message 1133 is posted only when the socket closed while the
								// loop was still meant to run.
								m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1133, 0, 0, 0));
							}
							return;
						}
						//如果返回长度不大于0，说明掉线。
						if (nReadBytes <= 0)
						{
							// read returns -1 once the server closes the stream, so any result of
							// zero or less is treated as a dropped connection.
							m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1133, 0, 0, 0));
							return;
						}
						// Moves the end mark forward by the bytes just read.
						m_ReadBuffer.SetPos(0,m_ReadBuffer.GetRealLen()+nReadBytes);
					}
					//2.劈头就得把包长取出来。
					Struct.AVHeader AVHeader1=new Struct.AVHeader();
					// Once the header bytes are complete, its nMessageLength gives the full packet
					// size. If the buffer holds fewer bytes, the code below switches to a larger
					// buffer and the inner read loop runs again on the next pass to fill the body;
					// when the counts match, the packet is complete. For example, a declared
					// length of 100 with only the header held gives a 100-byte buffer that is
					// filled on the next pass, and is then dispatched.
					AVHeader1.SetBuffer(m_ReadBuffer.m_buffer);
					if (AVHeader1.nMessageLength<Struct.AVHeader.nBufferLen)
					{
						m_ReadBuffer=null;
					}
					//3.下面这部分开始接收接下来的所有包长度文字。
					if (AVHeader1.nMessageLength != m_ReadBuffer.GetRealLen())
					{
						// The cap is 10 * 1024 * 1024 = 10,485,760 bytes; a larger declared length
						// closes the socket instead of allocating.
						if (AVHeader1.nMessageLength<1024*1024*10)
						{
							// Copies the header into the start of the new buffer and sets the end
							// mark after it, so the next read continues with the body.
							CBuffer tempBuffer=new CBuffer(AVHeader1.nMessageLength);
							//把readbuffer的内容，全部复制过去tempbuffer的开头。
							System.arraycopy(m_ReadBuffer.GetRealBuffer(), 0, 
									tempBuffer.m_buffer, 0, m_ReadBuffer.GetRealLen());
							tempBuffer.SetPos(0,m_ReadBuffer.GetRealLen());
							m_ReadBuffer = tempBuffer;
						}else
						{
							//消息包体过大，断开连接
							m_Socket.close();
							// Posts the same disconnect message as a dropped read, and the thread
							// ends.
							m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1133, 0, 0, 0));
							return;
						}
					}else
					{
						// work runs on the receive thread, so a slow handler delays reading of
						// every later packet; the buffer is reset afterwards so the next pass
						// starts a new header.
						work(m_ReadBuffer);
						m_ReadBuffer = null;
					}
				} 
				catch (Exception e) 
				{
					// Exceptions are printed and the outer loop continues with whatever state
					// m_ReadBuffer holds.
					e.printStackTrace();
				}
			}
		}	
	};
	
	
	/*********************消息解析处理**********************************/
	public int work(CBuffer bufferIn)
	{
		// Dispatches on the header's command ID and returns the handler's result, or -1 for
		// commands that are only logged or not listed; the receive loop does not use the return
		// value.
		int nRT = -1;
		// Handlers read from this new CBuffer built from bufferIn.
		CBuffer buffer=new CBuffer(bufferIn);
		Struct.AVHeader AVHeader1=new Struct.AVHeader();
		AVHeader1.SetBuffer(buffer.m_buffer);
		switch (AVHeader1.nCommandID)
		{
		case ProtocolDef.AV_ENTER_ROOM_RES://登陆房间结果返回包
			DebugLog.i(TAG, "登陆房间结果返回包");
			nRT = enterServerResponse(buffer);
			break;
		case ProtocolDef.AV_INIT_ROOM_INFO://房间信息包
			DebugLog.i(TAG, "房间信息包");
			initRoomInfo(buffer);
			break;

		// Several commands are matched by literal numbers instead of ProtocolDef names; keep those
		// numbers in step with the send methods that use the same IDs.
		case 1057113://进房间的个人信息包
			DebugLog.i(TAG, "房间自己的个人信息包");
			initMySelfInfo(buffer);
			break;
		case ProtocolDef.AV_INIT_ROOM_USER_COMPASS://用户列表压缩包
			DebugLog.i(TAG, "------work收到用户列表压缩包，啦啦啦~~~~");
			nRT = initRoomUserCompass(buffer);
			break;
		case ProtocolDef.AV_ADD_ROOM_USER:///新用户进入
			DebugLog.i(TAG, "用户进入房间");
			nRT = addRoomUser(buffer);
			break;
		case ProtocolDef.AV_TEXT_TALK:///普通消息
			DebugLog.i(TAG, "收到聊天消息");
			nRT = showChatContent(buffer);
			break;
		case ProtocolDef.AV_DEL_ROOM_USER:///用户退出
			DebugLog.i(TAG, "用户离开房间");
			nRT = userLeaveRoom(buffer);
			break;
		// The reply is sent immediately from the receive thread by doHeartBeat.
		case 17895697://防止被踢出的心跳包
			DebugLog.i(TAG, "心跳包，防止被踢");
			nRT = doHeartBeat(buffer);
			break;
		case ProtocolDef.AV_KICK_ROOM_USER:///踢人回复包
			DebugLog.i(TAG, "***踢出房间");
			nRT = kickUserRes(buffer);
			break;
		// All three kick commands share kickUserRes, which only logs.
		case ProtocolDef.AV_KICK_USER_TO_LOGIN:///踢人回复包
			DebugLog.i(TAG, "踢出整个客户端");
			nRT = kickUserRes(buffer);
			break;
		case ProtocolDef.AV_KICK_ADD_BLACKLIST_USER:///踢人回复包
			DebugLog.i(TAG, "踢出房间并拉入房间黑名单");
			nRT = kickUserRes(buffer);
			break;
		case ProtocolDef.AV_COMPERE_ENTER_RES:///上麦回复包
			DebugLog.i(TAG, "用户成功上公麦");
			nRT = compereEnter(buffer);
			break;
		case 8465:///排麦回复包
			DebugLog.i(TAG, "用户加入排麦麦序");
			nRT = applySpeakRes(buffer);
			break;
		case 8468:
			DebugLog.i(TAG, "用户从麦序中删除");
			nRT = cancelSpeakRes(buffer);
			break;
		case ProtocolDef.AV_FORCE_COMPERE_LEAVE_RES:///主持人下麦回复包
			DebugLog.i(TAG, "主持人下麦");
			nRT = forceCompereLeaveRes(buffer);
			break;
		case ProtocolDef.AV_ADD_ADMIN_RES:///加管理回复包
			DebugLog.i(TAG, "加管理员");
			nRT= doAddAdminRes(buffer);
			break;
		case ProtocolDef.AV_ADD_TEMPADMIN_RES:
			DebugLog.i(TAG, "加临临时管理员");
			nRT = doAddTmpAdminRes(buffer);
			break;
		case ProtocolDef.AV_CANCEL_ADMIN:
			DebugLog.i(TAG, "取消管理员");
			nRT= doDepriveAdminRight(buffer);
			break;
		// This case and the other log-only cases below leave nRT at -1.
		case 86278:
			DebugLog.i(TAG, "临时公告");
			break;
		case 9217:
			DebugLog.i(TAG, "收礼物(大型)");
			nRT = doConferItemMultiLuxurious(buffer);
			break;
		case 102980:

			DebugLog.i(TAG, "主播麦克风开关");
			nRT = doRecvChangeAudio(buffer);

			break;
		case 1057537:
			DebugLog.i(TAG, "收礼物(普通)");
			nRT = doConferItemMultiNew(buffer);
			break;
		case 2228243:
			DebugLog.i(TAG, "新的刷花");
			break;
		case 104467:
			DebugLog.i(TAG, "收到烟花财神返回包");
			nRT = doConferItemMeteor(buffer);
			break;
		case 2228760:
			DebugLog.i(TAG, "烟花财神的喇叭，分币");
			nRT = doFireBroadCast(buffer);
			break;
		// The key reply triggers the key-based login, so room entry depends on this packet
		// arriving.
		case 17834357://获取登陆房间的KEY
			DebugLog.i(TAG, "获取登陆房间的KEY");
			nRT = doGetRoomKey(buffer);
			break;
		// The same command ID is used for sending a bag item and for its reply; conferItem,
		// conferItemLuxurious, doFans, getFans and the meteor senders follow the same pattern.
		case 17928786://获取包裹返回消息
			DebugLog.i(TAG, "获取包裹返回消息");
			nRT = getTAVMultiRoomItemBag(buffer);
			break;
		case 17928785://中转信息
			DebugLog.v(TAG, "中转信息");
			nRT = doTransInfo(buffer);
			break;
		case 17928787:
			DebugLog.v(TAG, "收到抬杠信息包 忽略 0");
			break;
		case 17928788:
			DebugLog.v(TAG, "收到抬杠信息刷新包");
			break;
		case 17928772:///刷新自己的资产
			DebugLog.i(TAG, "刷新币");
			nRT = RefresCash(buffer);
			break;
		// Reply to getRefreshCoinNum, which sends with the same command 583.
		case 583://获取币的返回包
			nRT = doRefreshCoin(buffer);
			break;
		case 18977618:
			DebugLog.i(TAG, "当前主播的积分");
			getIntegral(buffer);
			break;
		case 20026181:
			DebugLog.i(TAG, "得到发起关注返回包");
			nRT = onFansBack(buffer);
			break;
		case 20026182:
			DebugLog.i(TAG, "得到与某个用户关系");
			nRT = onFansInfo(buffer);
			break;
		// Both fan-count commands go to onFansNum.
		case 20026196:
			DebugLog.i(TAG, "刷新用户粉丝数");
			nRT = onFansNum(buffer);
			break;
		case 20026197:
			DebugLog.i(TAG, "得到用户粉丝数");
			nRT = onFansNum(buffer);
			break;
		case 20026214:
			DebugLog.i(TAG, "房间当前杠题的信息(新)");
			break;
		case 20026215:
			DebugLog.i(TAG, "进房间发一部分杠题列表下来(新)");
			break;
		// The result of OnPrivatePhoneInfo is not assigned to nRT, so this command always returns
		// -1 from work.
		case 131081:
			OnPrivatePhoneInfo(buffer);
			break;

		default:
			break;
		}
		return nRT;
	}
	
	

	
	/**
	 * Requires the exact packet size. Type 0 posts 1272 with the user and position, any other type
	 * posts 1273 with the user only, and 1271 with the type and the user ID is posted in both
	 * cases.
	 */
	private int OnPrivatePhoneInfo(CBuffer buffer){
		int nRt = 0;
		if (buffer.GetBufferLen() != AVHeader.nBufferLen + AVPrivatePhoneInfo.nBufferLen) {
			return -1;
		}
		AVPrivatePhoneInfo privatePhoneInfo = new AVPrivatePhoneInfo();
		privatePhoneInfo.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen);
		int nUserID = privatePhoneInfo.nUserID;
		DebugLog.d("ChatDebug" , "得到私麦:"+nUserID+"|"+privatePhoneInfo.nType+" | "+privatePhoneInfo.nPrivatePhonePos);
		if(privatePhoneInfo.nType == 0){
			m_hMessageHandler.obtainMessage(1272 , privatePhoneInfo.nUserID , privatePhoneInfo.nPrivatePhonePos ,0).sendToTarget();
		}else{
			m_hMessageHandler.obtainMessage(1273 , privatePhoneInfo.nUserID , 0 ,0).sendToTarget();
		}
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1271,
				privatePhoneInfo.nType, 0 , nUserID));

		return nRt;
	}
	
	/**
	 * 收到心跳包，返回一个心跳包
	 */
	private int doHeartBeat(CBuffer buffer)
	{
		// Replies with a packet that is only a header, whose length is the header size; the
		// incoming buffer is not read.
		int nSendBuffer = AVHeader.nBufferLen;
		Calendar time = Calendar.getInstance();
		
		AVHeader AVHeader1 = new AVHeader();
		
		AVHeader1.nMessageLength = nSendBuffer;
		AVHeader1.nCommandID = ProtocolDef.AV_HEART_BEAT_RES;
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		// Uses and advances the shared serial counter.
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		
		byte sendBuffer[] = new byte[nSendBuffer];
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		AddWriteBuffer(sendBuffer);	
		
		return 0;
	}

	/**
	 * 登录房间时获取房间的密钥
	 */
	private int doGetRoomKey(CBuffer buffer)
	{
		// A key packet of the wrong size is dropped with 0 and no login request is sent, so room
		// entry stalls.
		Calendar time = Calendar.getInstance();
		if(buffer.m_nBufferLen != AVHeader.nBufferLen + AVRoomKey.nBufferLen)
		{
			return 0; 
		}
		else
		{
			AVRoomKey  RoomKeyInfo = new AVRoomKey();
			RoomKeyInfo.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen, AVRoomKey.nBufferLen);
			// Built with the platform default charset from the raw key bytes; enterRoomKey later
			// copies m_sKey.length() bytes of it back out.
			m_sKey = new String(RoomKeyInfo.Key);
			
			//拿到key后再发起房间登陆请求
			String temp_pwd = m_myInfo.m_sPassword;
			// A null or empty password only logs, and no login request goes out.
			if(null != temp_pwd &&!TextUtils.isEmpty(temp_pwd)){
				// Passwords under 20 characters take the key login: an 8-character password calls
				// enterRoomKey, while one of 20 or more calls enterRoomMd5.
				if (temp_pwd.length()<20){
					enterRoomKey();
				}else{
					enterRoomMd5();
				}
			}else 
			{
				DebugLog.i(TAG, "密码参数为null");
			}
		}
		
		return 0; 
	}
	
	/**
	 * 用密钥登录房间
	 */
	public void enterRoomKey()
	{		
		// Builds the key login request; it needs m_sKey from doGetRoomKey, the user from
		// setUserInfo and the room from SetRoomInfo or enterRoom, and it uses the serial counter,
		// unlike enterRoom.
		DebugLog.i(TAG, "用密钥登陆房间enterRoomKey()");
		String sUserID = m_myInfo.m_sID;
		String sUserPWD = m_myInfo.m_sPassword;
		String sRoomID = m_sRoomID;
		Calendar time = Calendar.getInstance();
		
		AVHeader AVHeader1 = new AVHeader();
		AVEnterRoomKey AVEnterRoomKey1 = new AVEnterRoomKey();
		int nSendBuffer = AVHeader.nBufferLen + AVEnterRoomKey.nBufferLen;
		byte sendBuffer[] = new byte[nSendBuffer];
		
		AVHeader1.nMessageLength = AVHeader.nBufferLen + AVEnterRoomKey.nBufferLen;
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		AVHeader1.nCommandID = ProtocolDef.AV_ENTER_ROOM_ENCRYPT_KEY_BYTE;
		
		// Each copy moves length() bytes, which equals the byte count only for single-byte text; a
		// value longer than its field makes arraycopy throw.
		System.arraycopy(m_sKey.getBytes(), 0, AVEnterRoomKey1.byteKey, 0, m_sKey.length());
		System.arraycopy(sUserID.getBytes(), 0, AVEnterRoomKey1.UserID, 0, sUserID.length());
		System.arraycopy(sUserPWD.getBytes(), 0, AVEnterRoomKey1.Password, 0, sUserPWD.length());
		System.arraycopy(sRoomID.getBytes(), 0, AVEnterRoomKey1.RoomID, 0, sRoomID.length());
		// The room password is copied only when its encoded bytes fit the field; otherwise the
		// field stays zero-filled and login continues without it.
		if (null != m_sRoomPWD && m_sRoomPWD.getBytes().length <= AVEnterRoomKey1.RoomPassword.length)
		{
			System.arraycopy(m_sRoomPWD.getBytes(), 0, AVEnterRoomKey1.RoomPassword, 0, m_sRoomPWD.length());
		}
		// Fixed characters are written into the first three reserve bytes on every key login.
		AVEnterRoomKey1.Reserve[0] = '1';
		AVEnterRoomKey1.Reserve[1] = '0';
		AVEnterRoomKey1.Reserve[2] = '5';
		AVEnterRoomKey1.platidx=platidx;
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(AVEnterRoomKey1.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVEnterRoomKey.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}
	/**
	 * 密码长度不小于20位时的登录处理
	 */
	private void enterRoomMd5()
	{		
		DebugLog.i(TAG, "用户密码大于20位enterRoomMd5()");
	}
	
	//登陆房间后服务器返回包
	private int enterServerResponse(CBuffer buffer)
	{
		// Two packet shapes share this command and are told apart by size: the full VIP room
		// response, or a common response that only signals login elsewhere. Any other size returns
		// -1.
		int nRet = -1;
		if(buffer.GetBufferLen() == AVHeader.nBufferLen + AVEnterVIPRoomRes.nBufferLen)
		{
			AVEnterVIPRoomRes AVEnterVIPRoomRes1 = new AVEnterVIPRoomRes();
			AVEnterVIPRoomRes1.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen, AVEnterVIPRoomRes.nBufferLen);
			// Masking with 0xff turns a result byte read as negative into 0..255, so -1 becomes
			// 255 and falls to the default case.
			nLoginResult = 0xff & AVEnterVIPRoomRes1.nResult;
			DebugLog.i(TAG, "登入结果值nLoginResult=="+nLoginResult);
			nRet = 0;
			// Code 0 fills m_RoomInfo and posts 1134. Each other known code posts 1135 with the
			// code as arg1 and a message for the user, and unknown codes post 1135 with -1.
			switch(nLoginResult)
			{
			case 0:
				{
					DebugLog.i(TAG, "登入成功");
					// Each szReserver flag is false only for the character '0'. Index 4 encodes
					// two flags: '1' blocks both enter and leave notices, '3' only enter, '2' only
					// leave, and anything else blocks neither.
					m_RoomInfo.m_bAutoGetPhone = AVEnterVIPRoomRes1.szReserver[0] == '0' ? false : true;
					m_RoomInfo.m_bBlockSysInfo = AVEnterVIPRoomRes1.szReserver[1] == '0' ? false : true;
					m_RoomInfo.m_bCloseRoom = AVEnterVIPRoomRes1.szReserver[2] == '0' ? false : true;
					m_RoomInfo.m_bAllowVirtualCamera = AVEnterVIPRoomRes1.szReserver[3] == '0' ? false : true;
					//屏蔽进入信息
					m_RoomInfo.m_bBlockEnterRoomInfo = (AVEnterVIPRoomRes1.szReserver[4] == '1' || AVEnterVIPRoomRes1.szReserver[4] == '3') ? true : false;
					//屏蔽离开信息
					m_RoomInfo.m_bBlockLeaveRoomInfo = (AVEnterVIPRoomRes1.szReserver[4] == '1' || AVEnterVIPRoomRes1.szReserver[4] == '2') ? true : false;
					m_RoomInfo.m_bAutoGetPrivatePhone = (AVEnterVIPRoomRes1.szReserver[5] == '1' ? true : false);
					m_RoomInfo.m_nIsVipRoom = AVEnterVIPRoomRes1.szReserver[15];
					// nParam[3] is not read here; it is the wait time that code 11 passes as arg2.
					m_RoomInfo.m_bIsDice = AVEnterVIPRoomRes1.nParam[0] == 1 ? true : false;

					m_RoomInfo.m_nRoomDiceNum = AVEnterVIPRoomRes1.nParam[1];
					m_RoomInfo.m_nRoomDiceByte = AVEnterVIPRoomRes1.nParam[2];
					m_RoomInfo.m_nRoomChatGroupSetUp = AVEnterVIPRoomRes1.nParam[4];
					m_RoomInfo.m_nMirrorRoomIdx = AVEnterVIPRoomRes1.nParam[5];
					m_RoomInfo.m_nClientID = AVEnterVIPRoomRes1.nParam[6];

					m_RoomInfo.m_nDepMasterId = AVEnterVIPRoomRes1.nParam[7];
					m_RoomInfo.m_nDepMasterId2 = AVEnterVIPRoomRes1.nParam[8];
					m_RoomInfo.m_bAllowColorWord = AVEnterVIPRoomRes1.nParam[9] == 1 ? true : false;

					m_RoomInfo.m_nActRoom = AVEnterVIPRoomRes1.nParam[10];

					m_RoomInfo.m_nVideoType = AVEnterVIPRoomRes1.nParam[11];
					//系统广播的开关
					m_RoomInfo.m_nSysBroadcast = AVEnterVIPRoomRes1.nParam[15];
					m_RoomInfo.m_nVisitorPrivate = AVEnterVIPRoomRes1.nParam[16] == 1 ? true: false;
					m_RoomInfo.m_bIsNew = Integer.valueOf(AVEnterVIPRoomRes1.szAVIP[0]);
					// Posted only after every room field has been set, so the receiver sees a
					// fully filled m_RoomInfo.
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1134, 0, 0, m_RoomInfo));
					break;
				}
			case 2:
				{
					DebugLog.i(TAG, "房间密码错误");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 2, 0,"房间密码错误"));
					break;
				}
			case 5:
				{
					DebugLog.i(TAG, "该房间只有VIP可以进入");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 5, 0,"该房间只有VIP以上可以进入！"));
					break;
				}
			case 6:
				{
					DebugLog.i(TAG, "被列入房间黑名单，不能进入");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 6, 0,"您被列入房间黑名单，不能进入！"));
					break;
				}
			case 8:
				{
					DebugLog.i(TAG, "房间人满，不能进入");
					//通知主界面进入失败
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 8, 0,"房间人满，请稍后再试！"));

					break;
				}
			case 9:
				{
					DebugLog.i(TAG, "房间关闭不能进房间");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 9, 0,"房间已关闭，不能进房间！"));
					break;
				}
				case 10:
				{
					DebugLog.i(TAG, "账号在另一地点重复登录");
					//挂机时重复登录就finish掉，挂机状态设置为false。
					if (AppStatus.setAttribute!=null&&AppStatus.isOnHook){
						AppStatus.isOnHook = false;
						if (AppStatus.chatroomApplication!=null){
							AppStatus.chatroomApplication.finish();
						}
					}
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 10, 0,"您已在其他地方登录，退出房间。"));
					break;
				}
				case 11:
				{
					DebugLog.i(TAG, "被踢出房，还差N分钟才能进入，N的值为nParam[3]");
					// arg2 carries nParam[3], the waiting time named in the log line above.
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 11, AVEnterVIPRoomRes1.nParam[3],"你被管理员踢出了房间,请稍候再试！"));
					break;
				}
				case 15:
				{
					DebugLog.i(TAG, "该房间只有VIP可以进入");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 15, 0,"该房间只有VIP以上可以进入！"));
					break;
				}
				case 16:
				{
					DebugLog.i(TAG, "该房间只有大亨，主持以上级别可以进入");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135,16,0, "该房间只有大亨、主持以上级别可以进入！"));
					break;
				}
				case 20:
				{
					DebugLog.i(TAG, "房间人数已达到上限，稍后再进");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 20, 0,"房间人数已达到上限，请稍后再进！"));
					break;
				}
				case 21:
				{
					//等级不够，努力升级，2级以后自由进出高级区
					DebugLog.i(TAG, "等级不够，努力升级，2级以后自由进出高级区");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 21, 0,"等级不够，请努力升级，2级以后自由进出高级区！"));
					break;
				}
				case 22:
				{
					//客户端版本太低了，需要升级
					DebugLog.i(TAG, "客户端版本太低");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 22, 0,"客户端版本太低，请更新程序！"));
					break;
				}
				case 100:
				{
					//非通用号暂时无法和其他平台用户打招呼
					DebugLog.i(TAG, "非通用号暂无法和别的平台用户发起搭讪");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, 100, 0,"非通用号暂无法和别的平台用户发起搭讪！"));
					break;
				}
			// Posts 1135 with arg1 -1 for any result code not listed above.
			default:
				{
					//通知界面登录房间失败
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1135, -1, 0,"登录房间失败！"));
					break;
				}
			}

		}
		else
		{
			DebugLog.i(TAG, "普通登入...");
			// Only result 10 of the common response is acted on; any other value returns -1
			// without a message.
			if (buffer.GetBufferLen() == AVHeader.nBufferLen + Struct.AVCommonRes.nBufferLen)
			{
				DebugLog.i(TAG, "登入...");
				Struct.AVCommonRes AVCommonRes1 = new Struct.AVCommonRes();
				AVCommonRes1.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen, Struct.AVCommonRes.nBufferLen);
				if (AVCommonRes1.nResult == 10)
				{
					DebugLog.i(TAG, "在别处登入");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1153, 0, 0, 0));
					return 0;
				}
			}
		}
		return nRet;
	}

	/**
	 * 判断主机域名解析到电信还是网通
	 * @return 0：电信；1：网通；2：未知
	 */
	private int getSPInfo()
	{
		//主机域名
		String sHost = BaseConfig.GetConfig(m_Context, "HostYu");
		//电信IP
		String sTelComIP = BaseConfig.GetConfig(m_Context, "Dianxin");
		//网通IP
		String sCNCIP = BaseConfig.GetConfig(m_Context, "WangTong");
		// Resolves the configured host name and compares the address with the two configured IPs:
		// 0 when it equals "Dianxin", 1 when it equals "WangTong", 2 otherwise. doTransInfo uses 1
		// to choose the wt address.
		InetAddress address = null;
		try
		{
			address = InetAddress.getByName(sHost);
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		String sIP = address.getHostAddress();
		return sIP.equals(sTelComIP) ? 0 : (sIP.equals(sCNCIP) ? 1 : 2);
	}
	
	/**
	 * 收到房间信息包，解析名称、公告、房间密码等信息
	 */
	private int initRoomInfo(CBuffer buffer)
	{
		// Accepts the packet only when the XML payload lies inside the buffer and the header
		// length equals header + sub-header + payload exactly; the payload is then read from the
		// //RI node.
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.SetBuffer(buffer.m_buffer);
		int nLength = AVHeader1.nMessageLength;
		//房间信息头
		Struct.AVInitRoomUser AVInitRoomInfo = new Struct.AVInitRoomUser();
		AVInitRoomInfo.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVInitRoomUser.nBufferLen);
		if (!isContentInBuffer(buffer, Struct.AVHeader.nBufferLen+Struct.AVInitRoomUser.nBufferLen, AVInitRoomInfo.nMessageLength))
		{
			return -1;
		}
		// The extra slot stays zero, so the XML bytes are followed by a NUL.
		byte[] szContent = new byte[AVInitRoomInfo.nMessageLength+1];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen+Struct.AVInitRoomUser.nBufferLen, szContent, 0, AVInitRoomInfo.nMessageLength);	
		
		int nContlength = AVInitRoomInfo.nMessageLength;
		
		int n =  Struct.AVHeader.nBufferLen + Struct.AVInitRoomUser.nBufferLen + nContlength;
		if(nLength != n)
		{
			return -1;
		}
		MyXml xml=new MyXml();
		if (!xml.loadXML(szContent))
		{
			DebugLog.i(TAG, "加载房间信息XML Failed");
			return -1;
		}
		// Name, description, password and owner nickname are base64 text that decodes to GB2312
		// bytes; an empty value leaves the old field in place.
		xml.SelectNodeToList("//RI");
		if (xml.QueryNode(false)!=null)
		{
			//房间名称
			byte[] sValue;
			try 
			{
				String sBase64Temp = xml.GetValueByName("RN");
				if (!TextUtils.isEmpty(sBase64Temp))
				{
					sValue = MyBase64.MyBase64_Decode(sBase64Temp);
					m_RoomInfo.SetName(new String(sValue,"GB2312"));
				}
				//房间介绍，房间公告
				sBase64Temp = xml.GetValueByName("RD");
				if (!TextUtils.isEmpty(sBase64Temp))
				{
					sValue = MyBase64.MyBase64_Decode(sBase64Temp);
					m_RoomInfo.setRoomDes(new String(sValue,"GB2312"));
				}
				DebugLog.i(TAG, "房间介绍："+m_RoomInfo.m_sRoomDes);
				//房间密码
				sBase64Temp = xml.GetValueByName("PW");
				if (!TextUtils.isEmpty(sBase64Temp))
				{
					sValue = MyBase64.MyBase64_Decode(sBase64Temp);
					m_RoomInfo.setRoomPWD(new String(sValue,"GB2312"));
				}
				// The password itself is never logged, only a mask when one is set.
				DebugLog.i(TAG, "房间密码："+(TextUtils.isEmpty(m_RoomInfo.m_sRoomPWD) ? "" : "******"));
				//房主昵称
				sBase64Temp = xml.GetValueByName("RT");
				if (!TextUtils.isEmpty(sBase64Temp))
				{
					sValue = MyBase64.MyBase64_Decode(sBase64Temp);
					m_RoomInfo.setRoomOwnerScreenName(new String(sValue,"GB2312"));
				}
				//房主ID
				m_RoomInfo.m_nRoomOwnerIDx = Integer.valueOf(xml.GetValueByName("RM"));
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1176, 0, 0, null));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				DebugLog.i(TAG, "解析房间信息出异常...");
			}
		}
		return 0;
	}

	/**
	 * #Function 返回我在房间内的先前保存信息（包括我的购买力和宝箱等信息）
	 * @return 0 搞定该协议，-1 没有处理该包
	 */
	private int initMySelfInfo(CBuffer buffer)
	{
		// Reads cash, score and treasure box from nParam[0..2] and clamps each negative value to
		// 0, so -5 is stored as 0. initRoomUser copies these onto our own list entry, so this
		// packet must come before the user list for the values to carry over.
		try
		{
			int nRet = -1;
			if(buffer.GetBufferLen() == AVHeader.nBufferLen + AVInitUserInfo.nBufferLen)
			{
				AVInitUserInfo savedUserInfo = new AVInitUserInfo();
				savedUserInfo.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen, AVEnterVIPRoomRes.nBufferLen);
				m_myInfo.m_nUserCash = savedUserInfo.nParam[0];
				if (m_myInfo.m_nUserCash < 0)
				{
					m_myInfo.m_nUserCash = 0;
				}
				m_myInfo.m_nUserScore = savedUserInfo.nParam[1];
				if(m_myInfo.m_nUserScore < 0)
				{
					m_myInfo.m_nUserScore = 0;
				}
				m_myInfo.m_nUserTreasureBox = savedUserInfo.nParam[2];
				if (m_myInfo.m_nUserTreasureBox < 0)
				{
					m_myInfo.m_nUserTreasureBox = 0;
				}
				nRet = 0;
			}
			return nRet;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			DebugLog.i(TAG, "解析房间自己的个人信息出异常，用户币值可能出现不正常");
			return -1;
		}
	}
	
	/**
	 * 解压缩用户列表包
	 */
	private int initRoomUserCompass(CBuffer buffer)
	{
		// The sub-header's nMessageLength gives the uncompressed size, and every byte after the
		// sub-header is compressed data. The unzipped data is used only when its length matches
		// exactly; it is spliced behind the original header and sub-header, and initRoomUser
		// parses the result. A mismatch drops the list silently, and the method returns 0 either
		// way.
		DebugLog.i(TAG, "---------进入_用户列表压缩包");			
		int nHandleSize;	
		Struct.AVInitRoomUser AVInitRoomUser1 = new Struct.AVInitRoomUser();
		AVInitRoomUser1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVInitRoomUser.nBufferLen);
		int nMessageLength = AVInitRoomUser1.nMessageLength;
		//压缩的数据
		nHandleSize = buffer.GetBufferLen() - Struct.AVHeader.nBufferLen - Struct.AVInitRoomUser.nBufferLen;
		byte SrcData[] = new byte[nHandleSize];
		System.arraycopy(
				buffer.m_buffer,								//源数组
				Struct.AVHeader.nBufferLen + Struct.AVInitRoomUser.nBufferLen,			//源数组开始位置
				SrcData,								//目标数组
				0,												//目标数组开始位置
				nHandleSize										//需要复制的数组元素的数量
		);
		
		if(nHandleSize>0)
		{
			byte Dest[] = new byte[0];
			Dest = MyZipLib.MyUnZip(SrcData);
			// For example, with a declared 1200, unzipped data of 1200 bytes gives a new buffer of
			// header + sub-header + 1200; 1199 bytes are ignored.
			if (Dest.length == nMessageLength)
			{				
				//包头加上数据
				nMessageLength = Struct.AVHeader.nBufferLen + Struct.AVInitRoomUser.nBufferLen + Dest.length;
				CBuffer NewBuffer = new CBuffer(nMessageLength);
				//包头
				System.arraycopy(
						buffer.m_buffer,
						0,
						NewBuffer.m_buffer,
						0,
						Struct.AVHeader.nBufferLen + Struct.AVInitRoomUser.nBufferLen
				);
				//数据
				System.arraycopy(
						Dest,								//源数组
						0,		//源数组开始位置
						NewBuffer.m_buffer,								//目标数组
						Struct.AVHeader.nBufferLen + Struct.AVInitRoomUser.nBufferLen,		//目标数组开始位置
						Dest.length												//需要复制的数组元素的数量
				);
				initRoomUser(NewBuffer);
			}
		}
		else
		{
			DebugLog.w(TAG, "-------nHandleSize<0");
		}
		return 0;
	}
	
	/**
	 * 解析房间用户列表
	 */
	private boolean initRoomUser(CBuffer buffer)
	{
		// Parses three XML sections in order: users under //RU/UI, the wait-mic queue under
		// //PL/ID, and comperes under //CV/UI. Errors in the first section are caught; errors in
		// the later two are not caught here.
		DebugLog.i(TAG, "------进入_InitRoomUser");	
		//用户列表,获取头信息
		Struct.AVInitRoomUser AVInitRoomUser1 = new Struct.AVInitRoomUser();
		AVInitRoomUser1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVInitRoomUser.nBufferLen);
		//XML实体
		if (!isContentInBuffer(buffer, Struct.AVHeader.nBufferLen+Struct.AVInitRoomUser.nBufferLen, AVInitRoomUser1.nMessageLength))
		{
			m_binitRoomUser = true;
			return false;
		}
		byte[] szContent = new byte[AVInitRoomUser1.nMessageLength+1];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen+Struct.AVInitRoomUser.nBufferLen, szContent, 0, AVInitRoomUser1.nMessageLength);
		MyXml xml=new MyXml();
		if (!xml.loadXML(szContent))
		{
			m_binitRoomUser = true;
			DebugLog.w(TAG, "xml.loadXML(szContent) Failed");
			return false;
		}
		DebugLog.i(TAG, "用户列表");
		boolean bRes = xml.SelectNodeToList("//RU/UI");
		if (!bRes)
		{
			DebugLog.w(TAG, "SelectNodeToList(//RU/UI) Failed");
		}

		try
		{
			UserInfo userInfo = null;	//返回的用户信息
			boolean temp_flag =false;
			while (xml.QueryNode(false)!=null)
			{
				temp_flag = true;
				userInfo = structureUserInfo(xml);
				String m_sID = userInfo.m_sID;	//用户ID
				// Leader level 50 or more counts as admin; the same threshold is used in
				// addRoomUser and userLeaveRoom.
				if (userInfo.GetLeader() >= 50)
				{
					m_RoomInfo.AddAdmin(userInfo);
				}
				// If the add fails, the entry is deleted and added again, so a repeated ID ends up
				// holding the newer data.
				if (!m_RoomInfo.AddRoomUser(userInfo))
				{
					//添加用户不成功
					m_RoomInfo.DeleteUser(userInfo.m_sID);
					m_RoomInfo.AddRoomUser(userInfo);
					DebugLog.i(TAG, "用户列表添加用户出错");
				}
				else
				{
					// The ID match ignores case. Our own entry keeps the password and the cash,
					// score and box from initMySelfInfo, then becomes m_myInfo; this happens only
					// on the first-add path.
					if (userInfo.GetID().equalsIgnoreCase(m_myInfo.GetID()))
					{
						DebugLog.v(TAG, "---我自己---");
						userInfo.SetID(m_myInfo.m_sID);
						userInfo.SetPassword(m_myInfo.GetPassword());
						userInfo.m_nUserCash = m_myInfo.m_nUserCash;
						userInfo.m_nUserScore = m_myInfo.m_nUserScore;
						userInfo.m_nUserTreasureBox = m_myInfo.m_nUserTreasureBox;
						m_myInfo = userInfo;
						String sTmpName = m_myInfo.GetName().trim();
						DebugLog.v(TAG, "我的昵称，币值:" + sTmpName + "; " + userInfo.m_nUserCash);
						// An empty own nickname returns at once, skipping message 1127 and the
						// mic-queue and compere sections.
						if(sTmpName.equals(""))
						{
							return false;
						}
					}
				}
			}
			// 1127 carries our cash as obj and is posted only when at least one user node was
			// read.
			if (temp_flag)
			{
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1127, 0, 0, m_myInfo.m_nUserCash));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		DebugLog.i(TAG, "麦序列表xml.SelectNodeToList(//PL/ID);");
		xml.SelectNodeToList("//PL/ID");
		while (xml.QueryNode(false)!=null)
		{
			String sUserID = xml.GetValueByName(".");
			// The queue is built by looking up each ID in the user map, so an ID missing from the
			// map passes null to addWaitMicUser.
			UserInfo userInfo = m_RoomInfo.m_mapUserList.get(sUserID);
			m_RoomInfo.addWaitMicUser(userInfo);
		}
		
		//主持人列表
		DebugLog.i(TAG, "主持人列表xml.SelectNodeToList(//CV/UI);");
		xml.SelectNodeToList("//CV/UI");
		int nUserID = 0;
		int nPos = 0;
		while (xml.QueryNode(false)!=null)
		{
			DebugLog.i(TAG, "主持人列表 != null");
			String sUserID = xml.GetValueByName("ID");
			nUserID = Integer.parseInt(sUserID);
			m_RoomInfo.AddAnchor(m_RoomInfo.m_mapUserList.get(sUserID));
			nPos = Integer.parseInt(xml.GetValueByName("POS"));
			// Each compere is added as an anchor and placed at its POS.
			m_RoomInfo.SetCompere(nUserID, nPos);
		}
		// Only the last compere read is reported: with two CV nodes, 1136 carries the second one's
		// ID and position. The message is skipped when no compere was read.
		if (nUserID!=0)
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1136, nUserID, nPos, 0));
		
		return true;
	}

	/**
	 * 解析用户信息
	 * @param xml
	 * @return 用户信息
	 */
	private UserInfo structureUserInfo(MyXml xml) 
	{
		// Builds a UserInfo from the current XML node. Names are base64 of GB2312 bytes, and INFO
		// is a '#'-separated list read by index (0 leader, 1 level, 2 VIP, 4 mute flag, 5 special
		// type, 6 and 7 seal, 9 online, 10 special, 14 guest, 15 status, 16 origin). The first
		// missing or non-numeric field stops the parse, and the partly filled object is still
		// returned.
		byte[] sValue;
		UserInfo userInfo=new UserInfo();			//用户信息
		try
		{
			//得到房间用户唯一ID
			String sUserID=xml.GetValueByName("ID");
			userInfo.SetID(sUserID);
			//房间用户名，GB2312编码方式
			String sBase64Temp = xml.GetValueByName("UN");
			if (!TextUtils.isEmpty(sBase64Temp))
			{
				sValue = MyBase64.MyBase64_Decode(sBase64Temp);
				userInfo.SetUserName(new String(sValue,"GB2312"));
			}
			//房间用户昵称，GB2312编码方式
			sBase64Temp=xml.GetValueByName("NM");
			if (!TextUtils.isEmpty(sBase64Temp))
			{
				sValue = MyBase64.MyBase64_Decode(sBase64Temp);
				userInfo.SetName(new String(sValue,"GB2312"));
			}
			//房间用户真实姓名
			sBase64Temp = xml.GetValueByName("RN");
			if (!TextUtils.isEmpty(sBase64Temp))
			{
				sValue = MyBase64.MyBase64_Decode(sBase64Temp);
				userInfo.SetRealName(new String(sValue,"GB2312"));
			}
			//房间用户性别
			String sSex = xml.GetValueByName("SX");
			userInfo.SetSex(sSex);
			//房间用户称谓;
			try {
				String sLevlS = xml.GetValueByName("LVS");
				// An LVS value containing ";9999;" forces rank type 5 and rank level 9999; any
				// other value leaves the defaults.
				if(!TextUtils.isEmpty(sLevlS) && sLevlS.indexOf(";9999;") != -1){
					userInfo.m_nRankType = 5;
					userInfo.m_nRankLv = 9999;
				}

			} catch (Exception e) {
				DebugLog.i(TAG, "构造用户信息 称谓获取失败");
			}
			// For example, INFO "60#3#1#0#0#..." gives leader 60, which makes the callers add the
			// user as admin.
			String[] str_info = xml.GetValueByName("INFO").split("#");
			//房间用户等级
			userInfo.SetLeader(Integer.valueOf(str_info[0]));
			//房间用户级别
			userInfo.SetLevel(Integer.valueOf(str_info[1]));
			//房间VIP等级
			userInfo.SetIsVip(Integer.valueOf(str_info[2]));
			//房间用户禁言状态，"1"为已禁言
			userInfo.SetStopTextTalk(str_info[4].equals("1"));
			userInfo.setSpecialType(str_info[5]);

			//封号编号
			userInfo.SetSealIndex(str_info[6]);
			userInfo.setSealTime(str_info[7]);
			userInfo.setIsOnline(str_info[9]);
			userInfo.SetUserSpecial(Integer.valueOf(str_info[10]));
			//是否游客
			userInfo.SetUserGuest(str_info[14].equals("1"));
			userInfo.setM_nStautic(Integer.valueOf(str_info[15]));
			if(null != str_info[21]){
				userInfo.setM_fromType(Integer.valueOf(str_info[16]));
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			DebugLog.i(TAG, "解析用户属性出异常");
		}
		return userInfo;
	}
	
	/**
	 * 进房间的人
	 * @return 0
	 */
	private int addRoomUser(CBuffer buffer)
	{
		// Returns -1 only when the XML payload falls outside the buffer; XML failures still return
		// 0. Only the first //UI node is read.
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.SetBuffer(buffer.m_buffer);
		int nMessageLength = AVHeader1.nMessageLength;
		//用户信息头
		Struct.AVAddRoomUser AVAddRoomUser1 = new Struct.AVAddRoomUser();
		AVAddRoomUser1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVAddRoomUser.nBufferLen);
		//XML实体
		if (!isContentInBuffer(buffer, Struct.AVHeader.nBufferLen+Struct.AVAddRoomUser.nBufferLen, AVAddRoomUser1.nMessageLength))
		{
			return -1;
		}
		byte[] szContent = new byte[AVAddRoomUser1.nMessageLength+1];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen+Struct.AVAddRoomUser.nBufferLen, szContent, 0, AVAddRoomUser1.nMessageLength);
		int nContlength = AVAddRoomUser1.nMessageLength;
		int n = Struct.AVHeader.nBufferLen + Struct.AVAddRoomUser.nBufferLen + nContlength;
		MyXml xml=new MyXml();
		if (!xml.loadXML(szContent))
		{
			m_binitRoomUser = true;
		}
		else
		{
			boolean bRes = xml.SelectNodeToList("//UI");
			if (!bRes)
			{
				DebugLog.w(TAG, "SelectNodeToList(//UI) Failed");
			}
			else
			{
				try {
					if(xml.QueryNode(false)!= null)
					{
						//构建用户信息
						UserInfo userInfo = structureUserInfo(xml);
						String m_sID = userInfo.m_sID;
						if (userInfo.GetLeader() >= 50)
						{
							m_RoomInfo.AddAdmin(userInfo);
						}
						// Unlike initRoomUser, a failed add here is only logged and the existing
						// entry is kept.
						synchronized (m_mapLock) {
							if (!m_RoomInfo.AddRoomUser(userInfo)) {
								DebugLog.i(TAG, "addRoomUser()用户列表添加用户出错");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DebugLog.i(TAG,"解析新进入房间用户异常");
				}
			}
		}
		return 0;
	}
	
	/**
	 * 用户离开房间
	 */
	private int userLeaveRoom(CBuffer buffer)
	{
		// Reads the leaving user's ID from fixed bytes trimmed of padding. Message 1131 is posted
		// for everyone except ourselves.
		DebugLog.i(TAG, "进入_userLeaveRoom");
		Struct.AVDelRoomUser AVDelRoomUser1 = new Struct.AVDelRoomUser();
		AVDelRoomUser1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVDelRoomUser.nBufferLen);
		String sUserID = new String(AVDelRoomUser1.szUserID).trim();
		if(!sUserID.equals(m_myInfo.GetID()))
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1131, 0, 0, sUserID));
		}
		//把用户从Map表里面移除
		UserInfo leaveUser;
		// The user is fetched before deletion so the admin check below can still read that user's
		// leader level.
		synchronized(m_mapLock)
		{
			leaveUser = m_RoomInfo.m_mapUserList.get(sUserID);
			m_RoomInfo.DeleteUser(sUserID);
		}
		//管理员要从管理员表中剔除
		try
		{
			if(leaveUser != null && leaveUser.GetLeader() >= 50)
			{
				m_RoomInfo.DeleteAdmin(sUserID);
			}
			
			
			//主播要从主播表中剔除,主持人数组一起剔除
			if(m_RoomInfo.m_mapAnchorList.containsKey(sUserID))
			{
				// Anchors are removed together with their compere slot, found by the numeric ID; a
				// non-numeric ID throws into the catch.
				m_RoomInfo.DeleteAnchor(sUserID);
				m_RoomInfo.removeCompere(Integer.valueOf(sUserID));
			}	
		}catch(Exception e)
		{
			e.printStackTrace();
			DebugLog.i(TAG, "用户离开房间时，管理员MAP表或主播MAP表、主持人数组删除出异常!");
		}	
		return 0;
	}
	
	/**
	 * 显示公聊内容 私聊内容
	 */
	private int showChatContent(CBuffer buffer)
	{
		// Rejects text lengths of 0 or less or over 100000 bytes, and lengths that run past the
		// buffer. Refusal types post 1124; everything else is parsed as a chat line and sent as a
		// private (1125) or public (1126) message, or as a 1124 notice for types 4 and 5.
		int nRet = 0;
		DebugLog.i(TAG, "进入_showChatContent");
		Struct.AVTextTalk AVTextTalk1 = new Struct.AVTextTalk();
		AVTextTalk1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVTextTalk.nBufferLen);
		if (AVTextTalk1.nMessageLength>100000 || AVTextTalk1.nMessageLength<=0
				|| !isContentInBuffer(buffer, Struct.AVHeader.nBufferLen + Struct.AVTextTalk.nBufferLen, AVTextTalk1.nMessageLength))
		{
			return -1;
		}
		byte[] szContent = new byte[AVTextTalk1.nMessageLength + 1];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen + Struct.AVTextTalk.nBufferLen, szContent, 0, AVTextTalk1.nMessageLength);
		String sFree = new String(AVTextTalk1.szFree).trim();
		DebugLog.i(TAG, "AVTextTalk.nType,szFree:" + AVTextTalk1.nType+"; "+sFree);
		//判断是否能发言
		if (AVTextTalk1.nType == 20)
		{
			//游客发言限制，请升级
			DebugLog.v(TAG, "游客发言受限，请升级");
			// 1124 carries a code in arg1: 0 for this guest limit, 1 for being muted, 2 for public
			// chat being closed, and 10 and 11 for the later type 4 and 5 notices.
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1124, 0, 0, "游客发言受限，请升级！"));
		}
		else if (AVTextTalk1.nType == 10)
		{
			//被管理员禁言
			DebugLog.v(TAG, "被管理员禁言");
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1124, 1, 0, "您已被管理员禁言！"));
		}
		else if (AVTextTalk1.nType == 1 && sFree.equals("1"))
		{
			//当前房间不允许公聊
			DebugLog.v(TAG, "当前房间不允许公聊");
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1124, 2, 0, "当前房间不允许公聊。"));
		}
		else
		{	//和服务器一样解析Fr,Fa,B,I,U,FC,Tx
			ChatFont tFont = new ChatFont();
			try {

				MyXml xml = new MyXml();
				String s = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log>" + new String(szContent, "GBK").trim() + "</Log>";
				DebugLog.v("ChatDebug", "s-->" + s);
				// The wrapped string s only feeds the debug log; the XML itself is loaded from the
				// raw payload decoded as GB2312, and a load failure returns 0 without posting.
				if (!xml.loadXML(szContent,"GB2312"))
					return 0;
				xml.SelectNodeToList("//Log");
				if (xml.QueryNode(false) != null) {
					byte[] sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("Fr"));
					tFont.fromName = new String(sValue, "GB2312");
					DebugLog.i(TAG, "发送者的昵称:"+tFont.fromName);
					sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("To"));
					tFont.toUsername = new String(sValue, "GB2312");
					DebugLog.i(TAG, "接受者的昵称:"+tFont.toUsername);
					// CF and CT must be numeric or the parse jumps to the catch below; the partly
					// filled font is still routed afterwards.
					tFont.fromID = Integer.valueOf(xml.GetValueByName("CF"));
					DebugLog.i(TAG, "xml.GetValueByName"+xml.GetValueByName("Fidx"));
					if(null != xml.GetValueByName("Fidx")
							&& !xml.GetValueByName("Fidx").equals("")){
						tFont.fromIDX = Integer.valueOf(xml.GetValueByName("Fidx"));
						DebugLog.i(TAG, "发送者的fromIDX:"+tFont.fromIDX);
					}
					DebugLog.d("ChatDebug" , "xml.GetvalueByName" + xml.GetValueByName("Fp"));
					tFont.toUserID=Integer.valueOf(xml.GetValueByName("CT"));
					if(null != xml.GetValueByName("Fp")
							&& !xml.GetValueByName("Fp").equals("")){

						// When Fp is present: a message addressed to the logged-in platidx while
						// that user has the status string shown here takes the login plattype;
						// otherwise Fp is kept only when Fidx equals AppStatus.MYIDX, and other
						// senders get 0. When Fp is absent, fontType keeps its default.
						if(tFont.toUserID == Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())
								&& Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("美女主持")){
							tFont.fontType = AppStatus.m_LoginUserInfo.getPlattype();
						}else{
							if(tFont.fromIDX == AppStatus.MYIDX){
								tFont.fontType = Integer.valueOf(xml.GetValueByName("Fp"));
							}else{
								tFont.fontType = 0;
							}
						}
					}
					tFont.setType(1);
					tFont.sChatContent = xml.GetValueByName("Tx");
					DebugLog.i(TAG, "消息内容：" + tFont.sChatContent);
					// An empty Tx ends the method without any message to the UI.
					if (tFont.sChatContent==null || tFont.sChatContent.length()<=0)
					{
						return nRet;
					}
					try {

						String sFacePath;
						sFacePath = xml.GetValueByName("Fa");
						if(null != sFacePath)
						{
							tFont.sFacePath = sFacePath;
							if(tFont.sFacePath.trim().equals("robot")){
								RobotInfo robot = new RobotInfo();
								robot.m_sIdx = tFont.fromID;
								robot.m_sName = tFont.fromName;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			// A message counts as private when its type is 1, when it is addressed to our ID, or
			// when it was sent by us; the routing uses whatever fields were parsed before any
			// exception.
			if (AVTextTalk1.nType == 1 || new String(AVTextTalk1.szToUserID).trim().equals(m_myInfo.GetID()) || String.valueOf(tFont.fromID).equals(m_myInfo.GetID()))
			{
				//私聊
				DebugLog.v(TAG, "私聊或悄悄话nType,UserID==" + AVTextTalk1.nType + "; " + new String(AVTextTalk1.szToUserID).trim());
				// arg1 is nType + 1; arg2 is 0 for type 1 and 1 for other private cases, such as a
				// whisper matched only by ID.
				if(AVTextTalk1.nType == 1)
				{
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1125,
							AVTextTalk1.nType + 1, 0,  tFont));
				}
				else
				{
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1125,
							AVTextTalk1.nType + 1, 1,  tFont));
				}
			}
			else if (AVTextTalk1.nType==4)
			{
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1124, 10, 0, "发言太快了，休息一下吧！"));
			}
			else if (AVTextTalk1.nType==5)
			{
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1124, 11, 0, "对方已经屏蔽私聊。"));
			}
			else
			{
				//公聊
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1126, 1, 0, tFont));
			}
		
		}
		return nRet;
	}

	/**
	 * 发送消息
	 * @param tFont 聊天内容格式以及其他信息
	 * @param sContent 具体内容
	 * @param bPrivate 私聊为真，公聊为假
	 * @return
	 */
	public boolean sendMessage(ChatFont tFont, String sContent, boolean bPrivate)
	{
		// Always returns true, whatever the inner send returns; bValidateCode is false, so the
		// text is stored in m_sContent.
		sendMessage(tFont, sContent, bPrivate, false);
		return true;
	}
	
	/**
	 * Builds an XML record from sixteen tag and value pairs matched by index, encodes it as GB2312
	 * and sends header + AVTextTalk + payload. The header length counts all three parts, and the
	 * AVTextTalk length only the payload: a 120-byte payload gives a header length of AVHeader +
	 * AVTextTalk + 120 and a text length of 120.
	 */
	private boolean sendMessage(ChatFont tFont, String sContent, boolean bPrivate, boolean bValidateCode)
	{
		String sFromUser = null;
		String sToUser = null;
		//Fr:发言人名字
		//Fa:头像路径
		//B:是否粗体 
		//I:是否斜体 
		//U:是否下划线
		//FC:字体颜色
		//Tx:字体内容
		//Tp:时间
		//To:接收者的昵称
		//CF:FromID
		//CT:接收者ID
		//Ft:字体类型
		//Fs:字体大小
		//Rp:管理员回复
		//Fidx:发送者IDX
		//Fp:fontType
		String[] sInfo={"Fr","Fa","B","I","U","FC","Tx","Tp","To","CF","CT","Ft","Fs","Rp","Fidx", "Fp"};
		// Must hold exactly as many entries as sInfo, since GetSendTextXML receives the count 16.
		String[] sValue = new String[16];
		m_tLastFont = tFont;
		
		if (!bValidateCode)
		{
			m_sContent = sContent;
		}
		try {
			// Sender and receiver nicknames travel as base64 of their GB2312 bytes; if encoding
			// fails, the values stay null.
			byte[] fromUser = tFont.fromName.getBytes("GB2312");
			sFromUser = new String(MyBase64.MyBase64_Encode(fromUser));
			byte[] toUser = tFont.toUsername.getBytes("GB2312");
			sToUser = new String(MyBase64.MyBase64_Encode(toUser));
		} catch (Exception e) {
			e.printStackTrace();
		}

		//发送者的昵称
		sValue[0] = sFromUser;
		//头像路径
		sValue[1] = tFont.sFacePath;
		//粗体              true：1；false：0
		sValue[2] = (tFont.bIsBold?"1":"0");
		//斜体
		sValue[3] = (tFont.bIsItalics?"1":"0");
		//下划线
		sValue[4] = (tFont.bIsUnderLine?"1":"0");
		//字体的颜色
		sValue[5] = String.valueOf(tFont.color);
		//消息的内容
		sValue[6] = sContent;
		//时间
		sValue[7] = tFont.sTime;
		//接受者的昵称
		sValue[8] = sToUser;
		//发送者的ID
		sValue[9] = String.valueOf(tFont.fromID);
		//接收者ID
		sValue[10] = String.valueOf(tFont.toUserID);
		//字体类型
		sValue[11] = tFont.sFontType;
		//字体大小
		sValue[12] = String.valueOf(tFont.nFontSize);
		//管理员回复
		sValue[13] = (tFont.managerReply?"1":"0");
		sValue[14] =  new StringBuilder().append(tFont.fromIDX).toString();
		sValue[15] =  new StringBuilder().append(tFont.fontType).toString();
		MyXml xml = new MyXml();
		// Returns false without sending when either the fixed document or the built record does
		// not load as XML.
		if (!xml.loadXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>".getBytes()))
			return false;
		String sSendData = MyXml.GetSendTextXML(sInfo, sValue, 16);
		Calendar time = Calendar.getInstance();
		if (!xml.loadXML(sSendData.getBytes()))
			return false;
		byte[] sendData = null;
		try {
			// The payload is measured in GB2312 bytes, so Chinese text is counted in bytes, not
			// characters.
			sendData = sSendData.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int nContentLen = sendData.length;
		int m_nSendBuffLen = AVHeader.nBufferLen + AVTextTalk.nBufferLen + nContentLen;
		byte[] sendBuffer = new byte[m_nSendBuffLen];

		AVHeader AVHeader1 = new AVHeader();
		AVHeader1.nCommandID = 565;
		AVHeader1.nTime = (int)(time.getTimeInMillis() / 1000);
		AVHeader1.nMessageLength = m_nSendBuffLen;
		AVTextTalk AVTextTalk1 = new AVTextTalk();
		if(bPrivate)
			AVTextTalk1.nType=1;//私聊值为：1
		else
			AVTextTalk1.nType=0;
		AVTextTalk1.nMessageLength = sendData.length;
		String sToUserIDX=String.valueOf(tFont.toUserID);
		// The receiver's decimal ID is written only when it is shorter than 20 characters; a
		// longer one leaves the field at its default.
		if(sToUserIDX.length()<20)
		{
			AVTextTalk1.szToUserID=sToUserIDX.getBytes();	
		}		
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(AVTextTalk1.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVTextTalk.nBufferLen);
		try {
			System.arraycopy(sSendData.getBytes("GB2312"), 0, sendBuffer, AVHeader.nBufferLen + AVTextTalk.nBufferLen, nContentLen);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AddWriteBuffer(sendBuffer);
		
		return true;
	}
	
	/**
	 * 获得主播积分
	 */
	public void getIntegral(CBuffer buffer)
	{
		// Posts 1130 with the host ID cast to int as arg1 and today's integral count as obj; the
		// packet size is not checked first.
		DebugLog.i(TAG, "当前主播积分");
		Struct.AVAttention AVAttention1 = new Struct.AVAttention();
		AVAttention1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVAttention.nBufferLen);
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1130, (int)AVAttention1.dwHostID ,0, AVAttention1.dw64TodayIntegralCnt));
	}

	/**
	 *发起关注
	 */
	public boolean doFans(int userID)
	{
		// Sends a follow request to the given user; nIndex 0 means follow, as the inline note
		// says, and the reply comes back on the same command to onFansBack.
		DebugLog.i(TAG, "发起关注:"+userID);
		Calendar time = Calendar.getInstance();
		int nSendBufferLen = Struct.AVHeader.nBufferLen +  Struct.AVColorWord.nBufferLen;
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = 20026181;
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		Struct.AVColorWord AVColorWord1 = new Struct.AVColorWord();
		AVColorWord1.nIndex = 0;//0：关注 1:禁注
		AVColorWord1.nFromUseridx = 0;		//来源平台身份
		AVColorWord1.nToUseridx = userID;		//对方平台身份
		byte sendBuffer[]= new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, Struct.AVHeader.nBufferLen);
		System.arraycopy(AVColorWord1.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen, Struct.AVColorWord.nBufferLen);
		AddWriteBuffer(sendBuffer);
		
		return true;
	}

	
	/*
	 *发起关注返回包
	*/
	private int onFansBack(CBuffer buffer)
	{
		// Returns the server's result without posting anything to the UI.
		Struct.AVColorWord AVColorWord1 = new Struct.AVColorWord();
		AVColorWord1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVColorWord.nBufferLen);
		DebugLog.i(TAG, "得到发起关注返回包"+AVColorWord1.toString());
		return AVColorWord1.nResult;
	}

	/**
	 *得到与某个用户关系    
	 */
	public boolean doFansInfo(int userID,int nindex)
	{
		// Same body layout as doFans; the caller chooses nindex, and the reply goes to onFansInfo.
		DebugLog.i(TAG, "查询与某个用户关系:" + userID+"|"+nindex);
		Calendar time = Calendar.getInstance();
		int nSendBufferLen = Struct.AVHeader.nBufferLen +  Struct.AVColorWord.nBufferLen;
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = 20026182;
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		Struct.AVColorWord AVColorWord1 = new Struct.AVColorWord();
		AVColorWord1.nIndex = nindex;	//0：关注 1:禁注
		AVColorWord1.nFromUseridx = 0;	//来源平台身份
		AVColorWord1.nToUseridx = userID;	//对方平台身份
		byte sendBuffer[]= new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer,0,Struct.AVHeader.nBufferLen);
		System.arraycopy(AVColorWord1.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen, Struct.AVColorWord.nBufferLen);
		AddWriteBuffer(sendBuffer);	
		return true;
	}

	/*
	 *@返回得到与某个用户关系
	*/
	private int onFansInfo(CBuffer buffer){
		Struct.AVColorWord AVColorWord1 = new Struct.AVColorWord();
		AVColorWord1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVColorWord.nBufferLen);
		DebugLog.i(TAG, "得到与某个用户关系"+AVColorWord1.toString());
		return AVColorWord1.nResult;
	}

	/**
	 *查询用户粉丝数
	 *@param userID 用户id
	 */
	public boolean getFans(int userID)
	{
		// The fan-count request; both 20026196 and 20026197 replies end in onFansNum.
		DebugLog.i(TAG, "查询用户粉丝数"+userID);
		Calendar time = Calendar.getInstance();
		int nSendBufferLen = Struct.AVHeader.nBufferLen + Struct.AVColorWord.nBufferLen;	
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = 20026197;
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		Struct.AVColorWord AVColorWord1 = new Struct.AVColorWord();
		AVColorWord1.nIndex=0;
		AVColorWord1.nFromUseridx = 0;		//来源平台身份
		AVColorWord1.nToUseridx = userID;		//对方平台身份
		byte sendBuffer[]= new byte[nSendBufferLen];
		
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer,0,Struct.AVHeader.nBufferLen);
		System.arraycopy(AVColorWord1.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen, Struct.AVColorWord.nBufferLen);
		AddWriteBuffer(sendBuffer);
	
		return true;
	}

	/**
	 *用户粉丝数返回包
	 */
	private int onFansNum(CBuffer buffer){
		// Parses the reply into a local struct and returns 0; nothing is posted.
		Struct.AVColorWord AVColorWord1 = new Struct.AVColorWord();
		AVColorWord1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVColorWord.nBufferLen);
		return 0;
	}

	/**
	 *用户上麦
	 */
	public int compereEnter(CBuffer buffer)
	{
		// Acts only on a packet of the exact size and only when nRes is 1. The user becomes an
		// anchor at position nResInfo[0], 1137 is posted with arg1 the position, arg2 the numeric
		// ID and obj the string ID, and the user leaves the wait-mic queue.
		int nRet = -1;
		
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVOnlyUserIDRES. nBufferLen)
		{
			return nRet;
		}
		Struct.AVOnlyUserIDRES AVOnlyUserIDRES1 = new Struct.AVOnlyUserIDRES();
		
		AVOnlyUserIDRES1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVOnlyUserIDRES.nBufferLen);
		int nRes=AVOnlyUserIDRES1.nRes;	//是否上麦处理结果
		// Only the leading digits of the ID field are kept, because ByteArrayToString cuts at the
		// first non-digit.
		String sUserID = ByteArrayToString(AVOnlyUserIDRES1.szUserID);

		//上麦成功
		if (nRes == 1)
		{
			//添加主持人
			m_RoomInfo.AddAnchor(m_RoomInfo.m_mapUserList.get(sUserID));
			// parseInt throws when the ID field starts with no digit, and work's caller then
			// catches it.
			int nUserID = Integer.parseInt(sUserID);
			//麦的位置
			int nComperePos;
			nComperePos = AVOnlyUserIDRES1.nResInfo[0];
			m_RoomInfo.SetCompere(nUserID, nComperePos);
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1137, nComperePos, nUserID, sUserID));
			UserInfo info = m_RoomInfo.getUser(sUserID);
			if(null != info)
				m_RoomInfo.deleteWaitMicUser(info);
		}
		return 0;
	}
	
	/**
	 * 主持人下麦
	 */
	public int forceCompereLeaveRes(CBuffer buffer)
	{
		// Removes the compere named in szToUser and always posts 1138 with the acting user, the
		// compere ID and its string form, even when removal fails.
		int nRet = -1;
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVApplyTalkWithOther. nBufferLen)
		{
			return nRet; 
		}
		Struct.AVApplyTalkWithOther CompereLeaveRes = new Struct.AVApplyTalkWithOther();
		CompereLeaveRes.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVApplyTalkWithOther.nBufferLen);
		int nUserID = ByteArrayToInt(CompereLeaveRes.szFromUser);
		int nCompereID = ByteArrayToInt(CompereLeaveRes.szToUser);
		// ByteArrayToInt has already zeroed the non-digit tail of szToUser, so this second read
		// sees the same digits.
		String sCompereID = ByteArrayToString(CompereLeaveRes.szToUser);
		DebugLog.i(TAG, "***nUserID, nCompereID,sCompereID==" + nUserID + "; " + nCompereID + "; " + sCompereID);
		if(!m_RoomInfo.removeCompere(Integer.valueOf(sCompereID)))
		{
			DebugLog.i(TAG, "removeCompere(sCompereID)删除主持人异常" );
		}
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1138, nUserID, nCompereID, sCompereID));
		return 0;
	}
	
	/**
	 * 收到要上麦结果
	 */
	public int applySpeakRes(CBuffer buffer)
	{
		// A packet of the exact size puts the named user, if known, into the wait-mic queue;
		// unknown IDs are ignored.
		int nRet = -1;
	
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVOnlyUserIDRES. nBufferLen)
		{
			return nRet;
		}
		else
		{
			Struct.AVOnlyUserIDRES AVOnlyUserIDRES1 = new Struct.AVOnlyUserIDRES();
			
			AVOnlyUserIDRES1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVOnlyUserIDRES.nBufferLen);
			int nRes=AVOnlyUserIDRES1.nRes;	
			String sUserID = new String(AVOnlyUserIDRES1.szUserID).trim();
			UserInfo info = m_RoomInfo.getUser(sUserID);
			if(null != info)
				m_RoomInfo.addWaitMicUser(info);
		}
		return 0;
	}

	/**
	 * 用户从麦序中删除
	 */
	public int cancelSpeakRes(CBuffer buffer)
	{
		// The reverse of applySpeakRes: removes a known user from the wait-mic queue.
		int nRet = -1;
	
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVOnlyUserIDRES. nBufferLen)
		{
			return nRet;
		}
		else
		{
			Struct.AVOnlyUserIDRES AVOnlyUserIDRES1 = new Struct.AVOnlyUserIDRES();
			
			AVOnlyUserIDRES1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVOnlyUserIDRES.nBufferLen);
			int nRes=AVOnlyUserIDRES1.nRes;	
			String sUserID = new String(AVOnlyUserIDRES1.szUserID).trim();
			UserInfo info = m_RoomInfo.getUser(sUserID);
			if(null != info)
			{
				m_RoomInfo.deleteWaitMicUser(info);
			}
		}
		return 0;
	}
	
	/**
	 * 踢出房间
	 */
	public int kickUserRes(CBuffer buffer)
	{
		// Shared by the three kick commands. A packet of the right size returns 0, but only a kick
		// aimed at us with nRet other than 1 is logged with its reason and time; nothing is posted
		// to the UI.
		DebugLog.i(TAG, "***进入_kickUserRes");
		int nRt = -1;
		DebugLog.i(TAG, "***buffer.GetBufferLen():"+buffer.GetBufferLen());
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVMULTIKickRoomUser. nBufferLen)
		{
			return nRt;
		}
		Struct.AVMULTIKickRoomUser AVMULTIKickRoomUser1 = new Struct.AVMULTIKickRoomUser();
		AVMULTIKickRoomUser1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVMULTIKickRoomUser.nBufferLen);		
		try
		{
			String sUserID = new String(AVMULTIKickRoomUser1.szUserID).trim();		
			if (AVMULTIKickRoomUser1.nRet != 1 && sUserID.equals(m_myInfo.GetID()))
			{
				String sReason = new String(AVMULTIKickRoomUser1.szReason,"GB2312").trim();
				int nTime = AVMULTIKickRoomUser1.nTime;
				DebugLog.i(TAG, "sReason==" + sReason);
				DebugLog.i(TAG, "sUserID==" + sUserID);
				DebugLog.i(TAG, "踢出时长==" + nTime);
			}
			nRt = 0;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			DebugLog.i(TAG, e.toString());
		}
		return nRt;
	}

	/**
	 * 发送手机状态
	 */
	public void onSendPhoneStaus(int nUserID,boolean isGuaJi)
	{
		// Sends our on-hook state, 1 when isGuaJi is true and 0 otherwise, for the given user ID.
		int nSendBufferLen = Struct.AVHeader.nBufferLen + Struct.AVPhoneStaus.nBufferLen;
		
		Struct.AVHeader AVHeader1  = new Struct.AVHeader();
		AVHeader1.nCommandID = 4177;
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		Struct.AVPhoneStaus AVPhoneStaus1 = new Struct.AVPhoneStaus();
		if(isGuaJi)
		{
			AVPhoneStaus1.nStatusNum = 1;
		}
		else
		{
			AVPhoneStaus1.nStatusNum = 0;
		}
		AVPhoneStaus1.nUserID = nUserID;
		byte sendBuffer[] = new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(),0,sendBuffer,0,Struct.AVHeader.nBufferLen);
		System.arraycopy(AVPhoneStaus1.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen, Struct.AVPhoneStaus.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}

	/**
	 * 加管理员返回包
	 */
	public int doAddAdminRes(CBuffer buffer)
	{
		// nRes 0 means the grant succeeded. The user gets leader level 50, which meets the admin
		// threshold, is added to the admin list, and m_myInfo is also updated when the ID is ours.
		int nRet = -1;
		DebugLog.i(TAG, "buffer.GetBufferLen():"+buffer.GetBufferLen());
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVOnlyUserIDRES. nBufferLen)
		{
			return nRet;
		}
		Struct.AVOnlyUserIDRES AdminRes = new Struct.AVOnlyUserIDRES();
		AdminRes.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen,Struct.AVOnlyUserIDRES.nBufferLen);
		int nLeader = 50;
		int nRes=AdminRes.nRes;                        //是否添加管理员
		String sUserID = new String(AdminRes.szUserID).trim();           //用户ID
		
		if (nRes==0)
		{
			DebugLog.i(TAG, "新管理员ID:"+sUserID);
			if (m_myInfo.GetID().equals(sUserID)==true)
			{
				m_myInfo.SetLeader(nLeader);
			}
			//更新用户列表中该用户的管理员级别
			UserInfo user = m_RoomInfo.m_mapUserList.get(sUserID);
			if (user!=null)
			{
				user.SetLeader(nLeader);
				m_RoomInfo.AddAdmin(user);
			}
		}
		return 0;
	}
	
	/**
	 * 加临时管理
	 */
	public int doAddTmpAdminRes(CBuffer buffer)
	{
		// Sets level 40, below the admin threshold of 50, so the user is not added to the admin
		// list and is not removed from it on leaving.
		int nRet = -1;
		DebugLog.i(TAG, "buffer.GetBufferLen():"+buffer.GetBufferLen());
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVOnlyUserIDRES. nBufferLen)
		{
			return nRet;
		}
		Struct.AVOnlyUserIDRES AdminRes = new Struct.AVOnlyUserIDRES();
		AdminRes.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen,Struct.AVOnlyUserIDRES.nBufferLen);
		int nLeader = 40;
		int nRes=AdminRes.nRes;                        //是否添加管理员
		String sUserID = new String(AdminRes.szUserID).trim();           //用户ID
		
		if (nRes==0)
		{
			DebugLog.i(TAG, "新临时管理员ID:"+sUserID);
			if (m_myInfo.GetID().equals(sUserID)==true)
			{
				m_myInfo.SetLeader(nLeader);
			}
			//更新用户列表中该用户的管理员级别
			UserInfo user = m_RoomInfo.m_mapUserList.get(sUserID);
			if (user!=null)
			{
				user.SetLeader(nLeader);
			}
		}
		return 0;
	}

	/**
	 * 取消管理
	 */
	public int doDepriveAdminRight(CBuffer buffer)
	{
		// Reads the AVNetSpeed struct, whose speed field carries the user index here, then drops
		// that user to level 0 and off the admin list.
		int nRet = -1;
		DebugLog.i(TAG, "buffer.GetBufferLen():"+buffer.GetBufferLen());
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVNetSpeed. nBufferLen)
		{
			return nRet;
		}
		Struct.AVNetSpeed cancelAdmin = new Struct.AVNetSpeed();
		cancelAdmin.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen,Struct.AVNetSpeed.nBufferLen);
		int nLeader = 0;
		int useridx = cancelAdmin.speed;										//用户ID
		UserInfo user = m_RoomInfo.m_mapUserList.get(String.valueOf(useridx));			//被取消管理员 的对象
		DebugLog.i(TAG, "被取消管理的用户的ID:"+useridx);
		if (m_myInfo.GetID().equals(String.valueOf(useridx))==true)
		{
			m_myInfo.SetLeader(nLeader);
		}
		if (user!=null)
		{
			user.SetLeader(nLeader);
			m_RoomInfo.DeleteAdmin(String.valueOf(useridx));
		}	
		return 0;
	}
	
	/**
	 * 主播麦克风开关
	 */
	public int doRecvChangeAudio(CBuffer buffer)
	{
		// Checks the real data length instead of the buffer size, then posts 1162 with the user ID
		// and the microphone state.
		int nRet = 0;
		DebugLog.i(TAG, "buffer.GetBufferLen():" + buffer.GetBufferLen());
		if(buffer.GetRealLen() != Struct.AVHeader.nBufferLen + Struct.AVUserAudioChange.nBufferLen)
		{
			return -1;
		}
		else
		{
			Struct.AVUserAudioChange AudioChange = new Struct.AVUserAudioChange();
			AudioChange.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVUserAudioChange.nBufferLen);
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1162, AudioChange.nUserID, AudioChange.nState, 0));
			DebugLog.i(TAG, "主播麦克风开关ID:" + AudioChange.nUserID + ",\t状态：" + AudioChange.nState);
		}
		return nRet;
	}
	
	/**
	 * 中转信息
	 */
	public int doTransInfo(CBuffer buffer)
	{
		// The body after ATransInfoSet is GBK text. It is wrapped in a <Log> root and parsed again
		// from the platform-default bytes of that string. Type 0 carries relay addresses and type
		// 1 carries media parameters; -1 comes back only for a bad length or a load failure.
		int nRet = -1;
		DebugLog.v(TAG, "buffer.GetBufferLen():" + buffer.GetBufferLen());
		//数据包头
		AVHeader AVHeader1 = new AVHeader();
		AVHeader1.SetBuffer(buffer.m_buffer);
		ATransInfoSet pVoteRes =new ATransInfoSet();
		pVoteRes.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen, ATransInfoSet.nBufferLen);	
		// A length of zero or less, or one that runs past the buffer, is rejected before any copy.
		if(pVoteRes.nLength <= 0 || !isContentInBuffer(buffer, AVHeader.nBufferLen + ATransInfoSet.nBufferLen, pVoteRes.nLength))
		{
			return -1;
		}
		try 
		{
			//设置XML的大小，多出来的加0
			byte[] szContent = new byte[pVoteRes.nLength + 1];
			//把数据拷贝到XML中
			System.arraycopy(buffer.m_buffer, AVHeader.nBufferLen + ATransInfoSet.nBufferLen, szContent, 0, pVoteRes.nLength);					
			MyXml xml = new MyXml();		
			String s = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log>" + new String(szContent, "GBK").trim() + "</Log>";
			DebugLog.v(TAG, "s-->" + s);
			if (!xml.loadXML(s.getBytes()))
				return -1;
			// Both dx and wt addresses take the same port from the struct.
			if (pVoteRes.type==0)
			{
				xml.SelectNodeToList("//dx/ip");
				if (xml.QueryNode(false)!=null)
				{
					String tempIP = xml.GetValueByName(".");
					m_RoomInfo.m_sVideoIP = tempIP;
					m_RoomInfo.m_nVideoPort = pVoteRes.port;
					DebugLog.i(TAG,"电信m_sVideoIP,m_nVideoPort==" + m_RoomInfo.m_sVideoIP+"; "+m_RoomInfo.m_nVideoPort);
				}
				xml.SelectNodeToList("//wt/ip");
				if (xml.QueryNode(false)!=null)
				{
					String tempIP =  xml.GetValueByName(".");
					m_RoomInfo.m_sCNCIP = tempIP;
					m_RoomInfo.m_nCNCPort = pVoteRes.port;
					DebugLog.i(TAG,"网通m_sCNCIP,m_nCNCPort==" + m_RoomInfo.m_sCNCIP+"; "+m_RoomInfo.m_nCNCPort);
				}
				// getSPInfo decides the relay: 1 selects the wt address and port, and 0 or 2 fall
				// back to the dx values.
				if (getSPInfo() == 1)
				{
					m_RoomInfo.m_sTransIP = m_RoomInfo.m_sCNCIP;
					m_RoomInfo.m_nTransPort = m_RoomInfo.m_nCNCPort;
				}
				else 
				{	//非网通时都使用电信
					m_RoomInfo.m_sTransIP = m_RoomInfo.m_sVideoIP;
					m_RoomInfo.m_nTransPort = m_RoomInfo.m_nVideoPort;
				}
				DebugLog.i(TAG, "视频IP、PORT：" + m_RoomInfo.m_sTransIP+ "; "+m_RoomInfo.m_nTransPort);
			}
			else if (pVoteRes.type == 1)
			{
				xml.SelectNodeToList("//Log");
				if(xml.QueryNode(false) == null)
				{
					return 0;
				}
				
				// Every value must be numeric; the first bad one throws into the catch, leaving
				// the fields already set in place and the rest unchanged.
				m_RoomInfo.m_videoInfo.nCodecType  = Integer.valueOf(xml.GetValueByName("vt"));			//视频编码方式
				m_RoomInfo.m_videoInfo.nCapWidth 	= Integer.valueOf(xml.GetValueByName("vw"));			//视频宽度
				m_RoomInfo.m_videoInfo.nCapHeight = Integer.valueOf(xml.GetValueByName("vh"));			//视频高度
				m_RoomInfo.m_videoInfo.nCapFrame = Integer.valueOf(xml.GetValueByName("vf"));			//视频帧数
				m_RoomInfo.m_videoInfo.nBitRate 	= Integer.valueOf(xml.GetValueByName("vr"));			//视频码率
				DebugLog.v(TAG, m_RoomInfo.m_videoInfo.toString());

				m_RoomInfo.m_audioInfo.nCodecType = Integer.valueOf(xml.GetValueByName("at"));			//音频编码方式
				m_RoomInfo.m_audioInfo.nSample 		= Integer.valueOf(xml.GetValueByName("as"));			//音频采样率
				m_RoomInfo.m_audioInfo.nChannels 		= Integer.valueOf(xml.GetValueByName("ac"));			//音频声道数
				m_RoomInfo.m_audioInfo.nBitSample = Integer.valueOf(xml.GetValueByName("abs"));		//音频采样位
				m_RoomInfo.m_audioInfo.nBitRate 		= Integer.valueOf(xml.GetValueByName("ar"));			//音频码率
				m_RoomInfo.m_audioInfo.bOpenAudio  	= Integer.valueOf(xml.GetValueByName("ab"));			//打开关闭音频
				m_RoomInfo.m_audioInfo.nSetBufferTime = Integer.valueOf(xml.GetValueByName("abt"));	//缓存时间
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		return 0;
	}	
	
	/**
	 * 发送包裹
	 * @param itemidx
	 * @param fromID
	 * @param touid
	 * @param roomID
	 * @param nNum
	 */
	public void sendTAVMultiRoomItemBag(int itemidx, int fromID,int touid,int roomID, int nNum)
	{
		// Sends a bag item gift; the reply uses the same command and is handled by
		// getTAVMultiRoomItemBag.
		DebugLog.i(TAG, "发送包裹");
		int nSendBufferLen = Struct.AVHeader.nBufferLen +  Struct.TAVMultiRoomItemBag.nBufferLen;
		Calendar time = Calendar.getInstance();		
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nCommandID = 17928786;
		AVHeader1.nTime = (int)(time.getTimeInMillis() / 1000);//添加时间
		AVHeader1.nSerialNumber = m_nSerialNumber++;
				
		Struct.TAVMultiRoomItemBag TAVMultiRoomItemBag1 = new Struct.TAVMultiRoomItemBag();
		TAVMultiRoomItemBag1.nItemIndex = itemidx;
		TAVMultiRoomItemBag1.nFromUserID = fromID;
		TAVMultiRoomItemBag1.nToUserID = touid;
		TAVMultiRoomItemBag1.nRoomID = roomID;
		TAVMultiRoomItemBag1.nSendNum = nNum;
		
		byte sendBuffer[]= new byte[nSendBufferLen];

		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, Struct.AVHeader.nBufferLen);
		System.arraycopy(TAVMultiRoomItemBag1.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen, Struct.TAVMultiRoomItemBag.nBufferLen);
		AddWriteBuffer(sendBuffer);		
	}
	/**
	 * 获取包裹返回消息
	 * @return =1成功赠送，-1失败。
	 */
	private int getTAVMultiRoomItemBag(CBuffer buffer)
	{
		// Returns the server's nRet, or -1 when the size differs. Only 1 and -1 post 1234, with
		// nFromDbNum as arg2; any other result posts nothing.
		int nRet = -1;
		DebugLog.i(TAG, "buffer.GetBufferLen():"+buffer.GetBufferLen());
		if(buffer.GetRealLen() != Struct.AVHeader.nBufferLen + Struct.TAVMultiRoomItemBag.nBufferLen)
		{
			return nRet;
		}
		Struct.TAVMultiRoomItemBag multiRoomItemBag = new Struct.TAVMultiRoomItemBag();
		multiRoomItemBag.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen,Struct.TAVMultiRoomItemBag.nBufferLen);
		int nRetVal = multiRoomItemBag.nRet;
		if(nRetVal == 1){			//赠送成功
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1234, 1, multiRoomItemBag.nFromDbNum, "包裹发送成功！"));
		}else if(nRetVal == -1){	//赠送失败
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1234, -1,
							multiRoomItemBag.nFromDbNum, "包裹发送失败！"));
		}
		nRet = multiRoomItemBag.nRet;
		return nRet;
	}


	/**
	 * 刷新自己的资产：nType为1、5刷新金币，2、6刷新积分，4、7金币和积分同时刷新
	 */
	public int RefresCash(CBuffer buffer)
	{
		// nType picks what to update: 1 or 5 cash, 2 or 6 score, 4 or 7 both. 1233 with the 64-bit
		// cash value is posted for every packet of the right size, including score-only types.
		int nRet = - 1;
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + AVCashScoreBeanInfo.nBufferLen)
		{
			return nRet;
		}
		else
		{
			AVCashScoreBeanInfo Cash = new AVCashScoreBeanInfo();
			Cash.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, AVCashScoreBeanInfo.nBufferLen);
			
			DebugLog.i(TAG, "刷新币cash:" + Cash.n64Cash + ", " + Cash.n64Score + ", " + Cash.nType);
			if(Cash.nType == 1 || Cash.nType == 5)
			{
				// The 64-bit value is cast to int, so amounts above 2,147,483,647 wrap around to
				// negative numbers.
				m_myInfo.SetUserCash((int)Cash.n64Cash);
			}
			else if(Cash.nType == 2 || Cash.nType == 6)
			{
				m_myInfo.setM_nUserScore((int)Cash.n64Score);
			}else if(Cash.nType == 4 || Cash.nType == 7)
			{
				m_myInfo.SetUserCash((int)Cash.n64Cash);
				m_myInfo.setM_nUserScore((int)Cash.n64Score);
			}
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1233, 1, 0 , Cash.n64Cash));
			nRet = 0;
		}
		return nRet;
	}

	/**
	 * 收礼物(普通)
	 */
	public int doConferItemMultiNew(CBuffer buffer)
	{
		// Success (1) posts 1128 with a GiftItem after updating our balance when we are the
		// receiver. Codes -1 to -4 post 1132 with a message, and -1 also resets our cash to the
		// server's value; any other code returns 0 silently.
		int nRet = -1;
		DebugLog.i(TAG, "进入_doConferItemMultiNew");
		DebugLog.i(TAG, "buffer.GetBufferLen():"+buffer.GetBufferLen());
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVMultiRoomItemMultiNew.nBufferLen)
		{
			return nRet;
		}
		Struct.AVMultiRoomItemMultiNew ConferItem = new Struct.AVMultiRoomItemMultiNew();
		ConferItem.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVMultiRoomItemMultiNew.nBufferLen);
		int nItemIndex = ConferItem.nItemIndex;//礼物的索引
		int nCurrentNum = ConferItem.nCurrentNum;
		int nRetVal = ConferItem.nRetVal;
		int nFromUserID = ConferItem.nFromUserID;//赠送方的用户ID
		int nToUserID = ConferItem.nToUserID;//接收人的ID
		int nMasterID = ConferItem.nMasterID;
		int nSendNum = ConferItem.nSendNum;
		int nCharge = ConferItem.nCharge;
		DebugLog.i(TAG, "nItemIndex::" + nItemIndex);
		DebugLog.i(TAG, "nRetVal==" + ConferItem.nRetVal);
		if (nRetVal == 1)
		{
			// Integer.valueOf throws if our stored ID is not numeric.
			if(nFromUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				DebugLog.i(TAG, "自己发送的礼物,返回币：" + ConferItem.nUserCash);
				String nMultiRoomItemIndex=String.valueOf(ConferItem.nItemIndex);
			}
			//如果是收礼方
			if(ConferItem.nToUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				DebugLog.i(TAG, "收金币:" + ConferItem.nToUserScore + ", " + ConferItem.nToUserScore);
				// Item indexes 10000 to 20000 inclusive credit cash, and all others credit score;
				// for example, index 15000 sets cash to nToUserScore.
				if (nItemIndex >= 10000 && nItemIndex <= 20000)
				{
					m_myInfo.SetUserCash(ConferItem.nToUserScore);
				}
				else
				{
					m_myInfo.m_nUserScore = ConferItem.nToUserScore;
				}
			}
			else
			{
				try
				{
					getAppStatusInstance();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			GiftItem Item = new GiftItem();
			Item.m_nItemIndex = ConferItem.nItemIndex;
			Item.m_nSendNum = ConferItem.nSendNum;
			Item.m_nFromUserID = ConferItem.nFromUserID;
			Item.m_nToUserID = ConferItem.nToUserID;
			Item.m_nItemNum = ConferItem.nCountNum;
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1128, 1, 0, Item));
		}
		else
		{
			String sMessage;
			if (nRetVal == -1)
			{
				sMessage = "您的币不足，请充值!";
				//修改余额
				m_myInfo.SetUserCash(ConferItem.nUserCash);
			}
			else if (nRetVal == -2)
			{
				sMessage = "赠送道具失败!";
			}
			else if (nRetVal == -3)
			{
				sMessage = "赠送失败，你的赠与对象离开了聊天室!";
			}
			else if (nRetVal == -4)
			{
				sMessage = "不能赠送道具给游客!";
			}
			else
			{
				//其他返回值不处理
				return 0;
			}
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1132, 0, 0, sMessage));
		}
		return 0;
	}

	/**
	 * 发送普通道具
	 * @param nIndex
	 * @param nUserID
	 * @param nNum
	 */
	public void conferItem(int nIndex, int nUserID, int nNum)
	{
		// Sends only the item, receiver, count, charge 0 and bMsg 1; the reply on the same command
		// is handled by doConferItemMultiNew.
		DebugLog.i(TAG, "进入送道具_conferItem");
		DebugLog.i(TAG, "nIndex,nUserID,nNum==" + nIndex + ", " + nUserID + ", " + nNum);
		Calendar time = Calendar.getInstance();
		
		int nSendBufferLen = Struct.AVHeader.nBufferLen + Struct.AVMultiRoomItemMultiNew.nBufferLen;
		
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = 1057537;
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		
		Struct.AVMultiRoomItemMultiNew SendItem = new Struct.AVMultiRoomItemMultiNew();
		SendItem.nItemIndex = nIndex;
		SendItem.nToUserID = nUserID;
		SendItem.nSendNum = nNum;
		SendItem.nCharge = 0;
		SendItem.bMsg = 1;
		byte sendBuffer[] = new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(),0,sendBuffer,0,Struct.AVHeader.nBufferLen);
		System.arraycopy(SendItem.GetBuffer(),0,sendBuffer,Struct.AVHeader.nBufferLen,Struct.AVMultiRoomItemMultiNew.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}

	/**
	 * 收礼物(大型)
	 */
	public int doConferItemMultiLuxurious(CBuffer buffer)
	{
		// The same result codes as doConferItemMultiNew, but success posts nothing; it only sets
		// our cash to nUserCash when we are the sender or the receiver. The decoded names and memo
		// are only logged.
		int nRet = -1;
		DebugLog.i(TAG, "进入_doConferItemMultiLuxurious");
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVMultiRoomItemUnique.nBufferLen)
		{
			return nRet;
		}
		
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.SetBuffer(buffer.m_buffer);
		
		Struct.AVMultiRoomItemUnique ConferItem = new Struct.AVMultiRoomItemUnique();
		ConferItem.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVMultiRoomItemUnique.nBufferLen);
		int nMultiRoomID = AVHeader1.nSerialNumber;
		int nItemIndex = ConferItem.nItemIndex;//礼物的索引
		int sMultiRoomItemNum =ConferItem.nNum;//礼物的数量
		int nRetVal = ConferItem.nRetVal;//1为成功，-1为余额不足，-2赠送道具失败，-3赠与对象离开了聊天室，-4为不能赠送道具给游客
		int nFromUserID = ConferItem.nFromUserID;//赠送方的用户ID
		int nToUserID = ConferItem.nToUserID;//接收人的ID
		int nSerialNum = ConferItem.nSerialNum;//物品流水码
		int nUserCash = ConferItem.nUserCash;//收方身上的现金
		DebugLog.i(TAG, "nMultiRoomID,nItemIndex==" + nMultiRoomID + "; " + nItemIndex +"; "+ ConferItem.nSendNum);
		
		// When nReserver[3] holds our ID, the gift is treated as sent by us.
		if(ConferItem.nReserver[3] == Integer.valueOf(m_myInfo.GetID()).intValue())
		{
			ConferItem.nFromUserID = ConferItem.nReserver[3];
			nFromUserID = ConferItem.nFromUserID;
		}
		
		//用于聊天室显示得信息
		byte[] sValue;
		String sUserName = null;				//赠送人昵称
		String sRecUserName = null;		//被赠送人昵称
		String sMemo =null;					// 赠言
		
		try
		{
			sValue = MyBase64.MyBase64_Decode(ConferItem.szUserName);
			sUserName = new String(sValue, "GB2312");
			sValue = MyBase64.MyBase64_Decode(ConferItem.szRecUserName);
			sRecUserName = new String(sValue, "GB2312");
			sMemo = new String (ConferItem.szAdvice, "GB2312").trim();
			DebugLog.i(TAG, "赠言内容==" + sMemo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (nRetVal == 1)
		{
			if(nFromUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
				String nMultiRoomItemIndex=String.valueOf(nItemIndex);
			}
			//如果是收礼方
			if(nToUserID == Integer.valueOf(m_myInfo.GetID()).intValue())	//我自己
			{
				m_myInfo.SetUserCash(nUserCash);
			}
		}
		else
		{
			String sMessage;
			if (nRetVal == -1)
			{
				sMessage = "您的币不足，请充值!";
				//修改余额
				m_myInfo.SetUserCash(ConferItem.nUserCash);
			}
			else if (nRetVal == -2)
			{
				sMessage = "赠送道具失败!";
			}
			else if (nRetVal == -3)
			{
				sMessage = "赠送失败，你的赠与对象离开了聊天室!";
			}
			else if (nRetVal == -4)
			{
				sMessage = "不能赠送道具给游客!";
			}
			else
			{
				//其他返回值不处理
				return 0;
			}
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1132, 0, 0, sMessage));
		}
		return 0;
		
	}

	/**
	 * 发送大型道具
	 * @param nIndex
	 * @param nUserID
	 * @param nNum
	 * @param nSerialNum
	 */
	public void conferItemLuxurious(int nIndex, int nUserID, int nNum, int nSerialNum)
	{
		// The receiver must be in the user map or nothing is sent. Both nicknames are cut to 20
		// characters, encoded as GB2312 and base64, and the send is abandoned if either result is
		// longer than 49 characters.
		DebugLog.i(TAG, "进入_conferItemLuxurious");
		Calendar time = Calendar.getInstance();
		
		int nSendBufferLen = Struct.AVHeader.nBufferLen + Struct.AVMultiRoomItemUnique.nBufferLen;
		
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = 9217;
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		
		UserInfo RecItemUserInfo = m_RoomInfo.getUser(String.valueOf(nUserID));
		if(null == RecItemUserInfo) return;							// 如果接收用户为空，那么直接返回，防止出现空指针异常
		String sFromName = m_myInfo.GetName();
		//用户昵称
		String sToName = RecItemUserInfo.GetName();
		
		if (sFromName.length()>20) sFromName = sFromName.substring(0, 20);
		if (sToName.length()>20) sToName = sToName.substring(0, 20);
		try
		{
			byte [] szFromTmp = sFromName.getBytes("GB2312");
			sFromName = new String(MyBase64.MyBase64_Encode(szFromTmp));
			byte [] szToTmp = sToName.getBytes("GB2312");
			sToName = new String(MyBase64.MyBase64_Encode(szToTmp));	 
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}	
		
		// Base64 output is 4 characters for every 3 bytes, rounded up: 36 GB2312 bytes give 48
		// characters and pass, 37 bytes give 52 and stop the send, so 20 two-byte characters (40
		// bytes, 56 characters) never go out.
		if (sFromName.length()>49 || sToName.length()>49) return;				// 如果长度太长则退出
		// Calendar months start at 0, so 5 March at 09:07 is formatted as "03.05 09:07".
		String strTMP = String.format("%02d.%02d %02d:%02d",
				time.get(Calendar.MONTH) + 1, time.get(Calendar.DATE), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		DebugLog.i(TAG, "strTMP==" + strTMP);
		Struct.AVMultiRoomItemUnique SendItem = new Struct.AVMultiRoomItemUnique();
		SendItem.nItemIndex = nIndex;
		SendItem.nToUserID = nUserID; 
		SendItem.nFromUserID = Integer.parseInt(m_myInfo.GetID());
		SendItem.szUserName= sFromName.getBytes();	
		SendItem.szRecUserName =  sToName.getBytes();	
		SendItem.szDate = strTMP.getBytes();
		SendItem.nSendNum = nNum;
		SendItem.nSerialNum = 0;
		byte sendBuffer[] = new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(),0,sendBuffer,0,Struct.AVHeader.nBufferLen);
		System.arraycopy(SendItem.GetBuffer(),0,sendBuffer,Struct.AVHeader.nBufferLen,Struct.AVMultiRoomItemUnique.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}
	/**
	 * 烟花的喇叭，分币
	 */
	public int doFireBroadCast(CBuffer buffer)
	{
		// Builds a MeteorItem for the UI and posts it as 1178; the share of coins is computed only
		// for gifts that other users send.
		int nRet = -1;
		if(buffer.GetBufferLen() != Struct.AVHeader.nBufferLen + Struct.AVFireBroadCast. nBufferLen)
		{
			return nRet;
		}
		String sFromUserName = null;
		String sRoomName = null;
		
		Struct.AVFireBroadCast pConferNew=new Struct.AVFireBroadCast();
		pConferNew.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVFireBroadCast. nBufferLen);
		
		try 
		{
			int nItemIndex = pConferNew.nItemIndex;
			// Item indexes 500 to 505 are all reported as 550.
			if(nItemIndex>=500&&nItemIndex<=505)
			{
				nItemIndex=550;
			}
			int nHide = pConferNew.nHide;	//隐身
			// nReserver[18] holds the coin total and nReserver[17] the number of people sharing
			// it.
			int nMoneyTotal = pConferNew.nReserver[18];//金币总数
			int nPeople = pConferNew.nReserver[17];//有多少人分金币
			int nMultiRoomID = pConferNew.nMultiRoomID;
			String sSendTime = new String(pConferNew.szDate,"GB2312").trim();
			String sMemo = new String (pConferNew.szAdvice, "GB2312").trim();
			int nFromUserID = pConferNew.nFromID;					//赠送方的用户ID
			int nToUserID = pConferNew.nToUserID;					//接收人的ID
			DebugLog.i(TAG, "nMoneyTotal:"+nMoneyTotal);
			DebugLog.i(TAG, "nPeople:"+nPeople);
			try
			{
				byte[] sValue = MyBase64.MyBase64_Decode(pConferNew.szUserName);
				sFromUserName = new String(sValue, "GB2312").trim();
				sValue = MyBase64.MyBase64_Decode(pConferNew.szRoomName);
		        sRoomName = new String(sValue, "GB2312").trim();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// A hidden sender's name is replaced with the fixed text shown.
			if (nHide==1)
			{
				sFromUserName ="神秘人";
			}
		
			boolean isMySend = false;//默认不是我自己发的
			MeteorItem Item = new MeteorItem();
			Item.m_nRoomID = nMultiRoomID;				//房间ID
			Item.m_sRoomName = sRoomName;//房间名
			Item.m_nItemIndex = nItemIndex;				//礼物的类型Index
			Item.m_nSendNum = 1;								//数量
			Item.m_nFromUserID = nFromUserID;		//赠送方的ID
			Item.m_nToUserID = nToUserID;		//接收方的ID
			Item.m_sFromUserName = sFromUserName;	//赠送方的用户名
			Item.m_sData = sSendTime;								//发送时间
			Item.m_sMemo = sMemo;			//赠言
			if(nFromUserID == Integer.valueOf(m_myInfo.m_sID).intValue())
				isMySend = true;
			if (nPeople>0 && isMySend == false)//人数若大于0，而且不是我自己发的，则大家分币
			{
				// Integer division, then doubled: a total of 1000 shared by 3 people gives 333 * 2
				// = 666. Item 510 gives 0 to users below leader level 50.
				Item.m_sCash = (nMoneyTotal/nPeople)*2;
				if (nItemIndex==510&&m_myInfo.GetLeader()<50)
					Item.m_sCash=0;
			}
			DebugLog.i(TAG, "分得的币:"+Item.m_sCash);
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1178, 0, 0, Item));
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
}
	/**
	 * 发送流星雨
	 */
	public void onSendLiuXingYuNew()
	{
		// Sends item 502 with a flying display, receive type 0, item type 3, room types 0 to 13
		// and nReserver[19] set to 1; the result comes back on the same command to
		// doConferItemMeteor.
		int nSendBufferLen = AVHeader.nBufferLen + AVMultiRoomMeteor.nBufferLen;			
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = 104467;
		Calendar time = Calendar.getInstance();
		AVHeader1.nTime = (int)(time.getTimeInMillis() / 1000);//添加时间
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		
		String sFromName = m_myInfo.GetName();//用户名称
		String sRoomName = m_RoomInfo.m_sRoomName;
		if(sFromName.length() > 20){
			sFromName = sFromName.substring(0, 20);
		}
		try {
			byte[] szFromTmp = sFromName.getBytes("GB2312");
			sFromName = new String(MyBase64.MyBase64_Encode(szFromTmp));
			
			byte[] szRoomTmp  = sRoomName.getBytes("GB2312");
			sRoomName = new String(MyBase64.MyBase64_Encode(szRoomTmp));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		//超过49个字符则不发送
		if(sFromName.length() > 49) return;
		
		// Only the sender name's encoded length is checked; the room name is sent at whatever
		// length it encodes to.
		String strTMP = String.format("%02d.%02d %02d:%02d",
				time.get(Calendar.MONTH) + 1, time.get(Calendar.DATE), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		DebugLog.i(TAG, "strTMP==" + strTMP);
		Struct.AVMultiRoomMeteor SendItem = new Struct.AVMultiRoomMeteor();
		SendItem.nItemIndex = 502;//礼物Index
		SendItem.nMeteorType = getFireItemPrice(550);//礼物价值
		SendItem.nReceiveType = 0;
		SendItem.szItemType = 0x03;
		//房间类型
		for(int i = 0; i < 14; i++)
		{
			// Fills the first 14 room-type slots with the values 0 to 13.
			SendItem.szRoomType[i] = ( byte )i;
		}
		SendItem.nSendNum = 1;//数量
		SendItem.nFly = 1;//飞屏
		SendItem.nCountSendNum = 0;
		SendItem.nReserver[0] = 0;
		SendItem.nReserver[3] = 0;
		//NewReserver[19] 礼物开关;1 全部开启;0 全部关闭
		SendItem.nReserver[19] = 1;
		SendItem.nUserID = Integer.parseInt(m_myInfo.GetID());//用户ID
		// parseInt throws if the room ID from SetRoomInfo is not numeric.
		SendItem.nRoomID = Integer.parseInt(m_sRoomID);
		SendItem.szUserName = sFromName.getBytes();//用户名称
		SendItem.szRoomName = sRoomName.getBytes();
		SendItem.nRetVal = 0;//上行填0
		byte sendBuffer[] = new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(SendItem.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVMultiRoomMeteor.nBufferLen);
		
		AddWriteBuffer(sendBuffer);
	}
	
	//固定返回价格
	private int getFireItemPrice(int index){
		// Returns 200000 for every index.
		return 200000;
	}
	
	/**
	 * The item 510 variant: receive type 2, item type 0, no flying display, and no room types or
	 * nReserver[19] set.
	 */
	public void onSendLiuXingYu()
	{
		int nSendBufferLen = AVHeader.nBufferLen + AVMultiRoomMeteor.nBufferLen;			
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = 104467;
		Calendar time = Calendar.getInstance();
		AVHeader1.nTime = (int)(time.getTimeInMillis() / 1000);//添加时间
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		
		String sFromName = m_myInfo.GetName();//用户名称
		String sRoomName = m_RoomInfo.m_sRoomName;
		if(sFromName.length() > 20){
			sFromName = sFromName.substring(0, 20);
		}
		try {
			byte[] szFromTmp = sFromName.getBytes("GB2312");
			sFromName = new String(MyBase64.MyBase64_Encode(szFromTmp));
			
			byte[] szRoomTmp  = sRoomName.getBytes("GB2312");
			sRoomName = new String(MyBase64.MyBase64_Encode(szRoomTmp));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}		
		if(sFromName.length() > 49) return;
		
		String strTMP = String.format("%02d.%02d %02d:%02d",
				time.get(Calendar.MONTH) + 1, time.get(Calendar.DATE), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		DebugLog.i(TAG, "strTMP==" + strTMP);
		
		Struct.AVMultiRoomMeteor SendItem = new Struct.AVMultiRoomMeteor();
		SendItem.nItemIndex = 510;//礼物Index
		SendItem.nMeteorType = getFireItemPrice(510);//礼物价值
		SendItem.nReceiveType = 2;
		SendItem.szItemType = 0;
		SendItem.nSendNum = 1;//数量
		SendItem.nFly = 0;//不飞屏
		SendItem.nCountSendNum = 0;
		SendItem.nReserver[0] = 0;
		SendItem.nUserID = Integer.parseInt(m_myInfo.GetID());//用户ID
		SendItem.nRoomID = Integer.parseInt(m_sRoomID);
		SendItem.szUserName = sFromName.getBytes();//用户名称
		SendItem.szRoomName = sRoomName.getBytes();
		SendItem.nRetVal = 0;//上行填0
		byte sendBuffer[] = new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(SendItem.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVMultiRoomMeteor.nBufferLen);
		
		AddWriteBuffer(sendBuffer);	
	}

	/**
	 * 发送流星雨返回包
	 */
	public int doConferItemMeteor(CBuffer buffer)
	{
		// A packet of the exact size returns 0, any other -1. On success, header serial number 10
		// returns without touching cash; otherwise the sender's cash is set to nCash, and for
		// other users nCash is added. For example, our cash of 500 with nCash 30 from someone else
		// becomes 530.
		int nRet = -1;
		DebugLog.i(TAG, "buffer.GetBufferLen():"+buffer.GetBufferLen());
		if(buffer.GetBufferLen() == Struct.AVHeader.nBufferLen + Struct.AVMultiRoomMeteor. nBufferLen)
		{
			Struct.AVHeader AVHeader1 = new Struct.AVHeader();
			AVHeader1.SetBuffer(buffer.m_buffer);
			
			Struct.AVMultiRoomMeteor pMeteorItem = new Struct.AVMultiRoomMeteor();
			pMeteorItem.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVMultiRoomMeteor. nBufferLen);
			
			int nRetVal = pMeteorItem.nRetVal;
			DebugLog.i(TAG, "nRetVal:"+nRetVal);
			DebugLog.i(TAG, "nItemIndex:"+pMeteorItem.nItemIndex);
			if (nRetVal == 1)
			{
				int nFromeUserID = pMeteorItem.nUserID;
				DebugLog.i(TAG, "nFromeUserID:"+nFromeUserID);
				int nSerialNumber =AVHeader1.nSerialNumber;
				int nRealItemIdx = pMeteorItem.nItemIndex;
				if (nSerialNumber == 10)
				{
					return 0;
				}
				int nCash = pMeteorItem.nCash;
				DebugLog.i(TAG, "我的币值:"+m_myInfo.m_nUserCash);
				DebugLog.i(TAG, "nCash:"+nCash);
				if(nFromeUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
				{
					m_myInfo.SetUserCash(nCash);
				}
				else
				{
					//如果不是自己发的，就账面值增加
					m_myInfo.SetUserCash(m_myInfo.m_nUserCash+nCash);
				}
				DebugLog.i(TAG, "更新后的币值:"+m_myInfo.m_nUserCash);
			}
			else
			{
				//用handler通知界面弹出提示
				String sMessage = null;
				// -1 reports low balance; every other failure code posts the generic failure text.
				if (nRetVal == -1)
				{
					sMessage = "您的币不足，请充值!";
				}
				else if (nRetVal != 1)
				{
					sMessage = "发送失败!";
				}
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1132, 0, 0, sMessage));
			}
			nRet = 0;
		}
		return nRet;
	}
	
	//房间内获取币
	public void getRefreshCoinNum(){
		// The user index comes from the login info and must be numeric; the reply on command 583
		// goes to doRefreshCoin.
		DebugLog.i(TAG, "房间内获取币的请求");
		int nSendBufferLen = AVHeader.nBufferLen + AVRefreshUserCoin.nBufferLen;
		Calendar time =Calendar.getInstance();
		AVHeader AVHeader1 = new AVHeader();
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nCommandID = 583;
		AVHeader1.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		Struct.AVRefreshUserCoin AVRefreshUserCoin1 = new Struct.AVRefreshUserCoin();

		AVRefreshUserCoin1.nUserIdx = Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx());
		AVRefreshUserCoin1.nFromType = AppStatus.m_LoginUserInfo.getPlattype();
		byte[] sendBuffer = new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(),0,sendBuffer,0,AVHeader.nBufferLen);
		System.arraycopy(AVRefreshUserCoin1.GetBuffer(),0,sendBuffer,AVHeader.nBufferLen,AVRefreshUserCoin.nBufferLen);
		if(sendBuffer.length <= 0){
			DebugLog.e("com.happy88.RoomSocket", "刷新币出错 sendBuffer.length ："+sendBuffer.length);
		}else
		{
			AddWriteBuffer(sendBuffer);
		}
		}
	/**
	 * No size check is made; the coin amount is text in szCash decoded as GBK and posted as obj of
	 * 1269, which is null if decoding fails. The server's nRet is returned.
	 */
	private int doRefreshCoin(CBuffer buffer) {
		DebugLog.i(TAG, "处理获取币的请求");

		AVHeader AVHeader1= new AVHeader();
		AVHeader1.SetBuffer(buffer.m_buffer);
		AVRefreshUserCoin AVRefreshUserCoin1 = new AVRefreshUserCoin();
		AVRefreshUserCoin1.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen);
		String num = null;
		try {
			 num = new String(AVRefreshUserCoin1.szCash, "gbk").trim();
			DebugLog.i(TAG, "获取币值======>" + num);			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		m_hMessageHandler.obtainMessage(1269, num).sendToTarget();
		return AVRefreshUserCoin1.nRet;
	}
}
