/*
 * Keeps one TCP connection to a server, sends binary packets and reads the replies on a background
 * thread. Each packet is a fixed-size header, then a struct for its command, then an optional
 * GB2312/GBK text payload. connectServer opens the socket with a 3-second read timeout and starts
 * the receive thread. That thread assembles each complete packet in a CBuffer and passes it to
 * work, which switches on the header's command ID to a handler. Handlers decode XML or JSON
 * payloads, write chat and contact rows through a PDataBase under AppStatus.SQL_LOCK, and post
 * results to the UI Handler given to the constructor or to the chat Handler. When a read fails or
 * the stream ends while running, a repeating timer asks the UI to reconnect; a successful login
 * reply or closeSocket cancels it.
 */
package whisper.socket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatFont;
import whisper.entity.PushEntity;
import whisper.util.DebugLog;
import whisper.util.MyBase64;
import whisper.util.MyXml;
import whisper.util.Utility;

/**
 * Each instance owns one socket, its two streams and one receive thread. Send methods write on the
 * caller's thread, while work and every handler run on the receive thread. Fields such as
 * chatLineHandler, m_tLastFont and eventMsg are therefore written on one thread and read on the
 * other.
 */
public class OfflineSocket {
	
	/** 用来记录后台是否已重连成功  使得保证只创建一次定时器 **/
	public static boolean  isHasConnectOffline =false;
	
	private String TAG = "com.whisper.OfflineSocket";
	
	/** 接收线程是否运行 **/
	private boolean isRuning=false;
	/** 创建聊天时，返回handler **/
	private Handler		chatLineHandler = null;
	/** Socket **/
	private Socket			m_OfflineSocket;
	/** 输入流 **/
	private InputStream		m_is;
	/** 输出流 **/
	private OutputStream	m_os;

	private String			m_sContent;
	/** 启动UI线程Handler **/
	private Handler			m_hMessageHandler;
	/** 启动本程序的Context **/
	private Context		m_Context;
	/** 读SOCKET流数据 **/
	private CBuffer			m_ReadBuffer;
	/** 接收线程 **/
	private Thread			m_ReceiveThread = null;
	/** 读SOCKET流 **/
	private Runnable		m_RunnableReceive;
	
	/** 编码方式:GB2312 **/
	private static final String CHARSET_GB2312 = "GB2312";

	/** SOCKET客户端协议数据 **/
	/** 协议头序号 **/
	private int m_nSerialNumber         			= 0;
	/** 最近连天的字体 **/
	public  ChatFont m_tLastFont               		= new ChatFont();

	/** 数据库接口 **/
	private PDataBase db							= null;
	
	/**
	 * 获取房间信息时的请求类型
	 * */
	private int  type =0;
	
	/**
	 * 用来记录断掉后台后重新连接的定时器任务
	 * */
	public Timer connTimer = null;
	/**
	 * 记录断掉重连的任务
	 * */
	public TimerTask connTimerTask = null;
	
	
	/**
	 * 记录最新的推送信息 而不是马上返回
	 * */
	private String eventMsg = "";
	
	/*==========   构造函数   ==========*/
	
	
	/**
	 * 类：OFFLINESOCKET
	 *说明：构造函数
	 */
	public OfflineSocket( Context con,Handler uiHandler) {

		/** 创建UI线程Handler **/
		m_Context = con;
		// Must be non-null before any packet arrives, because most handlers post to it without
		// checking. The reconnect task's success branch and getTAVBabyUserState are the places
		// that test it first.
		m_hMessageHandler = uiHandler;
		// 创建数据库
		db = new PDataBase(con);
		// 创建读取线程接口
		m_RunnableReceive = new Runnable() {

			// Each pass first fills a buffer exactly as long as the header, then parses the
			// declared message length. If the message is longer, it grows the buffer to that
			// length and reads the rest. Example: a header of H bytes declaring 500 gives a
			// 500-byte buffer whose end position starts at H, and reading continues until 500
			// bytes are held. Then the header is parsed again and, since the length now matches,
			// the packet is dispatched.
			public void run() {
				boolean bBreak = false;
				int nReadBytes = 0;
				CBuffer tempBuffer;
				Struct.AVHeader AVHeader1;
				while ( isRuning){
					try {
						// A null buffer means the previous packet was handed to work. The new
						// buffer is sized to the header only, so the first reads can never consume
						// bytes that belong to the packet after it.
						if ( m_ReadBuffer == null ) {
							m_ReadBuffer = new CBuffer(Struct.AVHeader.nBufferLen);
						}
						
						// Reads until the buffer is full. Each read asks only for the space still
						// free, which keeps packet boundaries exact even when the server sends
						// several packets back to back.
						while ( m_ReadBuffer.GetBufferLen() - m_ReadBuffer.GetRealLen() > 0) {
							bBreak = false;
							nReadBytes = 0;
							try {
								// Writes at m_nEndPos, the end of the bytes already held, so
								// partial reads append instead of overwriting.
								nReadBytes = m_is.read(m_ReadBuffer.m_buffer, m_ReadBuffer.m_nEndPos, m_ReadBuffer.GetBufferLen() - m_ReadBuffer.GetRealLen());
							}catch(SocketTimeoutException ex) {
								// 读取超时，继续读取
								if (!isRuning) {
									return;
								}
								// With the 3-second SO_TIMEOUT set in connectServer, an idle
								// connection comes here every 3 seconds. This is where a false
								// isRuning set by closeSocket gets noticed and ends the thread.
								continue;
							}catch(Exception ex) {
								// The stream is closed or reset; a closed socket ends the thread,
								// any other failure is handled like the end of the stream.
								if (!isRuning) {
									return;
								}
								nReadBytes = -1;
							}

							// A positive count moves the end position forward while the start
							// stays at 0. A count of 0 or -1, or a failed read, takes the
							// disconnect branch below.
							if ( nReadBytes > 0) {
								m_ReadBuffer.SetPos(0, m_ReadBuffer.GetRealLen() + nReadBytes);
							}else {
								DebugLog.i(TAG, "Offine nReadBytes <0 :已掉线" );
								// Clearing the server name and isRuning marks the connection dead
								// before the thread exits. The outer loop will not run again, and
								// a new connectServer call is needed to read anything more.
								AppStatus.netServerName = null;
								isRuning=false;
                                // Only one reconnect timer exists at a time. It keeps firing until
                                // getLoginRes sees a successful login or closeSocket cancels it.
                                if(connTimer==null){
                                	connTimer = new Timer();
									connTimerTask = new TimerTask() {
									@Override
									public void run() {
										// 已经连上则不再重连
										if(!isHasConnectOffline){
											// The check runs only while isHasConnectOffline is
											// false. Once 1825 has been posted the flag stops
											// later runs from posting it again, until getLoginRes
											// clears it.
											DebugLog.e(TAG,"offlineSocket 中离线断线后，3秒后重新判断网络");
											// With network available, 1825 goes to the main UI
											// handler, which is expected to reconnect and log in
											// again.
											if (Utility.TaostCheckConnection(m_Context)) {
												DebugLog.i(TAG,"重新判断网络---返回为 true");
												if (m_hMessageHandler != null) {
													DebugLog.i(TAG,"发送断线重连的消息");
													m_hMessageHandler.obtainMessage(1825)
																	.sendToTarget();
													isHasConnectOffline =true;
												}
											} else {
												// Without network the timer keeps firing every 15
												// seconds. Each run posts a toast to the UI
												// handler's thread 200 ms later, so the user sees it
												// repeat until the network returns.
												m_hMessageHandler.postDelayed(new Runnable() {
														@Override
														public void run() {
															 Utility.ToastInfo(m_Context, "暂无网络，离线重连失败");
														}}, 200);
											  }
											}
										}
									};
									// First run after 3.5 seconds, then every 15 seconds.
									connTimer.schedule(connTimerTask, 3500L, 15*1000 );
                                }
								// Leaves the receive thread. Whatever was held in m_ReadBuffer is
								// kept until closeSocket clears it.
								return;
							}
						}

						if (bBreak == false) {

							// The header is always parsed from the start of the buffer, which
							// holds at least a full header at this point.
							AVHeader1 = new Struct.AVHeader();
							AVHeader1.SetBuffer(m_ReadBuffer.m_buffer);
							//判断是否需要另一次内存
							if(AVHeader1.nMessageLength<Struct.AVHeader.nBufferLen ){
								m_ReadBuffer = null;
							}
							// When the declared length equals the bytes held, the packet is
							// complete. A copy goes to work, and m_ReadBuffer is cleared so the
							// next pass starts a fresh header-sized read. A header-only packet has
							// a declared length equal to the header size and is dispatched on its
							// first fill.
							if (AVHeader1.nMessageLength == m_ReadBuffer.GetRealLen()) {
								tempBuffer = new CBuffer(m_ReadBuffer);
								m_ReadBuffer = null;
								work(tempBuffer);
								continue;
							} else if (AVHeader1.nMessageLength < 10 * 1024 * 1024) {
								tempBuffer = new CBuffer(AVHeader1.nMessageLength);
								System.arraycopy(m_ReadBuffer.GetRealBuffer(), 0, tempBuffer.m_buffer, 0, m_ReadBuffer.GetRealLen());
								tempBuffer.SetPos(0, m_ReadBuffer.GetRealLen());
								m_ReadBuffer = tempBuffer;
								continue;
							} else {
								// A declared length of 10 MiB or more ends the thread without
								// scheduling the reconnect timer, so recovery then depends on
								// other code calling connectServer.
								DebugLog.i(TAG, "else");
								return;
							}
						}

						return;
					} catch (Exception ex) {
						// An unexpected exception is only logged. The outer loop retries while
						// isRuning is still true, with m_ReadBuffer in whatever state it was left.
						ex.printStackTrace();
					}
				}
			}
		};

	}

	
	/*============= 网络开关 ===================*/
	
	/***
	 *  设置离线聊天时handler  因为线程一直运行始终指向同一个handler 所以要重新改变
	 * @param mHandler
	 */
	public void setChatRoomHandler(Handler mHandler){
		// Replaces the handler that doMobibleLineRes posts to. The receive thread reads this field
		// for each chat packet, so the change applies from the next message on. sendOfflineMessage
		// also sets it.
		chatLineHandler=mHandler;
	}
	
	/**
	 * @说明：连接到服务器
	 * @param sServer为服务器地址
	 * @param nPort为服务器端口
	 * @return true成功，false失败
	 */
	public boolean connectServer(String sServer, int nPort) {
		boolean bResult = true;

		try {
			DebugLog.i(TAG, "connectOffineServer：sServer, nPort==" + sServer + ";"+ nPort);
			// The Socket constructor blocks until connected. Any failure returns false and leaves
			// isRuning and the receive thread untouched.
			m_OfflineSocket = new Socket(sServer, nPort);
			m_os = m_OfflineSocket.getOutputStream();
			m_is = m_OfflineSocket.getInputStream();
			// 设置阻塞3秒,读取在3秒之后会抛出异常，如果不设置会一直等待
			m_OfflineSocket.setSoTimeout(3000);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// isRuning must be true before the thread starts, or run's loop exits at once.
		isRuning=true;
		// Each successful call starts a new thread. A second call without closeSocket overwrites
		// the socket and stream fields that an earlier thread still reads.
		m_ReceiveThread = new Thread(m_RunnableReceive, "BackgrondThread");
		m_ReceiveThread.start();

		return bResult;
	}

	/**
	 * @说明：关闭连接
	 */
	public void closeSocket() {
		// isRuning goes false before the streams close. The receive thread's read then fails with
		// the flag already cleared and returns, instead of treating the failure as a disconnect.
		try {
			//1、停止线程
			isRuning=false;
			// Cancelling both the timer and its task stops any pending reconnect request. Nulling
			// them lets a later disconnect create a fresh timer.
			if(connTimer!=null){
				connTimer.cancel();
				connTimer =null;
			}
			if(connTimerTask!=null){
				connTimerTask.cancel();
				connTimerTask = null;
			}
			//2、释放缓存
			m_ReadBuffer =null;
			// Each stream and the socket is nulled after closing, so AddWriteBuffer's checks drop
			// later sends.
			if (null != m_is) {
				m_is.close();
				m_is = null;
			}
			if (null != m_os) {
				m_os.close();
				m_os = null;
			}
			if (null != m_OfflineSocket) {
				m_OfflineSocket.close();
				m_OfflineSocket = null;
			}
		} catch (Exception ex) {
			// An exception while closing one stream skips closing the ones after it; the exception
			// is only logged.
			ex.printStackTrace();
		}
	}

	/**
	 * @说明: 主数据处理函数
	 * @param buffer
	 * @return
	 */
	public int work(CBuffer buffer) {
		DebugLog.i(TAG, "进入Offlinework函数");
		// Only the login reply sets a result. Every other command returns -1, whatever its handler
		// returned.
		int nResult = -1;
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.SetBuffer(buffer.m_buffer);
		DebugLog.i(TAG, "Offline返回的nCommandID:" + AVHeader1.nCommandID);
		// Dispatches on the header's command ID and ignores unknown IDs. Every handler runs on the
		// receive thread, so database work here delays reading the next packet.
		switch (AVHeader1.nCommandID) {
		/** 获取个人信息回复包 **/
		case 2:
			DebugLog.i(TAG, "登录大厅发回来的个人信息");
			break;

		/** 获取到手机线处理包回复 **/
		case 565:
			DebugLog.i(TAG, "接收处理手机聊天信息");
			doMobibleLineRes(buffer);
			break;

		case 568:
			DebugLog.i(TAG, "一键搭讪聊天信息");
			doChatAllRet(buffer);
			break;
		case 569:
			doReplyAllRet(buffer);
			break;
		/** 离线登录回复 **/
		case ProtocolDef.OS_HALL_LOGIN:
			nResult = getLoginRes(buffer);
			break;

		case 66102:
			DebugLog.i(TAG, "新包---获取进房间的信息（有电信和网通2个房间ip）");
			getRoomInfo(buffer);
			break;
			
		case 66103:
			doUserOnline(buffer);
			break;
			
		case 66105:
			DebugLog.i(TAG, "订阅的主播的上麦提示");
			showHostMicState(buffer);
			break;
		case 1114680:
			DebugLog.i(TAG, "订阅的主播的上线提示");
			showHostState(buffer);
			break;
		case 2163256:
			DebugLog.d(TAG, "用户所在省得主播上线");
			showChatHostState(buffer);
			break;
		case ProtocolDef.AV_MOMO_TALK:
			DebugLog.i(TAG, "收到世界聊天包");
			getWorldMsg(buffer);
			break;
		case 197184:
			DebugLog.d(TAG, "互动礼物推送");
			showGiftpush(buffer);
			break;
		case 131641:
			DebugLog.d(TAG, "房间内的主播上麦，推送");
			showHostchatpush(buffer);
			break;
		case 66112:
			DebugLog.d(TAG, "接收-----么么小秘书----推送信息");
			showTAVPush(buffer);
			break;
		case 66113:
			DebugLog.i(TAG, "获取用户是否支付状态");
			getTAVBabyUserState(buffer);
			break;
			
			
		case 66361:
			DebugLog.i(TAG, "获取应用外----离线推送");
			doPushRes(buffer);
			break;	
		case 197185:
			DebugLog.i(TAG, "推送消息-----各类");
			receivePushMsg(buffer);
			break;
		case 197186:	
			DebugLog.i(TAG, "推送消息----房间活动信息");
			eventPushMsg(buffer);
		break;
		case 197177:
			DebugLog.i(TAG, "处理获取随机推送到中间菜单的主播");
			doRandomHostPushRes(buffer);
			break;
			case 1610612737:
				DebugLog.i(TAG, "用户手机端完全断线后，PC端对用户发送消息，用户手机端再次上线时接收的指令");
				receivePcMsg(buffer);
				break;
			
		default:
			break;
		}

		return nResult;
	}

	
	
	/*==================== 离线登陆 心跳包=================*/
	/**
	 * @param IDX
	 *            说明：发送登陆信息。
	 */
	public void offlineLogin( long IDX) {
		
		DebugLog.i(TAG, "进入offlineLogin函数  "+IDX);
		// 结构定义

	    int num = 0;
		Calendar time = Calendar.getInstance();
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		Struct.OfflineLogin mOfflineLogin = new Struct.OfflineLogin();
		
		// The packet is the header plus the login struct with no variable payload. The same total
		// is written into the header's length field.
		int nSendBuffer = Struct.AVHeader.nBufferLen + Struct.OfflineLogin.nBufferLen ;
		byte[] sendBuffer = new byte[nSendBuffer];
		
		AVHeader1.nMessageLength = Struct.AVHeader.nBufferLen + Struct.OfflineLogin.nBufferLen;
		AVHeader1.nCommandID = ProtocolDef.OS_HALL_LOGIN;
		AVHeader1.nTime = (int) (time.getTimeInMillis() / 1000);
		// Only login and heartbeat packets take and advance m_nSerialNumber; the other senders
		// leave the header's serial at its default.
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		
		// Reads a stored value for this user inside a transaction. If the lookup throws or returns
		// 0, num keeps the struct's default.
		try {
			db.open();
			db.beginTransaction();
			num = db.getNild((int)IDX);
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		mOfflineLogin.nIdx = (int) IDX;
		if ( num != 0 ){
			mOfflineLogin.num = num;
		}
		
		// The first reserved byte is 1 only when startInstance is not an Activity and neither
		// startApp nor isChangeAccount is set. Otherwise it is 0, and startInstance is cleared so
		// later logins fall into the first branch unless something sets it again.
		if (!(AppStatus.startInstance instanceof Activity) && !AppStatus.startApp && !AppStatus.isChangeAccount) {
			DebugLog.i(TAG, "应用没启动时，登陆的离线");
			mOfflineLogin.szReserve[0]=1;
		}else{
			DebugLog.i(TAG, "应用启动后，登陆的离线");
			mOfflineLogin.szReserve[0] = 0;
			//用完之后  移除
			AppStatus.startInstance = null;
		}
		
		// Layout: header bytes first, then the login struct right after them.
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0,
				Struct.AVHeader.nBufferLen);
		System.arraycopy(mOfflineLogin.GetBuffer(), 0, sendBuffer,
				Struct.AVHeader.nBufferLen, Struct.OfflineLogin.nBufferLen);

		AddWriteBuffer(sendBuffer);
	}

	
	
	
	/**
	 * @param buffer
	 *            用户登陆的数据包
	 * @return 0
	 */
	private int getLoginRes(CBuffer buffer) {
		// The reply struct is read from just after the header.
		Struct.OfflineLoginRes mOfflineLoginRes = new Struct.OfflineLoginRes();
		mOfflineLoginRes.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);

		try {
			int nRet = mOfflineLoginRes.nRet;
			DebugLog.i(
					TAG,
					"离线登录返回 ret = "
							+ nRet
							+ "   szPagidx="
							+ new String(mOfflineLoginRes.szPagidx, "UTF-8")
									.trim());

			// Only nRet 1 counts as success. The success path marks the user online, stores the
			// response values in AppStatus, posts 1826 to the UI and cancels the reconnect timer.
			if (nRet == 1) {
				DebugLog.i(TAG, "登录离线服务器房间成功");
				// 改变登陆成功主播状态信息
				DebugLog.i(TAG, "更改用户在线状态");
				// nOnline: 0:下线, 1: 上线
				sendUserOnline(1);

				// A non-numeric szPagidx makes Integer.valueOf throw. The catch then skips
				// hostSum, the 1826 message and the timer cancel, although the online status was
				// already sent.
				AppStatus.baiduLBSKey = new String(mOfflineLoginRes.szBaiduKey,
						"UTF-8").trim();
				AppStatus.baiduLBSTableId = Integer.valueOf(new String(
						mOfflineLoginRes.szPagidx, "UTF-8").trim());
				
				int num = 0;
				byte[] temp = mOfflineLoginRes.szParameter;
				// The host count is the int held in the first 4 bytes of szParameter, decoded by
				// Struct.CopyIntFromByte.
				num = Struct.CopyIntFromByte(temp,0,4);
						
				AppStatus.hostSum = num;
				DebugLog.i(TAG, "主播总数 =》"+AppStatus.hostSum);
				
				
				
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage( 1826));
				
				// Clearing the flag lets a future reconnect timer post 1825 again after another
				// disconnect.
				isHasConnectOffline=false;
				if(connTimer!=null){
					DebugLog.i(TAG, "离线登录成功后，取消离线断线重连的定时器");
					connTimer.cancel();
					connTimer =null;
				}
				if(connTimerTask!=null){
					DebugLog.i(TAG, "离线登录成功后，取消离线断线重连的异步任务");
					connTimerTask.cancel();
					connTimerTask =null;
				}
				
   			} else {
				DebugLog.i(TAG, "登录离线服务器房间失败");
				// A failed login also clears the flag, so a timer that is still running will post
				// 1825 again on its next run.
				isHasConnectOffline=false;
   			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always 0, even when the login failed or parsing threw.
		return 0;
	}

	/**
	 * @说明：发送心跳包
	 */
	public void doHeartBeat() {
		DebugLog.i(TAG, "心跳包---在执行");
		// Header-only packet with no body. Nothing in this class schedules it, so keeping the
		// connection alive depends on callers sending it.
		int nSendBuffer = Struct.AVHeader.nBufferLen;
		Calendar time = Calendar.getInstance();
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nMessageLength = nSendBuffer;
		AVHeader1.nCommandID = 17895697;
		AVHeader1.nTime = (int) (time.getTimeInMillis() / 1000);
		AVHeader1.nSerialNumber = m_nSerialNumber++;
		byte[] sendBuffer = new byte[nSendBuffer];
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, Struct.AVHeader.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}

	

	
	
	
	
	
	
	
	/*=============== 主播相关 ====================*/
	
	
	
	
	/***
	 * 处理离线聊天
	 * @param buffer
	 * @return
	 */
	public int doMobibleLineRes( CBuffer buffer ){
		// Handles received person-to-person chat: validates the payload, parses the XML into a
		// ChatFont, stores a contact and possibly the message, and notifies either the chat screen
		// or the main UI.
		DebugLog.i(TAG, "主播手机在线收到消息时，进行插入最近联系数据库操作");
		Struct.AVTextTalkNew AVTextTalkNew1 = new Struct.AVTextTalkNew();
		// The text struct follows the header, and the XML payload follows the struct.
		AVTextTalkNew1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		
		DebugLog.i(TAG, "AVTextTalkNew.szFree[0] =>" + Struct.AVTextTalkNew.szFree[0] );
		
		// Tests the static Struct.AVTextTalkNew.szFree, not a field of AVTextTalkNew1. A first
		// byte of 1 posts 1268 to chatLineHandler and returns 1. chatLineHandler must already be
		// set by setChatRoomHandler or sendOfflineMessage.
		if ( Struct.AVTextTalkNew.szFree[0] == 1 ){
			DebugLog.i(TAG, "对方不在线");
			chatLineHandler.obtainMessage(1268).sendToTarget();
			return 1;
		}
		
		// Rejects lengths above 100000, lengths of zero or less, and lengths past the received
		// bytes. Example: with 300 payload bytes received, any length from 1 to 300 is accepted
		// and 301 returns -1.
		if ( AVTextTalkNew1.nMessageLength > 100000 || AVTextTalkNew1.nMessageLength <= 0
				|| !hasPayload(buffer, Struct.AVTextTalkNew.nBufferLen, AVTextTalkNew1.nMessageLength) ){
			return -1;
		}
		// The one extra element stays zero after the copied text.
		byte[] szContent = new byte[ AVTextTalkNew1.nMessageLength +1 ];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen +  Struct.AVTextTalkNew.nBufferLen , szContent, 0, AVTextTalkNew1.nMessageLength);
		
		ChatFont tFont = new ChatFont();
		
		try {
			MyXml xml = new MyXml();
			// If the XML does not parse, it returns 0 with no database or UI work.
			if (!xml.loadXML(szContent,"GB2312"))
			{
				return 0;
			}
			xml.SelectNodeToList("//Log");
			// Fields come from the first Log node. A missing or non-numeric number field throws,
			// the catch logs it, and tFont keeps only the fields set before that point.
			if ( xml.QueryNode(false) != null )
			{
				tFont.sFacePath = xml.GetValueByName("Fa");
				tFont.fromID = Integer.valueOf( xml.GetValueByName("CF"));
				byte[] sValue = MyBase64.MyBase64_Decode( xml.GetValueByName("Fr"));
				tFont.fromName = new String( sValue ,"GB2312" );
				DebugLog.i(TAG, "发送者的昵称:"+tFont.fromName);
				tFont.toUserID  = Integer.valueOf(xml.GetValueByName("CT"));
				sValue = MyBase64.MyBase64_Decode( xml.GetValueByName("To"));
				tFont.toUsername = new String(sValue,"GB2312");
				DebugLog.i(TAG, "接受者的昵称:" + tFont.toUsername);
				tFont.sChatContent = xml.GetValueByName("Tx");  
				DebugLog.i(TAG, "消息内容："+tFont.sChatContent );

				tFont.fontType = Integer.valueOf(xml.GetValueByName("Fp"));
				tFont.sfontType = Integer.valueOf(xml.GetValueByName("St"));
				tFont.roomidx = Integer.valueOf(xml.GetValueByName("Ridx"));
				tFont.roomip = xml.GetValueByName("Rip");
				tFont.roomport = Integer.valueOf(xml.GetValueByName("Rport"));
				tFont.sTime = xml.GetValueByName("Ft");
				tFont.slevel = Integer.valueOf(xml.GetValueByName("Fl")) ;
				tFont.fromIDX = Integer.valueOf(xml.GetValueByName("CFx"));
				tFont.toUserIDX = Integer.valueOf( xml.GetValueByName("CTx"));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A message whose toUserIDX differs from MYIDX only refreshes the chat screen and is not
		// stored.
		if ( tFont.toUserIDX != (int)AppStatus.MYIDX ){
			DebugLog.i(TAG, "自己聊天界面刷新");
			chatLineHandler.obtainMessage(1125 , 0 , 0 , tFont ).sendToTarget();
			return 0;
		}
		
		//主播后台插入数据库----最近联系人
		try {
			// Adds the sender to recent contacts only when no row exists yet for that sender and
			// the current user. An existing contact is left unchanged here.
			synchronized (AppStatus.SQL_LOCK) {  //添加数据库锁
				db.open();
				db.beginTransaction();
				boolean isHasContactRec = db.selectIsHasContactRec(tFont.fromIDX, AppStatus.MYIDX);
				DebugLog.i(TAG, "是否添加最近联系记录  isHasContactRec=>" + isHasContactRec);
				if ( !isHasContactRec ){
					db.insertContact( tFont.fromIDX , tFont.fromID, tFont.fromName,
								tFont.sFacePath, "", 1,  0,0,1 , Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()),tFont.sfontType,Long.valueOf(tFont.sTime) );
					DebugLog.i(TAG, "插入对方的最近联系本地数据库");
				}
				db.endTransaction();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}
		
		// isOnHook —— 聊天窗口是（onHook -true） 主菜单(offHook -false ) 聊天浮动框口
		DebugLog.d("chatdebug", "------------>"+AppStatus.isOnHook);
		// On the chat screen the message goes to chatLineHandler only. Otherwise it is written
		// through saveChat and posted to the main UI handler.
		if(AppStatus.isOnHook){
			DebugLog.i(TAG, "对方在聊天界面-----聊天界面刷新");
			chatLineHandler.obtainMessage(1125 , 0 , 0 , tFont ).sendToTarget();
		}else{
			DebugLog.i(TAG, "对方的本地插入聊天记录");
			//-----主菜单 插入聊天记录
			saveChat(tFont);
			m_hMessageHandler.obtainMessage(1125 , 0 , 0 , tFont).sendToTarget();
			
		}

		return 0;
	}
	
	/**
	 * @说明: 发送离线聊天消息
	 * @param mHandler
	 * @param tFont
	 * @param sContent
	 * @return
	 */
	public boolean sendOfflineMessage( Handler mHandler , ChatFont tFont  , String sContent  ){
		// This handler also receives later incoming chat packets, replacing any handler set
		// through setChatRoomHandler.
		chatLineHandler = mHandler;
		
		DebugLog.i(TAG, "发送手机聊天消息给" + tFont.toUserIDX );
		
		// Tags and the 15 values below pair by index, and GetSendTextXML is given the count 15.
		// Both arrays must keep the same order and length.
		String[] sInfo = { "Fr" ,	"Fa" ,	"Fp"	,"Tx" ,	"To" ,	"CF"	,"CT" ,	"Ridx" , "Rip"  , "Rport" , "Ft" , "Fl"  , "CFx" , "CTx" , "St"};
		String[] sValue = new String[ 15 ];
		
		// Keeps a reference to the caller's ChatFont, not a copy.
		m_tLastFont = tFont;
		
		String sFromUsername = null;
		String sToUsername = null;
		try{
			// Names are encoded to GB2312 bytes and then to Base64, the same format
			// doMobibleLineRes decodes from Fr and To. If an encoding step throws, the name that
			// had not yet been set stays null.
			byte[] fromUser  = tFont.fromName.getBytes(CHARSET_GB2312);
			sFromUsername =new String( MyBase64.MyBase64_Encode(fromUser ));
			
			byte[] toUser = tFont.toUsername.getBytes(CHARSET_GB2312);
			sToUsername =new String( MyBase64.MyBase64_Encode(toUser ));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		sValue[0] = sFromUsername; 
		sValue[1] = tFont.sFacePath;
		sValue[2] = String.valueOf(tFont.fontType);
		sValue[3] = sContent;
		sValue[4] = sToUsername;
		sValue[5] = String.valueOf(tFont.fromID);
		sValue[6] = String.valueOf(tFont.toUserID);
		sValue[7] = String.valueOf(tFont.roomidx);
		sValue[8] = tFont.roomip;
		sValue[9] = String.valueOf(tFont.roomport);
		sValue[10] = tFont.sTime;
		sValue[11] = String.valueOf(tFont.slevel);
		sValue[12] = String.valueOf(tFont.fromIDX);
		sValue[13] = String.valueOf(tFont.toUserIDX);
		sValue[14] = String.valueOf(tFont.sfontType);
		DebugLog.i(TAG, "sfontType =>" + String.valueOf(tFont.sfontType));
		MyXml xml = new MyXml();
		// Both loadXML calls only check that the documents parse. If either fails, nothing is sent
		// and false is returned.
		if (!xml.loadXML( "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>".getBytes())){
			return false;
		}
		
		String sSendData = MyXml.GetSendTextXML(sInfo, sValue ,15);
		DebugLog.i(TAG, "sSendData:" + sSendData);
		
		if (!xml.loadXML(sSendData.getBytes())){
			return false;
		}
		
		byte[] sendData = null;
		try {
			// The payload bytes are GB2312. The same charset is used again when copying below, so
			// nContentLen matches the copied length.
			sendData = sSendData.getBytes(CHARSET_GB2312);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int nContentLen = sendData.length;
		
		// Total = header + text struct + payload. For a 120-byte payload the buffer is header +
		// struct + 120, and that size goes into the header's length field.
		int m_nSendBuffLen = Struct.AVHeader.nBufferLen + Struct.AVTextTalkNew.nBufferLen  +  nContentLen;
		byte[] sendBuffer = new byte[m_nSendBuffLen];
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		// Uses the same command ID that work routes to doMobibleLineRes on receipt.
		AVHeader1.nCommandID = 565;
		AVHeader1.nTime = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
		AVHeader1.nMessageLength = m_nSendBuffLen;
		
		Struct.AVTextTalkNew AVTextTalkNew1 = new Struct.AVTextTalkNew();
		AVTextTalkNew1.nMessageLength = nContentLen;
		// The recipient is identified by toUserIDX here, while sendChatAllMessage puts toUserID
		// into the same field.
		AVTextTalkNew1.szToUserID = tFont.toUserIDX ;
		
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, Struct.AVHeader.nBufferLen);
		System.arraycopy( AVTextTalkNew1.GetBuffer() , 0 , sendBuffer , Struct.AVHeader.nBufferLen , Struct.AVTextTalkNew.nBufferLen);
		try {
			System.arraycopy(sSendData.getBytes(CHARSET_GB2312), 0, sendBuffer, Struct.AVHeader.nBufferLen + Struct.AVTextTalkNew.nBufferLen , nContentLen);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		AddWriteBuffer(sendBuffer);
		// true only means the packet was built and passed to AddWriteBuffer, which swallows write
		// errors.
		return true;
	}
	
	/**
	 * @param buffer
	 * @return
	 */
	public int doReplyAllRet( CBuffer buffer ){
		DebugLog.i(TAG, "处理一键回复的返回信息");
		int nResult = -1;
		Struct.AVTextTalkNew AVTextTalkNew1 = new Struct.AVTextTalkNew();
		AVTextTalkNew1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		// Same bounds as doMobibleLineRes: 1 to 100000, and within the received bytes.
		if ( AVTextTalkNew1.nMessageLength > 100000 || AVTextTalkNew1.nMessageLength <= 0
				|| !hasPayload(buffer, Struct.AVTextTalkNew.nBufferLen, AVTextTalkNew1.nMessageLength) ){
			return -1;
		}
		byte[] szContent = new byte[ AVTextTalkNew1.nMessageLength +1 ];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen +  Struct.AVTextTalkNew.nBufferLen , szContent, 0, AVTextTalkNew1.nMessageLength);
		
		ChatFont tFont = new ChatFont();
		
		try {
			MyXml xml = new MyXml();
			if (!xml.loadXML(szContent,"GB2312"))
			{
				return 0;
			}
			xml.SelectNodeToList("//Log");
			if ( xml.QueryNode(false) != null )
			{
				tFont.sFacePath = xml.GetValueByName("Fa");
				tFont.fromID = Integer.valueOf( xml.GetValueByName("CF"));
				byte[] sValue = MyBase64.MyBase64_Decode( xml.GetValueByName("Fr"));
				tFont.fromName = new String( sValue ,"GB2312" );
				DebugLog.i(TAG, "发送者的昵称:"+tFont.fromName);
				tFont.toUserID  = Integer.valueOf(xml.GetValueByName("CT"));
				sValue = MyBase64.MyBase64_Decode( xml.GetValueByName("To"));
				tFont.toUsername = new String(sValue,"GB2312");
				DebugLog.i(TAG, "接受者的昵称:" + tFont.toUsername);
	    		// Unlike the 565 handler, Tx is Base64 here and its bytes are decoded as GBK.
	    		sValue = MyBase64.MyBase64_Decode( xml.GetValueByName("Tx"));
				tFont.sChatContent = new String( sValue , "gbk");  
				DebugLog.i(TAG, "消息内容："+tFont.sChatContent );
				tFont.fontType = Integer.valueOf(xml.GetValueByName("Fp"));
				tFont.roomidx = Integer.valueOf(xml.GetValueByName("Ridx"));
				tFont.serverid = Integer.valueOf(xml.GetValueByName("Sid"));
				tFont.sTime = xml.GetValueByName("Ft");
				tFont.fromIDX = Integer.valueOf(xml.GetValueByName("CFx"));
				tFont.toUserIDX = Integer.valueOf( xml.GetValueByName("CTx"));
				tFont.toFacePath = xml.GetValueByName("Rh");//对方的头像
				tFont.sfontType = Integer.valueOf(xml.GetValueByName("Ffp"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AVTextTalkNew1.SetBuffer(Struct.AVTextTalkNew.szFree);
		DebugLog.i(TAG, "保存保留字段的首个int值    AVTextTalkNew.num =>" + Struct.AVTextTalkNew.num );
		try {
			// Every reply is stored, whoever it is addressed to, with the fixed value 83 and read
			// flag 0.
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				db.insertChat(tFont.toUserID, tFont.sFacePath
						, tFont.toUsername,
						tFont.fromID
						, tFont.fromName, tFont.fromIDX + "",
						tFont.roomidx, 83, tFont.fontType,
						tFont.sChatContent, 0, Long.valueOf(tFont.sTime));
				DebugLog.i(TAG, "插入消息记录");
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.close();
		}
		
		// 接收者头像和消息更改-----菜单头像变换------恢复为聊天页面 由主动聊天
		if ( tFont.toUserIDX == (int)AppStatus.MYIDX) {
			//添加到最近联系人数据库
			int isUnreadend =0;
			//-----插入最近联系人数据库----
			try {
				// Only for the addressee: a new sender gets a contact row holding the message
				// text. An existing contact only has its time updated, and the UI then receives
				// arg1 = 1.
				synchronized (AppStatus.SQL_LOCK) {
					db.open();
					db.beginTransaction();
					boolean isHasContactRec = db.selectIsHasContactRec(tFont.fromIDX, AppStatus.MYIDX);
					DebugLog.i(TAG, "是否添加最近联系记录  isHasContactRec=>" + isHasContactRec);
					if (!isHasContactRec) {
						db.insertContact(tFont.fromIDX,tFont.fromID, tFont.fromName
								, tFont.sFacePath, tFont.sChatContent, 1, 0, 0, 1,
								Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()),tFont.sfontType, Long.valueOf(tFont.sTime));
					}else{
						isUnreadend =1;
						db.updateContactTime(tFont.fromIDX, AppStatus.MYIDX);
					}
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.close();
			}
			DebugLog.i(TAG, "接收者 ----搭讪者消息菜单显示 红点");
			m_hMessageHandler.obtainMessage(1125 ,isUnreadend, 0 , tFont ).sendToTarget();
		}
		nResult = 0;
		return nResult;
	}
	
	/**
	 * @说明: 收，发放        处理一键搭讪消息
	 * @param buffer
	 * @return
	 */
	public int doChatAllRet( CBuffer buffer ){
		DebugLog.i(TAG, "处理一键搭讪的返回信息");
		int nResult = -1;
		Struct.AVTextTalkNew AVTextTalkNew1 = new Struct.AVTextTalkNew();
		AVTextTalkNew1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		// Same bounds as the other text handlers.
		if ( AVTextTalkNew1.nMessageLength > 100000 || AVTextTalkNew1.nMessageLength <= 0
				|| !hasPayload(buffer, Struct.AVTextTalkNew.nBufferLen, AVTextTalkNew1.nMessageLength) ){
			return -1;
		}
		byte[] szContent = new byte[ AVTextTalkNew1.nMessageLength +1 ];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen +  Struct.AVTextTalkNew.nBufferLen , szContent, 0, AVTextTalkNew1.nMessageLength);
		
		ChatFont tFont = new ChatFont();
		
		try {
			MyXml xml = new MyXml();
			if (!xml.loadXML(szContent,"GB2312"))
			{
				return 0;
			}
			xml.SelectNodeToList("//Log");
			if ( xml.QueryNode(false) != null )
			{
				tFont.sFacePath = xml.GetValueByName("Fa");
				tFont.fromID = Integer.valueOf( xml.GetValueByName("CF"));
				byte[] sValue = MyBase64.MyBase64_Decode( xml.GetValueByName("Fr"));
				tFont.fromName = new String( sValue ,"GB2312" );
				DebugLog.i(TAG, "发送者的昵称:"+tFont.fromName);
				tFont.toUserID  = Integer.valueOf(xml.GetValueByName("CT"));
				sValue = MyBase64.MyBase64_Decode( xml.GetValueByName("To"));
				tFont.toUsername = new String(sValue,"GB2312");
				DebugLog.i(TAG, "接受者的昵称:" + tFont.toUsername);
	    		sValue = MyBase64.MyBase64_Decode( xml.GetValueByName("Tx"));
				tFont.sChatContent = new String( sValue , "gbk");  
				DebugLog.i(TAG, "消息内容："+tFont.sChatContent );
				// Ffp is not read here, so sfontType keeps the value from new ChatFont().
				tFont.fontType = Integer.valueOf(xml.GetValueByName("Fp"));
				tFont.roomidx = Integer.valueOf(xml.GetValueByName("Ridx"));
				tFont.serverid = Integer.valueOf(xml.GetValueByName("Sid"));
				tFont.sTime = xml.GetValueByName("Ft");
				tFont.fromIDX = Integer.valueOf(xml.GetValueByName("CFx"));
				tFont.toUserIDX = Integer.valueOf( xml.GetValueByName("CTx"));
				tFont.toFacePath = xml.GetValueByName("Rh");//对方的头像
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AVTextTalkNew1.SetBuffer(Struct.AVTextTalkNew.szFree);
		DebugLog.i(TAG, "保存保留字段的首个int值    AVTextTalkNew.num =>" + Struct.AVTextTalkNew.num );
		// The read flag passed to insertChat is 1 when the message is addressed to someone else
		// and 0 when it is addressed to the current user.
		int isUnreadend =0;
		if(tFont.toUserIDX!=(int)AppStatus.MYIDX){
			isUnreadend=1;
		}
		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				db.insertChat(tFont.toUserID, tFont.sFacePath 
						, tFont.toUsername,
						tFont.fromID 
						, tFont.fromName, tFont.fromIDX + "",
						tFont.roomidx, 83, tFont.fontType,
						tFont.sChatContent, isUnreadend, Long.valueOf(tFont.sTime));
				DebugLog.i(TAG, "插入消息记录");
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.close();
		}
		// For the addressee the contact is keyed by the sender; otherwise by the addressee. The
		// static num left from the packet's reserved bytes is passed as randchatid.
		insertContactOption(tFont, Struct.AVTextTalkNew.num, tFont.toUserIDX == (int)AppStatus.MYIDX ? "接收者" : "发送者");
		
		// 接收者头像和消息更改-----菜单头像变换------恢复为聊天页面 由主动聊天
		if ( tFont.toUserIDX == (int)AppStatus.MYIDX) {
			DebugLog.i(TAG, "一键搭讪 -------接收者消息菜单显示 红点");
			// Only the addressee's UI is notified; the sender's side gets no message.
			m_hMessageHandler.obtainMessage(1125 ,0, 0 , tFont ).sendToTarget();
		}
		nResult = 0;
		return nResult;
	}
	
	/**
	 * 
	 * @param tFont
	 */
	private void insertContactOption(ChatFont tFont,int randchatid,String typeString){
		// Picks its branch by the exact string 接收者; any other value takes the sender branch.
		try {
			synchronized (AppStatus.SQL_LOCK) {  //添加数据库锁
				db.open();
				db.beginTransaction();
				if(typeString.equals("接收者")){
					boolean isHasContactRec = db.selectIsHasContactRec(tFont.fromIDX, AppStatus.MYIDX);
					DebugLog.i(TAG, "是否添加最近联系记录  isHasContactRec=>" + isHasContactRec);
					if(!isHasContactRec){
						db.insertContact(tFont.fromIDX,tFont.fromID, tFont.fromName, tFont.sFacePath , tFont.sChatContent, 1, 0, randchatid,  1, Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()),tFont.fontType , Long.valueOf(tFont.sTime));
					}else{
						// An existing contact for an incoming message has its randchatid and
						// platform type updated. In the sender branch an existing contact is left
						// as it is.
						db.updateContact(tFont.fromIDX, tFont.toUserIDX, randchatid, tFont.fontType);
					}
				}else{
					boolean isHasContactRec = db.selectIsHasContactRec(tFont.toUserIDX, AppStatus.MYIDX);
					DebugLog.i(TAG, "是否添加最近联系记录  isHasContactRec=>" + isHasContactRec);
					if(!isHasContactRec){
						// A new contact for an outgoing message uses the addressee's id, name and
						// face path, with randchatid 0.
						db.insertContact(tFont.toUserIDX,tFont.toUserID, tFont.toUsername, tFont.toFacePath ,tFont.sChatContent, 1, 0,0,  1, Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()),tFont.fontType , Long.valueOf(tFont.sTime));
					}
				}
				DebugLog.i(TAG, "插入最近联系本地数据库");
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * 发送一键搭讪的消息---收，发
	 * @param tFont
	 * @param sContent
	 * @param type
	 * @return
	 */
	public boolean sendChatAllMessage( ChatFont tFont  , String sContent ,int type){
		DebugLog.i(TAG, "发送手机聊天消息给" + tFont.toUserIDX );
		
		// 16 tags paired by index with sValue. Compared with sendOfflineMessage this adds Sid, Rh,
		// Tl and Ffp and drops Rip, Rport and St, which matches the tags doChatAllRet and
		// doReplyAllRet read.
		String[] sInfo = { "Fr" ,	"Fa" ,	"Fp"	,"Tx" ,	"To" ,	"CF"	,"CT" ,	"Sid" ,"Ridx","Ft"	, "CFx" , "CTx" , "Rh" , "Fl" , "Tl" , "Ffp"};
		String[] sValue = new String[ 16 ];
		
		m_tLastFont = tFont;
		
		String sFromUsername = null;
		String sToUsername = null;
		try{
			byte[] fromUser  = tFont.fromName.getBytes(CHARSET_GB2312);
			sFromUsername =new String( MyBase64.MyBase64_Encode(fromUser ));
			
			byte[] toUser = tFont.toUsername.getBytes(CHARSET_GB2312);
			sToUsername =new String( MyBase64.MyBase64_Encode(toUser ));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		sValue[0] = sFromUsername; 
		sValue[1] = tFont.sFacePath;
		sValue[2] = String.valueOf(tFont.fontType);
		sValue[3] = sContent;
		sValue[4] = sToUsername;
		sValue[5] = String.valueOf(tFont.fromID);
		sValue[6] = String.valueOf(tFont.toUserID);
		sValue[7] = ""+tFont.serverid;
		sValue[8] = String.valueOf(tFont.roomidx);
		sValue[9] = tFont.sTime;
		sValue[10] = String.valueOf(tFont.fromIDX);
		sValue[11] = String.valueOf(tFont.toUserIDX);
		sValue[12] = tFont.toFacePath;
		sValue[13] = String.valueOf(tFont.slevel);
		sValue[14] = String.valueOf(tFont.tlevel);
		sValue[15] = String.valueOf(tFont.sfontType);
		
		MyXml xml = new MyXml();
		if (!xml.loadXML( "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>".getBytes())){
			return false;
		}
		
		String sSendData = MyXml.GetSendTextXML(sInfo, sValue ,16);
		DebugLog.i(TAG, "sSendData:" + sSendData);
		
		if (!xml.loadXML(sSendData.getBytes())){
			return false;
		}
		
		byte[] sendData = null;
		try {
			sendData = sSendData.getBytes(CHARSET_GB2312);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int nContentLen = sendData.length;
		
		int m_nSendBuffLen = Struct.AVHeader.nBufferLen + Struct.AVTextTalkNew.nBufferLen  +  nContentLen;
		byte[] sendBuffer = new byte[m_nSendBuffLen];
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		// type 1 sends 569, which work routes to doReplyAllRet on receipt; any other type sends
		// 568, routed to doChatAllRet.
		AVHeader1.nCommandID = 568;
		if(type==1){
			AVHeader1.nCommandID = 569;
		}
		AVHeader1.nTime = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
		AVHeader1.nMessageLength = m_nSendBuffLen;
		
		Struct.AVTextTalkNew AVTextTalkNew1 = new Struct.AVTextTalkNew();
		AVTextTalkNew1.nMessageLength = nContentLen;
		AVTextTalkNew1.szToUserID = tFont.toUserID ; // int 但是所占的内存是4个char长度 
		// Struct.AVTextTalkNew.num is static and shared by every user of that struct. For type 1
		// it is read from the answer preferences, defaulting to 1; otherwise it is set to 0.
		if(type==1){
			SharedPreferences	regSetting	= m_Context.getSharedPreferences("answer",Context.MODE_PRIVATE);
			Struct.AVTextTalkNew.num = regSetting.getInt("answer_num", 1);
		}else{
			Struct.AVTextTalkNew.num = 0; // 一键搭讪时 保留字段填 0
		}
		// Platform, server and room ids travel in the fixed struct as well as in the XML tags.
		AVTextTalkNew1.platid = tFont.fontType;
		AVTextTalkNew1.serverid = tFont.serverid ;
		AVTextTalkNew1.roomid = tFont.roomidx;
		try {
			new String( Struct.AVTextTalkNew.szFree  , "gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, Struct.AVHeader.nBufferLen);
		System.arraycopy( AVTextTalkNew1.GetBuffer() , 0 , sendBuffer , Struct.AVHeader.nBufferLen , Struct.AVTextTalkNew.nBufferLen);
		try {
			System.arraycopy(sSendData.getBytes(CHARSET_GB2312), 0, sendBuffer, Struct.AVHeader.nBufferLen + Struct.AVTextTalkNew.nBufferLen , nContentLen);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		AddWriteBuffer(sendBuffer);
		return true;
	}
	
	/**
	 * 处理上下线状态更改的回复
	 * @param buffer
	 * @return 1成功，0失败
	 */
	public int doUserOnline(CBuffer buffer){
		// Returns 1 when nRet is 1 and 0 for any other value; work discards the result.
		int nResult = -1;
		Struct.AVUserOnline AVUserOnline = new Struct.AVUserOnline();
		AVUserOnline.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		DebugLog.i(TAG, "AVUserOnline.nRet =>" + AVUserOnline.nRet );
		if ( AVUserOnline.nRet == 1 ){
			DebugLog.i(TAG, "用户状态更改成功");
			nResult = 1;
		}else{
			DebugLog.i(TAG, "用户状态更改失败");
			nResult = 0;
		}
		return nResult;
	}

	/**
	 * @说明：发送上下线状态
	 */
	public void sendUserOnline(int status){
		// Header plus AVUserOnline struct with no payload. getLoginRes sends status 1 after a
		// successful login.
		int m_nSendBuffLen = Struct.AVHeader.nBufferLen + Struct.AVUserOnline.nBufferLen;
		byte[] sendBuffer = new byte[m_nSendBuffLen];
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		// Same command ID that work routes to doUserOnline when the reply arrives.
		AVHeader1.nCommandID = 66103;
		Calendar time = Calendar.getInstance();
		AVHeader1.nTime = (int) (time.getTimeInMillis() / 1000);
		AVHeader1.nMessageLength = m_nSendBuffLen;
		
		Struct.AVUserOnline AVUserOnline1 = new Struct.AVUserOnline();
	
	//  nOnline: 0:下线, 1: 上线	
		AVUserOnline1.nOnline = status;
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0,
				Struct.AVHeader.nBufferLen);
		System.arraycopy(AVUserOnline1.GetBuffer(), 0, sendBuffer,
				Struct.AVHeader.nBufferLen, Struct.AVUserOnline.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}
	
	/**
	 * 
	 * @param buffer
	 * @return
	 * @说明：个人资料通知
	 */
	public void showTAVPush(CBuffer buffer) {
		// 结构体
		Struct.TAVPush TAVPush1 = new Struct.TAVPush();
		// The push struct follows the header, and its nMessageLength bytes of text follow the
		// struct.
		TAVPush1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		// Drops the packet when the declared length is negative or runs past the received bytes.
		if (!hasPayload(buffer, Struct.TAVPush.nBufferLen, TAVPush1.nMessageLength)) {
			return;
		}
		// 获得包数据
		byte[] content = new byte[TAVPush1.nMessageLength];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.TAVPush.nBufferLen, content, 0,
				TAVPush1.nMessageLength);
		try {
			// The GBK text is posted as 1264 only when decoding succeeds; otherwise nothing is
			// posted.
			String jsonString = new String(content, "gbk");
			m_hMessageHandler.obtainMessage(1264,0,0,jsonString).sendToTarget();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @说明：获取当前观看的用戶状态
	 * @param buffer
	 */
	public void showChatHostState(CBuffer buffer) {
		String jsonString = null;
		// 结构体
		Struct.AVPush AVPush1 = new Struct.AVPush();
		AVPush1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		// Uses the same bounds check as the other push handlers.
		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush1.nMessageLength)) {
			return;
		}

		byte[] content = new byte[AVPush1.nMessageLength];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.AVPush.nBufferLen, content, 0,AVPush1.nMessageLength);
		try {
			jsonString = new String(content, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posted even when decoding threw, in which case obj is null.
		m_hMessageHandler.obtainMessage(1527,0, 0, jsonString).sendToTarget();
	}

	
	/**
	 * 获取手机聊天房间上麦
	 * @param buffer
	 */
	
	public void showHostchatpush(CBuffer buffer){
		String jsonString = null;
		Struct.AVPush AVPush1 = new Struct.AVPush();
		AVPush1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush1.nMessageLength)) {
			return;
		}
		DebugLog.i(TAG, "AVPush.nMessageLength =>" + AVPush1.nMessageLength);
		// Logs the struct before the payload is copied; nPara must be non-null for toString.
		DebugLog.i(TAG, "AVPush.nPara =>" + AVPush1.nPara.toString());

		byte[] content = new byte[AVPush1.nMessageLength];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.AVPush.nBufferLen, content, 0, AVPush1.nMessageLength);
		try {
			jsonString = new String(content, "gbk");
			DebugLog.i(TAG, "主播房间上麦推送  jsonString =>" + jsonString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posts 1528 with the decoded text, or null if decoding threw.
		m_hMessageHandler.obtainMessage(1528,0,0,jsonString).sendToTarget();
		
	}
	
	/**
	 * 房间内互动礼物推送
	 * @param buffer
	 */
	public void showGiftpush(CBuffer buffer){
		String jsonString = null;
		Struct.AVPush AVPush1 = new Struct.AVPush();
		AVPush1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush1.nMessageLength)) {
			return;
		}
		DebugLog.i(TAG, "AVPush.nMessageLength =>" + AVPush1.nMessageLength);
		DebugLog.i(TAG, "AVPush.nPara =>" + AVPush1.nPara.toString());

		byte[] content = new byte[AVPush1.nMessageLength];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.AVPush.nBufferLen, content, 0, AVPush1.nMessageLength);
		try {
			jsonString = new String(content, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posts 1529 with the GBK text, or null after a decoding failure.
		m_hMessageHandler.obtainMessage(1529, 0, 0,jsonString).sendToTarget();
	}
	
	/**
	 * @说明：获取当前主播用户状态
	 * @param buffer
	 */
	public void showHostState(CBuffer buffer) {
		String jsonString = null;
		// 结构体
		Struct.AVPush AVPush1 = new Struct.AVPush();
		AVPush1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush1.nMessageLength)) {
			return;
		}

		byte[] content = new byte[AVPush1.nMessageLength];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.AVPush.nBufferLen, content, 0, AVPush1.nMessageLength);
		try {
			jsonString = new String(content, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posts 1258 with the decoded text, or null after a decoding failure.
		m_hMessageHandler.obtainMessage(1258, 0, 0,
				jsonString).sendToTarget();
	}

	/**
	 * @说明：获取主播麦状态
	 * @param buffer
	 */
	public void showHostMicState(CBuffer buffer) {
		String jsonString = null;
		Struct.AVPush AVPush = new Struct.AVPush();
		AVPush.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		// These logs run before the bounds check, so they also appear for packets that are then
		// dropped.
		DebugLog.i(TAG, "AVPush.nMessageLength =>" + AVPush.nMessageLength);
		DebugLog.i(TAG, "AVPush.nPara =>" + AVPush.nPara.toString());

		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush.nMessageLength)) {
			return;
		}
		byte[] szContent = new byte[ AVPush.nMessageLength ];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen + Struct.AVPush.nBufferLen, szContent, 0, AVPush.nMessageLength);
		try {
			jsonString = new String(szContent, "gbk");
			DebugLog.i(TAG, "jsonString =>" + jsonString);	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posts 1259 with the GBK text, or null after a decoding failure.
		m_hMessageHandler.obtainMessage(1259, 0, 0, jsonString).sendToTarget();
	}
	
	/***
	 * 请求进入一个有麦主播的房间信息
	 * @return
	 */
	public void getOnMicRoomInfo( int hostIdx , int type ){
		// type is kept in a field so getRoomInfo can pass it on with the reply. A second request
		// before the first reply overwrites it.
		this.type=type;
		// Header plus AVEnterRoomLogin struct carrying only the host index.
		int m_nSendBuffLen = Struct.AVHeader.nBufferLen
				+ Struct.AVEnterRoomLogin.nBufferLen;
		byte[] sendBuffer = new byte[m_nSendBuffLen];
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = 66102;
		Calendar time = Calendar.getInstance();
		AVHeader1.nTime = (int) (time.getTimeInMillis() / 1000);
		AVHeader1.nMessageLength = m_nSendBuffLen;
		
		Struct.AVEnterRoomLogin AVEnterRoomLogin1 = new Struct.AVEnterRoomLogin() ;
		AVEnterRoomLogin1.nBabyIdx = hostIdx ;
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0, Struct.AVHeader.nBufferLen);
		System.arraycopy(AVEnterRoomLogin1.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen, Struct.AVEnterRoomLogin.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}
	
	/**
	 * 获取进房间的信息（有电信和网通2个房间ip）
	 * @param buffer
	 */
	public void getRoomInfo( CBuffer buffer ){
		Struct.AVPush AVPush = new Struct.AVPush();
		AVPush.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		DebugLog.i(TAG + " AVPush.nMessageLength => " + AVPush.nMessageLength);
		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush.nMessageLength)) {
			return;
		}

		byte[] content = new byte[AVPush.nMessageLength + 1];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.AVPush.nBufferLen, content, 0, AVPush.nMessageLength);
		try {
			String jsonstr = new String(content, "gbk").trim();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonstr);
				// nRet is read as a string and compared with "1". Success posts 1260 with useridx
				// as arg1 and the stored type as arg2. Failure posts 1261 unless type is 2. A
				// missing key throws JSONException, which is only logged.
				if ( jsonObj.getString("nRet").equals("1")) {
						m_hMessageHandler.obtainMessage(1260, jsonObj.getInt("useridx"),type, jsonstr).sendToTarget();
						
				} else {
					DebugLog.i(TAG, "获取失败");
					if (type !=2) {
						m_hMessageHandler.obtainMessage(1261).sendToTarget();
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @Title: TAVBabyUserState
	 * @Description: 用户是否支付状态
	 * @param @param buffer
	 * @return int 返回的nRet，长度不符时为-1
	 */
	public int getTAVBabyUserState( CBuffer buffer ){
		DebugLog.d(TAG, "接受到用户扣费情况");
		int nResult = -1;
		// Only a packet of exactly header + struct length is accepted; any other size returns -1
		// with nothing posted.
		if(buffer.GetRealLen() != Struct.AVHeader.nBufferLen
				+ Struct.TAVBabyUserState.nBufferLen){
			return nResult;
		}
		
		Struct.TAVBabyUserState babyUserState = new Struct.TAVBabyUserState();
		babyUserState.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen );
		if(m_hMessageHandler != null){
			// nRet 0, 1 or 2 is posted as arg1, with nVote as arg2 and the boxed nRet as obj.
			// Other values post nothing but are still returned.
			if(babyUserState.nRet == 0){
				m_hMessageHandler.obtainMessage(
						1263, 0, babyUserState.nVote,babyUserState.nRet).sendToTarget();
			}else if(babyUserState.nRet == 1){
				m_hMessageHandler.obtainMessage(
						1263, 1, babyUserState.nVote,babyUserState.nRet).sendToTarget();
			}else if(babyUserState.nRet == 2){
				m_hMessageHandler.obtainMessage(
						1263, 2, babyUserState.nVote,babyUserState.nRet).sendToTarget();
			}
		}
		
		nResult = babyUserState.nRet;
		return nResult ;
	}
	
	
	/**
	 * 
	 * @param nBabyIdx
	 * @param nUserIdx
	 * @说明：查询用戶是否付费
	 */
	public void sendTAVBabyUserState(int nBabyIdx, int nUserIdx) {
		DebugLog.d(TAG, "发送到服务器查询当前主播有没有扣费" + "nBabyIdx-->" + nBabyIdx
				+ "nUserIdx-->" + nUserIdx);
		// Header plus TAVBabyUserState with the host and user indexes; the reply comes back under
		// the same command ID to getTAVBabyUserState.
		int nSendBufferLen = Struct.AVHeader.nBufferLen
				+ Struct.TAVBabyUserState.nBufferLen;
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		Calendar time = Calendar.getInstance();
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nCommandID = 66113;
		AVHeader1.nTime = (int) (time.getTimeInMillis() / 1000);
		Struct.TAVBabyUserState TAVBabyUserState = new Struct.TAVBabyUserState();
		TAVBabyUserState.nBabyIdx = nBabyIdx;
		TAVBabyUserState.nUserIdx = nUserIdx;
		byte[] sendBuffer = new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0,
				Struct.AVHeader.nBufferLen);
		System.arraycopy(TAVBabyUserState.GetBuffer(), 0, sendBuffer,
				Struct.AVHeader.nBufferLen, Struct.TAVBabyUserState.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}
	
	
	/**
	 * 
	 * @param nType
	 * @param nUserIdx
	 * @说明：评价
	 */
	public void sendTAVUserappraise(int nType, int nUserIdx) {

		DebugLog.i(TAG, "评价~~~~");
		// Header plus TAVUserappraise carrying the rating type and user index, with no payload and
		// no reply handler in work.
		int nSendBufferLen = Struct.AVHeader.nBufferLen
				+ Struct.TAVUserappraise.nBufferLen;
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		Calendar time = Calendar.getInstance();
		AVHeader1.nMessageLength = nSendBufferLen;
		AVHeader1.nCommandID = ProtocolDef.AV_SET_USER_APPRAISE;
		AVHeader1.nTime = (int) (time.getTimeInMillis() / 1000);
		Struct.TAVUserappraise TAVUserappraise1 = new Struct.TAVUserappraise();
		TAVUserappraise1.nType = nType;
		TAVUserappraise1.nUserIdx = nUserIdx;
		byte[] sendBuffer = new byte[nSendBufferLen];
		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0,
				Struct.AVHeader.nBufferLen);
		System.arraycopy(TAVUserappraise1.GetBuffer(), 0, sendBuffer,
				Struct.AVHeader.nBufferLen, Struct.TAVUserappraise.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}
	
	
	
	
	/**
	 * 获取应用外----离线推送
	 * @param buffer
	 */
	private void doPushRes(CBuffer buffer) {
		Struct.AVPush AVPush = new Struct.AVPush();
		AVPush.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		DebugLog.i(TAG +" AVPush.nMessageLength => " + AVPush.nMessageLength);

		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush.nMessageLength)) {
			return;
		}
		// The extra zero byte is dropped by trim before parsing.
		byte[] content = new byte[AVPush.nMessageLength +1];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen + Struct.AVPush.nBufferLen , content, 0,AVPush.nMessageLength);
		try {
			String jsonstr = new String(content, "gbk");
			// A null result from Utility.parseJson means no broadcast is sent.
			PushEntity spEntity = Utility.parseJson(jsonstr.trim());
			if(spEntity!=null){
				DebugLog.i(TAG, "开始 ---------- 发送通知栏广播 ");
				Intent i = new Intent();
				// Broadcasts the action com.msg.push.action with the entity under the key extra.
				// putExtra with an object requires PushEntity to be Serializable or Parcelable.
				i.setAction("com.msg.push.action");
				i.putExtra("extra", spEntity); 
			    m_Context.sendBroadcast(i);
			}
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送获取随机主播的请求
	 */
	public void getRandomHostInfo() {
		DebugLog.i(TAG, "发送获取随机主播的请求 ");
		// A header-only request; the reply is handled by doRandomHostPushRes.
		int m_nSendBuffLen = Struct.AVHeader.nBufferLen;
		byte[] sendBuffer = new byte[m_nSendBuffLen];
		Struct.AVHeader AVHeader1 = new Struct.AVHeader();
		AVHeader1.nCommandID = ProtocolDef.AV_GET_RAND_PUSH_DS_USER;
		Calendar time = Calendar.getInstance();
		AVHeader1.nTime = (int) (time.getTimeInMillis() / 1000);
		AVHeader1.nMessageLength = m_nSendBuffLen;

		System.arraycopy(AVHeader1.GetBuffer(), 0, sendBuffer, 0,
				Struct.AVHeader.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}
	
	
	/**
	 * 获取随机主播----离线推送
	 * @param buffer
	 */
	private void doRandomHostPushRes(CBuffer buffer) {
		DebugLog.i(TAG, "处理获取随机主播的请求 ");
		Struct.AVPush AVPush = new Struct.AVPush();
		AVPush.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush.nMessageLength)) {
			return;
		}
		// 获得包数据
		byte[] content = new byte[AVPush.nMessageLength + 1];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.AVPush.nBufferLen, content, 0, AVPush.nMessageLength);
		try {
			String jsonstr = new String(content, "gbk");
			DebugLog.i(TAG, " 随机主播jsonstr GBK编码=> " + jsonstr.trim());
			// obtainMessage(what, obj) leaves arg1 and arg2 at 0. The posted string is untrimmed
			// and still ends with the zero-byte character; only the log line trims it.
			m_hMessageHandler.obtainMessage(1266,jsonstr).sendToTarget();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 接收用户手机端完全断线后，PC端对用户发送消息，用户手机端再次上线时，处理该消息
	 * @param buffer
	 */
	private void receivePcMsg(CBuffer buffer) {
		DebugLog.i(TAG,"用户手机端再次上线时,处理PC端对用户发送消息 ");
		// Parses the AVTextTalkLogin struct after the header. Unlike the other chat handlers,
		// names and ids come from this struct, and only Tx comes from the XML.
		Struct.AVTextTalkLogin AVTextTalkLogin1 = new Struct.AVTextTalkLogin();
		AVTextTalkLogin1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		// 获得包数据
		if (!hasPayload(buffer, Struct.AVTextTalkLogin.nBufferLen, AVTextTalkLogin1.nMessageLength)) {
			return;
		}
		byte[] content = new byte[AVTextTalkLogin1.nMessageLength  +1];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen + Struct.AVTextTalkLogin.nBufferLen, content, 0, AVTextTalkLogin1.nMessageLength);
		String xmlStr =null;
		try{
			xmlStr = new String(content, "GB2312");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		ChatFont tFont = new ChatFont();
		int isUnreadend =0;
		try {
			MyXml xml = new MyXml();
			// If GB2312 decoding failed, xmlStr is null and trim throws into the outer catch, so
			// nothing is stored or posted.
			if (xml.loadXML(xmlStr.trim().getBytes(), "GB2312")) {
				xml.SelectNodeToList("//Log");
				if (xml.QueryNode(false) != null) {

					tFont.fromID = AVTextTalkLogin1.nUserIdx;
					tFont.toUserID = AVTextTalkLogin1.ntoUserIdx;
					byte[] sValue = MyBase64.MyBase64_Decode(new String(
							AVTextTalkLogin1.cUserName, "GB2312").trim());
					tFont.fromName = new String(sValue, "GB2312");
					DebugLog.i(TAG, "发送者的昵称:" + tFont.fromName);

					sValue = MyBase64.MyBase64_Decode(new String(
							AVTextTalkLogin1.ctoUserName, "GB2312").trim());
					tFont.toUsername = new String(sValue, "GB2312");
					DebugLog.i(TAG, "接受者的昵称:" + tFont.toUsername);

					sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("Tx"));
					tFont.sChatContent = new String(sValue, "gbk");
					DebugLog.i(TAG, "消息内容：" + tFont.sChatContent);

					tFont.fontType = AVTextTalkLogin1.nFromType;
					tFont.roomidx = AVTextTalkLogin1.nRoomId;
					tFont.serverid = AVTextTalkLogin1.nServerId;
					// The stored time is the local receive time, not a value from the packet.
					tFont.sTime = System.currentTimeMillis()+"";
					try {
						synchronized (AppStatus.SQL_LOCK) {
							db.open();
							db.beginTransaction();

							// The message is kept only when selectTid finds a record for this
							// sender and platform type. Without one the transaction ends and the
							// method returns before notifying the UI.
							String str = db.selectTid(tFont.fromID,tFont.fontType);
							if (TextUtils.isEmpty(str)) {
								DebugLog.e(TAG,"没有主动搭讪过主播的用户，不接受主播主动发的消息");
								db.endTransaction();
								db.close();
								return;
							}
							// The record is JSON: tidx becomes fromIDX and head_url the face URL
							// stored with the chat.
							JSONObject jsonStr = new JSONObject(str);
							tFont.fromIDX = jsonStr.getInt("tidx");
							tFont.hostfaceurl = jsonStr.getString("head_url");
							db.insertChat(tFont.toUserID, tFont.hostfaceurl,
									tFont.toUsername, tFont.fromID, tFont.fromName,
									tFont.fromIDX + "", tFont.roomidx,
									1, tFont.sfontType,
									tFont.sChatContent, 0,
									System.currentTimeMillis());
							// arg1 of the UI message is 1 only after the insert ran. If a later
							// step throws, the UI is still notified with whatever value was
							// reached.
							isUnreadend=1;
							db.updateContactTime(tFont.fromIDX, AppStatus.MYIDX);

							db.endTransaction();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.close();
					}
					m_hMessageHandler
							.obtainMessage(1125,
									isUnreadend, 0, tFont).sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 接收推送信息
	 * @param buffer
	 */
	public void receivePushMsg(CBuffer buffer) {
		String jsonString = null;	
		// 结构体
		Struct.AVPush AVPush1 = new Struct.AVPush();
		AVPush1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		// Uses the same bounds check as the other push handlers.
		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush1.nMessageLength)) {
			return;
		}
		// 获得包数据
		byte[] content = new byte[AVPush1.nMessageLength];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.AVPush.nBufferLen, content, 0,AVPush1.nMessageLength);
		
		try {
			jsonString = new String(content, "gbk").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posts 1270 with the trimmed GBK text, or null after a decoding failure.
		m_hMessageHandler.obtainMessage( 1270, 0, 0, jsonString).sendToTarget();
	}
	
	
	/**
	 * 记录最新的推送信息 而不是马上返回
	 * @param buffer
	 */
	public void eventPushMsg(CBuffer buffer) {
		// Stores the push text instead of posting it; getEventMsg returns it. Each new packet
		// replaces the previous one, so only the latest is kept.
		String jsonString = null;	
		// 结构体
		Struct.AVPush AVPush1 = new Struct.AVPush();
		AVPush1.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		if (!hasPayload(buffer, Struct.AVPush.nBufferLen, AVPush1.nMessageLength)) {
			return;
		}
		// 获得包数据
		byte[] content = new byte[AVPush1.nMessageLength];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen
				+ Struct.AVPush.nBufferLen, content, 0,AVPush1.nMessageLength);
		try {
			jsonString = new String(content, "gbk").trim();
			eventMsg=jsonString;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// A decoding failure resets the stored event to an empty string.
			eventMsg="";
		}
	}

	
	/**
	 * 获得最新推送的信息
	 * @return
	 */
	public String getEventMsg(){
		// Empty until the first event packet is stored, and again after a decoding failure.
		return eventMsg;
	}
	
	
	/**
	 * 发送聊天包
	 * @param msg
	 */
	public void sendWorldMessage(String msg){
		byte[] sendData = null;
		try {
			sendData = msg.getBytes(CHARSET_GB2312);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The struct carries only the payload length; no recipient is set for this packet.
		int nContentLen = sendData.length;
		
		// Total = header + text struct + GB2312 payload, the same layout as the chat senders.
		int m_nSendBuffLen = Struct.AVHeader.nBufferLen + Struct.AVTextTalkNew.nBufferLen  +  nContentLen;
		byte[] sendBuffer = new byte[m_nSendBuffLen];
		Struct.AVHeader AVHeader = new Struct.AVHeader();
		AVHeader.nCommandID = ProtocolDef.AV_MOMO_TALK;
		Calendar time = Calendar.getInstance();
		AVHeader.nTime = (int) (time.getTimeInMillis() / 1000);
		AVHeader.nMessageLength = m_nSendBuffLen;
		Struct.AVTextTalkNew AVTextTalkNew = new Struct.AVTextTalkNew();
		AVTextTalkNew.nMessageLength = nContentLen;
		
		System.arraycopy(AVHeader.GetBuffer(), 0, sendBuffer, 0,
				Struct.AVHeader.nBufferLen);
		System.arraycopy(AVTextTalkNew.GetBuffer(), 0, sendBuffer,
				Struct.AVHeader.nBufferLen, Struct.AVTextTalkNew.nBufferLen);
		try {
			System.arraycopy(msg.getBytes(CHARSET_GB2312), 0, sendBuffer,
					Struct.AVHeader.nBufferLen + Struct.AVTextTalkNew.nBufferLen,
					nContentLen);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AddWriteBuffer(sendBuffer);
	}
	
	
	/**
	 * 处理世界聊天包返回
	 * @param buffer
	 */
	public void getWorldMsg(CBuffer buffer){
		String jsonString = null;
		Struct.AVTextTalkNew AVTextTalkNew = new Struct.AVTextTalkNew();
		AVTextTalkNew.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen);
		// 获得包数据
		if (!hasPayload(buffer, Struct.AVTextTalkNew.nBufferLen, AVTextTalkNew.nMessageLength)) {
			return;
		}
		byte[] content = new byte[AVTextTalkNew.nMessageLength];
		System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen + Struct.AVTextTalkNew.nBufferLen, content, 0,
				AVTextTalkNew.nMessageLength);
		try {
			jsonString = new String(content, "gbk").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posts 1530 with the trimmed GBK text, or null after a decoding failure.
		m_hMessageHandler.obtainMessage(1530,0,0,
				jsonString).sendToTarget();

	}
	
	/**
	 * 判断包体长度是否在已接收的数据范围内
	 * @param buffer 接收到的数据包
	 * @param nStructLen 包头之后结构体的长度
	 * @param nLength 结构体中声明的包体长度
	 * @return
	 */
	private boolean hasPayload(CBuffer buffer, int nStructLen, int nLength) {
		// The payload fits when 0 <= nLength <= received - header - struct. Example: with 300
		// bytes received after the header and struct, 300 passes and 301 fails. A zero length
		// passes and yields an empty payload.
		return nLength >= 0
				&& nLength <= buffer.GetRealLen() - Struct.AVHeader.nBufferLen - nStructLen;
	}
	
	
	/***************************** 消息数据包发送模块 ***************************************************/
	/**
	 * @param buffer
	 *            说明：发送BUFFER入口
	 */
	private void AddWriteBuffer(byte[] buffer) {
		try {
			// Writes synchronously on the calling thread. If the socket is absent or closed the
			// packet is dropped, and write errors are only logged, so callers cannot tell whether
			// anything was sent.
			if ( m_OfflineSocket != null && !m_OfflineSocket.isClosed() && m_os != null ) {
				m_os.write(buffer, 0, buffer.length);
				DebugLog.i(TAG, "buffer.length :" + buffer.length);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	
	
	/*=============   聊天数据库插入 ============*/
	
	// 存储聊天数据
	private void saveChat(ChatFont tFont) {

		// Runs under AppStatus.SQL_LOCK like the other database writers, so a null tFont still
		// opens and commits an empty transaction.
		try {
			synchronized (AppStatus.SQL_LOCK) {   //添加数据库锁
				db.open();
				db.beginTransaction();

				if ( tFont != null) {

					DebugLog.i(TAG, "不在聊天界面---插入消息记录到本地数据库表");
					// Stores the sender's face path, fixed type 1 and the current time, not the
					// message's own Ft value.
					db.insertChat(tFont.toUserID,
							tFont.sFacePath
							, tFont.toUsername, tFont.fromID, tFont.fromName,
							tFont.fromIDX + "", tFont.roomidx,
							1,
							tFont.fontType, tFont.sChatContent,
							//0 -- 未读
							0, System.currentTimeMillis() );
				}
				db.endTransaction();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	
	
}
