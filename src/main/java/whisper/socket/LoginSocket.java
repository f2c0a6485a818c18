/*
 * Opens a TCP connection to a login server, writes one binary login request (account and password,
 * or a third-party identity) and then runs a background thread that reads length-framed replies
 * and dispatches them. Every packet starts with a Struct.AVHeader whose nMessageLength counts the
 * whole packet, header included. Complete packets pass through work to doLoginRes, which records
 * login state or posts result codes to the Handler, and to doServerList, which parses the JSON
 * user profile into AppStatus. Callers must set the Handler and call SetLoginInfo or
 * SetThirdPlatLoginInfo before ConnectServer, because both the send path and the reply path read
 * those fields.
 */
package whisper.socket;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.counter.AppCounter;
import whisper.entity.LoginUserInfo;
import whisper.util.DebugLog;
import whisper.util.MyBase64;
import whisper.util.UserBindOperation;

public class LoginSocket
{
	private Context		m_Context;
	private Socket		m_LoginSocket;
	private InputStream	m_is;
	private OutputStream m_os;
	/**
	 * Receives every result message; these are posted from the receive thread, so the Handler
	 * delivers them on its own looper.
	 */
	private Handler		m_hMessageHandler;
	//Define the variable to read length and buffer for socket reading class
	private CBuffer m_ReadBuffer;
	//Define the login user name and password
	private String m_sUser;
	private String m_sPassword;
	private String m_sServerType;
	
	/**
	 * Also read by doServerList: a value above 0 makes it take the password from the reply's "pwd"
	 * field instead of m_sPassword.
	 */
	private int nThirdPlatFormType;
	private String nThirdPlatFormOpenID;
	private String nThirdPlatFormMobileNum;
	private String nThirdPlatFormExtData;
	private int m_nLoginType;
	private String m_sMChannel;
	private String m_sHDSerial;
	private int		m_nVer;
	private String TAG = "com.happy88.LoginSocket";
	/*
	 * Keeps the receive loop running
	 */
	private boolean isRuning = true;
	
	public LoginSocket()
	{
		
	}
	
	public LoginSocket(Context con, int nVer)
	{
		m_Context = con;
		m_nVer = nVer;
		
	}
	
	public LoginSocket(Context con, Handler uiHandler)
	{
		m_Context = con;
		m_hMessageHandler = uiHandler;
	}
	
	public void SetHandler(Handler hHandler)
	{
		m_hMessageHandler = hHandler;
	}
	
	public void SetLoginInfo(String sServerType, String sUser, String sPassword,int nLoginType, String sHDSerial,String sMChannel)
	{
		m_sServerType = sServerType;
		m_sUser = sUser;
		m_sPassword = sPassword;
		m_nLoginType = nLoginType;
		// Device ID and channel are wrapped in a small XML fragment and Base64-encoded; login()
		// appends this encoded text after the fixed login struct and declares its length in
		// nPcInfoLength.
		m_sHDSerial = "<log><clienttype>2</clienttype><deviceID>" +sHDSerial + "</deviceID><referrer>" + sMChannel + "</referrer></log>";
		m_sHDSerial = new String(MyBase64.MyBase64_Encode(m_sHDSerial.getBytes()));
		m_sMChannel = sMChannel;
		
		DebugLog.i(TAG, "ConnectServer::m_sUser="+m_sUser+";  m_sMChannel="+m_sMChannel);
		DebugLog.i(TAG, "ConnectServer::m_sHDSerial="+m_sHDSerial);
	}
	
	public void SetThirdPlatLoginInfo(int loginType, String nOpenID, String nMobileNum, String nExtData){
	    nThirdPlatFormType = loginType;
        nThirdPlatFormOpenID = nOpenID;
        nThirdPlatFormMobileNum = nMobileNum;
        nThirdPlatFormExtData= nExtData;
        DebugLog.i(TAG, "ConnectServer::loginType="+loginType+";  nOpenID="+nOpenID+";  nMobileNum="+nMobileNum);
    }

	/**
	 * Returns true only when the socket opened, the input checks passed and the request was
	 * written. Any exception, such as an unknown host, a refused connection or a null login field,
	 * is printed and yields false. The input checks run only after the socket is already
	 * connected.
	 */
	public boolean ConnectServer(String sServer, int nPort , int loginType)
	{
		boolean res = false;
		try
		{
			DebugLog.i(TAG, "ConnectServer::sServer="+sServer +";  nPort="+nPort + ",loginType="+loginType);
			m_LoginSocket = new Socket(sServer, nPort);
			
			m_os = m_LoginSocket.getOutputStream();
			m_is = m_LoginSocket.getInputStream();
			// Only loginType 0 takes the account/password path; any other value uses the
			// third-party fields, whatever m_nLoginType was set to.
			if(loginType == 0){
			    // User and password must each be 1 to 20 characters, and the channel at most 20.
			    if ( !(m_sUser.length() > 0 && m_sUser.length() <= 20 && m_sPassword.length() > 0 && m_sPassword.length() <= 20 && m_sMChannel.length() <= 20))
	            {
				    res = false;
	                return res; 
	            }
			    login();
			}else{
			    // At least one of open ID or mobile number must be non-empty; a null field throws
			    // here, is caught below and gives false.
			    if(!(nThirdPlatFormOpenID.length()>0 || nThirdPlatFormMobileNum.length()>0)){
                    res = false;
                    return res;
                }
			    thirdlogin();
			}
			
			res = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}

	
	/**
	 * Packet length is header size plus login struct size plus the encoded device text. For
	 * example, if that text is 40 characters, nMessageLength is both fixed sizes plus 40. The time
	 * field is in whole seconds and the serial number is always 1. The receive thread starts only
	 * after the write succeeds.
	 */
	public void login() throws Exception {
		Calendar time = Calendar.getInstance();
		Struct.AVHeader AVHeader = new Struct.AVHeader();
		Struct.AVLogin AVLogin = new Struct.AVLogin();
		int nSendBuffer = Struct.AVHeader.nBufferLen + Struct.AVLogin.nBufferLen + m_sHDSerial.length();
		byte[] sendBuffer = new byte[nSendBuffer];
		
		AVHeader.nMessageLength = nSendBuffer;
		AVHeader.nCommandID = ProtocolDef.AV_LOGIN;
		AVHeader.nTime = (int)(time.getTimeInMillis()/1000);
		AVHeader.nSerialNumber = 1;
		
		System.arraycopy(m_sUser.getBytes(), 0, AVLogin.User, 0,
				m_sUser.length());
		System.arraycopy(m_sPassword.getBytes(), 0, AVLogin.Password, 0,
				m_sPassword.length());
		System.arraycopy(m_sMChannel.getBytes(), 0, AVLogin.MChannel, 0,
				m_sMChannel.length());
		AVLogin.nPcInfoLength = m_sHDSerial.length();
		
		System.arraycopy(AVHeader.GetBuffer(), 0, sendBuffer, 0,
                Struct.AVHeader.nBufferLen);
        System.arraycopy(AVLogin.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen,
        		Struct.AVLogin.nBufferLen);
        System.arraycopy(m_sHDSerial.getBytes(), 0, sendBuffer, Struct.AVHeader.nBufferLen + Struct.AVLogin.nBufferLen,
        		m_sHDSerial.length());
        try {
			
			m_os.write(sendBuffer, 0, sendBuffer.length);
			
		} catch (IOException e1) {
			e1.printStackTrace();
			// The IOException becomes a plain Exception, so ConnectServer returns false and no
			// receive thread is started.
			throw new Exception();
		}
        
        m_ReceiveThread = new Thread(m_RunnableReceive);
		m_ReceiveThread.start();
	}
	
	/**
	 * Uses the same framing as login(), but the body is fixed-size with command ID 9 and no
	 * trailing device text. nThirdPlatFormExtData is not sent; it is used only when doLoginRes
	 * builds the unbound-account reply.
	 */
	public void thirdlogin() throws Exception {
        Calendar time = Calendar.getInstance();
        Struct.AVHeader AVHeader = new Struct.AVHeader();
        Struct.AVLoginThird mAVLoginThrid = new Struct.AVLoginThird();
        mAVLoginThrid.nType = nThirdPlatFormType;
        mAVLoginThrid.nOpenID = nThirdPlatFormOpenID;
        mAVLoginThrid.nMobileNum = nThirdPlatFormMobileNum;
        int nSendBuffer = Struct.AVHeader.nBufferLen + Struct.AVLoginThird.nBufferLen;
        byte[] sendBuffer = new byte[nSendBuffer];
        
        AVHeader.nMessageLength = nSendBuffer;
        AVHeader.nCommandID = 9;
        AVHeader.nTime = (int)(time.getTimeInMillis()/1000);
        AVHeader.nSerialNumber = 1;
       
        System.arraycopy(AVHeader.GetBuffer(), 0, sendBuffer, 0,
                Struct.AVHeader.nBufferLen);
        System.arraycopy(mAVLoginThrid.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen,
                Struct.AVLoginThird.nBufferLen);
        try {
            
            m_os.write(sendBuffer, 0, sendBuffer.length);
            
        } catch (IOException e1) {
            e1.printStackTrace();
            throw new Exception();
        }
        
        m_ReceiveThread = new Thread(m_RunnableReceive);
        m_ReceiveThread.start();
    }
	
	/**
	 * A new receive thread is created by each login call.
	 */
	private Thread m_ReceiveThread = null;
	/**
	 * Each pass fills m_ReadBuffer to its capacity. Starting at header size guarantees the header
	 * is complete before nMessageLength is trusted. Example: the header announces 120 bytes, so
	 * the buffer grows to 120 with the header bytes kept, and the next pass reads the remaining
	 * bytes. When real length equals nMessageLength, the packet goes to work and the buffer resets
	 * so the next header starts fresh.
	 */
	private Runnable m_RunnableReceive = new Runnable()
	{
		public void run()
		{
			while (true)
			{
				try
				{
					boolean bBreak = false;
					if (m_ReadBuffer == null)
					{
						m_ReadBuffer = new CBuffer(Struct.AVHeader.nBufferLen);
					}
					
					do
					{
						if (m_ReadBuffer.GetBufferLen() - m_ReadBuffer.GetRealLen() > 0)
						{
							// A read may return fewer bytes than requested, so this inner loop
							// repeats until the buffer is full.
							byte[] tempBuffer = new byte[m_ReadBuffer.GetBufferLen() - m_ReadBuffer.GetRealLen()];
							int nReadBytes = m_is.read(tempBuffer, 0, tempBuffer.length);
							//Server is disconnected
							if (nReadBytes <= 0)
							{
								bBreak = true;
								break;
							}
							
							System.arraycopy(tempBuffer, 0, m_ReadBuffer.m_buffer, m_ReadBuffer.m_nEndPos, nReadBytes);
							//Set new position
							m_ReadBuffer.SetPos(0, m_ReadBuffer.GetRealLen() + nReadBytes);
						}
						else
						{
							break;
						}
					}
					while (true);
					//Server is disconnected
					if (bBreak)
					{
						break;
					}
					
					Struct.AVHeader AVHeader = new Struct.AVHeader();
					AVHeader.SetBuffer(m_ReadBuffer.m_buffer);
					// An announced length shorter than a header cannot be a valid packet, so the
					// partial data is dropped and a later pass restarts with a new header-sized
					// buffer.
					if (AVHeader.nMessageLength < Struct.AVHeader.nBufferLen)
					{
						m_ReadBuffer = null;
					}
					
					DebugLog.i(TAG, "AVHeader.nMessageLength, m_ReadBuffer.GetRealLen()=="+AVHeader.nMessageLength + "; "+m_ReadBuffer.GetRealLen());
					if (AVHeader.nMessageLength == m_ReadBuffer.GetRealLen())
					{
						// The copy is handed to work so m_ReadBuffer can be cleared for the next
						// packet. work runs on this thread, so slow handling delays further reads.
						CBuffer tempbuffer = new CBuffer(m_ReadBuffer);
						{
							m_ReadBuffer = null;
						}
						
						{
							DebugLog.i(TAG, "tempbufferlenth:"+tempbuffer.m_nBufferLen);
							work(tempbuffer);
						}
					}
					else if (AVHeader.nMessageLength < 1024 * 1024 * 10)
					{
						// Grow the buffer to the full message length and keep reading
						CBuffer tempBuffer = new CBuffer(AVHeader.nMessageLength);
						System.arraycopy(m_ReadBuffer.GetRealBuffer(), 0, tempBuffer.m_buffer, 0, m_ReadBuffer.GetRealLen());
						// The end position stays at the bytes already held, so the fill loop reads
						// only the remainder.
						tempBuffer.SetPos(0, m_ReadBuffer.GetRealLen());
						m_ReadBuffer = tempBuffer;
					}
					else{
						DebugLog.i(TAG, "else");
						break;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					break;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				//stop service
                if(!isRuning){
                    break;
                }
			}
		}
    };
	
	
	/**
	 * Decodes the header again from the start of the packet to choose a handler. Returns that
	 * handler's result, or -1 for any other command ID, which is ignored.
	 */
	public int work(CBuffer buffer)
	{
		DebugLog.i(TAG, "进入work函数");
		int nResult = -1;
		
		Struct.AVHeader AVHeader = new Struct.AVHeader();
		DebugLog.i(TAG, "返回的buffer长度"+buffer.m_buffer.length+",AVHeader.nCommandID:"+AVHeader.nCommandID);
		AVHeader.SetBuffer(buffer.m_buffer);
		
		switch (AVHeader.nCommandID)
		{
		case ProtocolDef.AV_LOGIN_RES:
			nResult = doLoginRes(buffer);
			break;	
		case 2:
			DebugLog.i(TAG, "登录大厅发回来的个人信息");
			nResult = doServerList(buffer);
			break;
		default:
			break;
		}
		
		return nResult;
	}
	/**
	 * 登录请获者返回来的信息
	 */
	
	public int doLoginRes(CBuffer buffer)
	{
		DebugLog.i(TAG, "进入doLoginRes函数");
		// Only a packet exactly one header plus one AVLoginRes long is parsed; any other size is
		// ignored and still returns 0.
		if ( buffer.m_nBufferLen == (Struct.AVHeader.nBufferLen + Struct.AVLoginRes.nBufferLen) )
		{
			Struct.AVLoginRes AVLoginRes = new Struct.AVLoginRes();
			
			AVLoginRes.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVLoginRes.nBufferLen);
			
			byte nLoginResult = AVLoginRes.nResult;
			DebugLog.i(TAG, "登陆结果值：："+nLoginResult);
			// Success posts nothing to the UI yet; it marks AppStatus as logged in and records the
			// time, and the UI hears later from doServerList. If the application context is not an
			// AppStatus, the null result throws and message 1875 is posted.
			if (nLoginResult == 0) // 登录成功"
			{
				try {
				//success to login,now wait for users person information.
					DebugLog.i(TAG, "登陆成功,等待个人信息返回");	
					getAppStatusInstance().setLogined(true);
					AppStatus.logintime = System.currentTimeMillis();
				}
				catch (Exception e) {
					m_hMessageHandler.obtainMessage(1875).sendToTarget();
					e.printStackTrace();
				}
			}
			else if (nLoginResult == 1)
			{
				DebugLog.i(TAG, "账号或密码错误");		
				// Results 1, 3 and 5 all post message 1876 with arg1 set to the result code and
				// obj set to the display text.
				m_hMessageHandler.obtainMessage(1876,1,0,"账号或密码错误").sendToTarget();
			}
			else if (nLoginResult == 3) // 账号被封号
			{
				DebugLog.i(TAG, "您的帐号被封");
				m_hMessageHandler.obtainMessage(1876,3,0,"您的账号被封").sendToTarget();
			}
			else if (nLoginResult == 5)
			{
				DebugLog.i(TAG, "登录失败");
				m_hMessageHandler.obtainMessage(1876,5,0,"登录失败").sendToTarget();
			}
			else if (nLoginResult == 100) {  //king平台登录--未绑定，需创建或验证绑定账号
			    DebugLog.i(TAG, "king 未绑定 :"+nThirdPlatFormType);
			    JSONObject jsonCallBack = new JSONObject();
			    boolean isObtained = true;
			    try {
                    jsonCallBack.put("openID", nThirdPlatFormOpenID);
                    jsonCallBack.put("mobileNum", nThirdPlatFormMobileNum);
                    jsonCallBack.put("extData", nThirdPlatFormExtData);
                } catch (JSONException e) {
                    isObtained = false;
                    e.printStackTrace();
                }
			    m_hMessageHandler.obtainMessage(1884,nThirdPlatFormType,isObtained?1:0,jsonCallBack).sendToTarget();
			}else if(nLoginResult == 101){  //king平台登录--非原先绑定的设备
			    DebugLog.i(TAG, "king 非原先绑定设备");
			    m_hMessageHandler.obtainMessage(1885,nThirdPlatFormType,0,nThirdPlatFormMobileNum).sendToTarget();
			}
		}
		return 0;
	}
	/**
	 * 收到服务器返回的用户基本信息
	 */
	public int doServerList(CBuffer buffer)
	{
		try
		{
			int nListLen = buffer.GetBufferLen() - Struct.AVHeader.nBufferLen;
			byte[] szServerList = new byte[nListLen];
			System.arraycopy(buffer.m_buffer, Struct.AVHeader.nBufferLen, szServerList, 0, nListLen);
			
			try {
				String t = new String(szServerList, "GB2312");
				DebugLog.v(TAG, "szServerList=="+t+"|"+t.length());
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//parse data with Json,and finish fill 
			try
			{
				JSONObject obj = new JSONObject(new String(szServerList, "GB2312"));
				JSONObject jsonObjInfo = obj.getJSONObject("info");
				LoginUserInfo mLoginUserInfo = new LoginUserInfo();
				mLoginUserInfo.setUseridx(jsonObjInfo.getString("userid"));
				// MYIDX and AppCounter.Mark(4) take effect before the other fields are parsed, so
				// they remain set even if later parsing fails.
				AppStatus.MYIDX = Long.valueOf(mLoginUserInfo.getUseridx());
				AppCounter.Mark(4);
				mLoginUserInfo.setUsername(jsonObjInfo.getString("username"));
				//如果是第三方登录 
				if(nThirdPlatFormType>0){
				    mLoginUserInfo.setPass(jsonObjInfo.getString("pwd"));
				}else{
				    mLoginUserInfo.setPass(m_sPassword);
				}
				mLoginUserInfo.setHeadurl(jsonObjInfo.getString("headurl"));
				
				// Nickname is Base64 of GB2312 bytes; an empty value stays empty and is not
				// decoded.
				if(jsonObjInfo.getString("nickname").equals("")){
				    mLoginUserInfo.setNickname("");
				}else{
                    mLoginUserInfo.setNickname(new String(MyBase64.MyBase64_Decode(jsonObjInfo.getString("nickname")),"GB2312"));
                }
				mLoginUserInfo.setLevel(Integer.valueOf(jsonObjInfo.getString("level")));
				// Only coin tolerates an empty string, which becomes 0; the other numeric fields
				// throw on it.
				mLoginUserInfo.setCoin(safeGetLong(jsonObjInfo.getString("coin")));
				mLoginUserInfo.setArrow(Long.valueOf(jsonObjInfo.getString("arrow")));
				mLoginUserInfo.setSex(Integer.valueOf(jsonObjInfo.getString("sex")));
				mLoginUserInfo.setUsertype(Integer.valueOf(jsonObjInfo.getString("usertype")));
				mLoginUserInfo.setPlatidx(jsonObjInfo.getString("platidx"));
				mLoginUserInfo.setPlatusername(jsonObjInfo.getString("platid"));
				mLoginUserInfo.setAddnum(Integer.valueOf(jsonObjInfo.getString("addnum")));
				mLoginUserInfo.setDatenum(Integer.valueOf(jsonObjInfo.getString("datenum")));
				mLoginUserInfo.setPlattype(jsonObjInfo.getInt("fromtype"));
				if(jsonObjInfo.has("expireTime")){
				    mLoginUserInfo.setExpireTime(jsonObjInfo.getString("expireTime"));
				}
				// The profile is published before the bind-state query and before 1877 is posted,
				// so the receiver can already read it.
				AppStatus.m_LoginUserInfo = mLoginUserInfo; //keep the userinfo
				UserBindOperation mUBO = new UserBindOperation(m_Context, UserBindOperation.OPERATION_TYPE_LOGIN);
				mUBO.inquiryBindState();//query the bind state of the login user
				//send information to ui,this stage,the userinfo is not sent to ui
				m_hMessageHandler.obtainMessage(1877, 0,0, null).sendToTarget();
				
			}
			catch (JSONException e)
			{
				DebugLog.i(TAG, "登录个人信息返回解析处理失败！");
				m_hMessageHandler.sendMessage( m_hMessageHandler.obtainMessage(1876, 1, 0,"网络异常，请稍后重试!"));
				e.printStackTrace();
				
			}
		}
		catch (Exception e)
		{			
			e.printStackTrace();
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(1045, 0, 0, null));
			return -1;
		}
		
		return 0;
	}
	 // coin field may be empty
    private long safeGetLong(String v){
        long ret = 0;
        if(v == null || v.equals("") || v.length() == 0)
            return ret;
        ret = Long.valueOf(v);
        return ret;
    }
	/**
	 * Returns the application context cast to AppStatus, or null after printing the
	 * ClassCastException when it is a different class.
	 */
	private AppStatus getAppStatusInstance() {
		AppStatus result = null;
		try {
			result = (AppStatus) m_Context.getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
