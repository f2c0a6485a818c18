package whisper.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.entity.ChatEntity;
import whisper.entity.ChatFont;
import whisper.entity.InteractionEntity;
import whisper.entity.User;
import whisper.entity.memeInfo;
import whisper.util.DebugLog;

public class PDataBase {

	private static final int DB_VERSION = 18;
	
	private static final String TABLE_LOGIN = "login";
	private static final String TABLE_LOGIN_CREATE_SQL = " CREATE TABLE IF NOT EXISTS login (_id integer primary key autoincrement, " + " name text, " + " user text not null, " + " pass text not null, " + " uid integer not null, " + " isguest integer default 0, " + " add_time integer not null , " + " login_time integer not null ); ";
	
	private static final String TABLE_CONTACT = "contact";
	private static final String TABLE_CONTACT_CREATE_SQL = " CREATE TABLE IF NOT EXISTS contact (_id integer primary key autoincrement, " 
			+ " tid integer not null, " 
			+ " platidx integer not null, " 
			+ " name text not null, " 
			+ " head_url text, " 
			+ " msg text, "
			+ " ismobile integer not null, " 
			+ " isvideo integer not null, " 
			+ " randchatid integer not null, "
			+ " status integer default 0, " 
			+ " account integer default 0, " 	
			+ " fromType integer not null default 0, " 				
			+ " create_time integer not null);";

	private static final String TABLE_WOMAN = "woman";
	private static final String TABLE_WOMAN_CREATE_SQL = " CREATE TABLE IF NOT EXISTS woman (_id integer primary key autoincrement, " + " uid integer not null, " + " name text not null, " + " head_url text , " + " grade integer not null, " + " instance text not null, " + " platidx integer not null, " + " ismobile integer not null, " + " isvideo integer not null, " + " create_time integer not null); ";
		
	private static final String TABLE_CHARLINE_MESSAGE = "chatline_message";
	private static final String TABLE_CHARLINE_MESSAGE_CREATE_SQL = " CREATE TABLE IF NOT EXISTS chatline_message (_id integer primary key autoincrement, "
			+ " fromidx text not null default '' , " 
			+ " touid integer not null default 0 , "
			+ " hostfaceurl text not null default '' , " 
			+ " toname text not null default '' , "
			+ " fromuid integer not null default 0 , "
			+ " fromname text not null default '', "
			+ " roomid integer not null default 0, " 
			+ " type integer not null default 0, " 
			+ " fromType integer not null default 0, "
			+ " has_read integer not null default 0, " 
			+ " context text not null default '', " 
			+ " created_at integer not null default 0); ";
	
	private static final String TABLE_MEME = "meme";
	private static final String TABLE_MEME_SQL =  " CREATE TABLE IF NOT EXISTS meme ("
			+" _id integer primary key autoincrement, "
			+" UserID integer not null default 0 , "
			+" nIdx integer not null default 0 , "
			+" szTitle text not null default '' , "
			+" picurl text not null default '' , "
			+" szsysmsg text not null default '' , "
			+" tipUrl text not null default '' , "
			+" nStata integer not null default 0, "
			+" showDate text not null default '', "
			+" beginDate text not null default '', "
			+" endDate text not null default '', "
			+" updateDate text not null default '', "
			+" nType integer not null default 0, "
			+" hasread integer not null default 0, "
			+" created_at integer not null default 0); ";
	//广场
	private static final String TABLE_INTERACTION = "interaction";
	private static final String TABLE_INTERACTION_SQL =  " CREATE TABLE IF NOT EXISTS interaction ("
		    +" _id integer primary key autoincrement, "
		    +" UserID integer not null default 0 , " //我的说平台ID
		    +" nIdx integer not null default 0 , "   //互动者Id
		    +" oldidx integer not null default 0 , "  //旧的sql互动对方的位置
		    +" szName text not null default '' , "    //互动对方的名字	    
		    +" szUrl text , "                     //用户头像
		    +" sex integer not null default 0 , "     //性别： 0男 1女
		    +" level integer not null default 0 , "   //等级
		    +" type integer not null default 0 , "    //互动类型
		    +" province text, "    	           //省会城市
	        +" friend integer not null default 0,"               //是否是好友
		    +" fromname text , "    	           //那件道具来自于哪里
		    +" itemidx integer, "     	       //道具ID
        	+" itemnum integer, "   	       //道具数量
		    +" content text ,"                    //广场动态内容
		    +" created_at integer not null default 0); ";
	
	private static final String TABLE_HOST = "host";
	private static final String TABLE_HOST_CREATE_SQL = " CREATE TABLE IF NOT EXISTS host ("
			+" _id integer primary key autoincrement, " 
			+" hostidx integer not null, "  
			+" account integer not null, " 
			+" type integer not null, "
			+" create_time integer not null ); ";
	
	private String DB_NAME = "whisper.db";


	private SQLiteDatabase sqlitedb = null;

	private DBHelper dbHelper = null;
	
	
	public PDataBase(Context context) {
		dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
	}


	//选择主播是否已在联系列表里面存在
	public boolean selectIsHasContactRec(long tid,long account){		
		
		String sql="select * from " + TABLE_CONTACT +" where tid = "+ tid+" and account = "+account;
		DebugLog.i("DB","SQL =>" +sql);
		DebugLog.i("DB","查询消息列表是否已插入");
		Cursor cursor = sqlitedb.rawQuery(sql, null);
	        int count = cursor.getCount();
		if (count > 0) {			
			return true;
		} else {
			return false;
		}
	}

	//选择去匹配是否有主播
	public int selectHostRec(long account){	
		
		String sql="select * from " + TABLE_HOST +" where type = 0 and account = "+account;
		DebugLog.i("DB","SQL =>" +sql);
		DebugLog.i("DB","查询消息列表是否已插入");
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		int count = cursor.getCount();
		if (count > 0) {			
			return count;
		}
		return 0;
	}
	
	// 读取已聊过的主播
	public void selectChatedHost(long account, int type) {

		String sql = "select * from " + TABLE_HOST
				+ " where type = " + type
				+ " and account = " + account;
		DebugLog.i("DB", "SQL =>" + sql);
		DebugLog.i("DB", "查询消息列表是否已插入");
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int hostidx = cursor.getInt(cursor.getColumnIndexOrThrow("hostidx"));
				AppStatus.chatedHostArray.put(hostidx, hostidx);
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	//当前选择的host是否存在
	public boolean selectIsHasHost(long tid,long account,int type){		

		String sql="select * from " + TABLE_HOST +" where hostidx = "+ tid+ " and type = "+type+ " and account = "+account;
		DebugLog.i("DB","SQL =>" +sql);
		DebugLog.i("DB","查询消息列表是否已插入");
		Cursor cursor = sqlitedb.rawQuery(sql, null);
	     int count = cursor.getCount();
		if (count > 0) {			
			return true;
		} else {
			return false;
		}
	}

	//查询联系人状态
	public int selectHostStatus(long tid,long account,int fromType){		
		int status = 0;
		String sql="select status from " + TABLE_CONTACT +" where tid = "+ tid+" and account = "+account;
		DebugLog.i("DB","SQL =>" +sql);
		DebugLog.i("DB","查询消息列表是否已插入");
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		int count = cursor.getCount();
		if (count > 0) {			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
				cursor.moveToNext();
			}
			cursor.close();
			return status;
		} else {
			return status;
		}
	}
	
	// 查询消息列表
	public List<ChatEntity> selectContact(long uid,int type) {
		List<ChatEntity> contactlist = new ArrayList<ChatEntity>();;
		
		String readsql = "select * from " + TABLE_CONTACT  + " where account = " + uid +" and status ="+type+ " order by create_time desc";
		DebugLog.i("SQL", "查询官方消息的URL =>" + readsql);
		Cursor cursor = sqlitedb.rawQuery(readsql, null);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				long anchorid = cursor.getInt(cursor.getColumnIndexOrThrow("tid"));
				long platidx = cursor.getInt(cursor.getColumnIndexOrThrow("platidx"));
				String  name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				String  head_url = cursor.getString(cursor.getColumnIndexOrThrow("head_url"));
				String  msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				int  ismobile = cursor.getInt(cursor.getColumnIndexOrThrow("ismobile"));
				int  isvideo = cursor.getInt(cursor.getColumnIndexOrThrow("isvideo"));
				int  status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
				int  fromType = cursor.getInt(cursor.getColumnIndexOrThrow("fromType"));
				long create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

				ChatEntity ce = new ChatEntity();
				ce.setTid(anchorid);
				ce.setPlatidx(platidx);
				ce.setName(name);
				ce.setHead_url(head_url);
				ce.setMsg(msg);
				ce.setIsmobile(ismobile);
				ce.setIsvideo(isvideo);
				ce.setStatus(status);
				ce.setFromType(fromType);
				ce.setCreatetime(String.valueOf(create_time));
				contactlist.add(ce);
				cursor.moveToNext();
			}
			cursor.close();
			return contactlist;
		}
		cursor.close();
		return contactlist;
	}

	// 查询一键回复
	public List<ChatEntity> selectHasRandchatid(long myidx) {
		List<ChatEntity> reciverList = new ArrayList<ChatEntity>();
		DebugLog.i("SQL", "登陆账号IDX account =>" + myidx);
		String sql = "select * from " + TABLE_CONTACT  + " where randchatid > 0 and account = " + myidx ;

		Cursor cursor = sqlitedb.rawQuery(sql, null);
		int count = cursor.getCount();
		DebugLog.i("SQL", "count =>" + count);
		if (count > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {				
				long fromid = cursor.getInt(cursor.getColumnIndexOrThrow("tid"));
				long platidx = cursor.getInt(cursor.getColumnIndexOrThrow("platidx"));
				String fromname = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				String head_url = cursor.getString(cursor.getColumnIndexOrThrow("head_url"));
				ChatEntity ce = new ChatEntity();
				ce.setTid(fromid);
				ce.setPlatidx(platidx);
				ce.setName(fromname);
				ce.setHead_url(head_url);
				reciverList.add(ce);
				cursor.moveToNext();
			}
		}
		cursor.close();
		DebugLog.i("DB", "打印要一键回复的用户信息 =>" + reciverList.toString());
		return reciverList;
	}

	// 查询运营消息
	public ArrayList<memeInfo> getMemeMsg(int _userID) {
		String sql = " select * from meme where UserID = " + _userID + " order by created_at ASC limit 30;";
		ArrayList<memeInfo> rankList = new ArrayList<memeInfo>();
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			int nIdx = cursor.getInt(cursor.getColumnIndex("nIdx"));
			int UserID = cursor.getInt(cursor.getColumnIndexOrThrow("UserID"));
			String szTitle = cursor.getString(cursor.getColumnIndexOrThrow("szTitle"));
			String picurl = cursor.getString(cursor.getColumnIndexOrThrow("picurl"));
			String szsysmsg = cursor.getString(cursor.getColumnIndexOrThrow("szsysmsg"));
			String tipUrl = cursor.getString(cursor.getColumnIndexOrThrow("tipUrl"));
			int nStata = cursor.getInt(cursor.getColumnIndexOrThrow("nStata"));
			
			String showDate = cursor.getString(cursor.getColumnIndexOrThrow("showDate"));
			String beginDate = cursor.getString(cursor.getColumnIndexOrThrow("beginDate"));
			String endDate = cursor.getString(cursor.getColumnIndexOrThrow("endDate"));
			String updateDate = cursor.getString(cursor.getColumnIndexOrThrow("updateDate"));
			
			int nType = cursor.getInt(cursor.getColumnIndexOrThrow("nType"));			
			int hasread = cursor.getInt(cursor.getColumnIndexOrThrow("hasread"));
			long created_at = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
			
			memeInfo info = new memeInfo();
			info.savedata(nIdx, UserID, szTitle, picurl, szsysmsg, tipUrl, nStata, showDate,beginDate,endDate,updateDate,
					nType, hasread,created_at);
			rankList.add(info);
			cursor.moveToNext();
		}

		cursor.close();
		//设置以读的标识
		ContentValues values = new ContentValues();
		values.put("hasread", 1);
		String where = " UserID= " + _userID;
		sqlitedb.update(TABLE_MEME, values, where, null);
		return rankList;
	}

	public String gettipUrl(int nIdx) {
		String tipUrl = null;
		String sql = " select * from meme where nIdx =" + nIdx;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tipUrl = cursor.getString(cursor.getColumnIndexOrThrow("tipUrl"));
			
			cursor.moveToNext();
		}
		
		return tipUrl;
	}

	public int getNild(int UserID) {
		int nIdx = 0;
		String sql = " select * from meme where UserID = "+UserID+" order by showDate desc limit 1;";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			nIdx = cursor.getInt(cursor.getColumnIndexOrThrow("nIdx"));
			cursor.moveToNext();
		}
		return nIdx;
	}
	
	
	public int getHasReadMeme(int _userID) {
		String sql = " select count(0) as cnt from meme where UserID = " + _userID+" and hasread = 0;";
		int count = 0;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
			cursor.moveToNext();
		}

		cursor.close();
		return count;
	}
	
	
	// 根据TUID 从数据库查询记录总数 查询聊天记录总数
	public int getOfflineMessageCount(long touid) {
		String sql = "select count(1) as cnt from " + TABLE_CHARLINE_MESSAGE
				+ " where touid=" + touid + " and has_read = 0;";
		int count = 0;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
			cursor.moveToNext();
		}
		cursor.close();
		return count;
	}
	
	// 查找单个主播未读信息数
	public int getUnreadChatAllMsgCount(long uid, long platidx) {
		String sql = "select count(1) as cnt from " + TABLE_CHARLINE_MESSAGE
				+ " where touid=" + platidx + " and fromidx=" + uid
				+ " and has_read = 0"+" and type = 83;";
		
		int count = 0;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
			cursor.moveToNext();
		}
		cursor.close();
		return count;
	}

	// 查找单个主播未读信息数
	public int getUnreadMessageCount(long uid, long platidx) {
		String sql = "select count(1) as cnt from " + TABLE_CHARLINE_MESSAGE
				+ " where touid=" + platidx + " and fromidx=" + uid
				+ " and has_read = 0;";
		int count = 0;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
			cursor.moveToNext();
		}
		cursor.close();
		return count;
	}

	// 查找单个主播最后一条信息内
	public String getLastMessage(long uid,long mplatidx,long myidx,long platidx) {
		String sql = "select context,created_at from " + TABLE_CHARLINE_MESSAGE
				+ " where (touid=" + mplatidx + " and fromidx=" + uid
				+ ") or (touid="+platidx+" and fromidx="+myidx+")"
				+ " order by created_at DESC limit 1;";
		String msg = null;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String text = cursor.getString(cursor.getColumnIndexOrThrow("context"));
			long create_time = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
			msg="{\"msg\":"+JSONObject.quote(text)+",\"time\":\""+create_time+"\"}";
			cursor.moveToNext();
		}
		cursor.close();
		return msg;
	}

	// 根据USERid和主播platidx查找是否已经读信息
	public boolean selectMessageData(long touid,long fromidx) {
		String sql = "select count(0) as cnt from " + TABLE_CHARLINE_MESSAGE
				+ " where touid="+touid+" and fromidx= "+fromidx+" and has_read = 1;";		
		int count = 0;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
			cursor.moveToNext();
		}
		cursor.close();
		return (count > 0 ? true : false);
	}
	
	// 根据USERid和主播platidx查找是否有普通信息
	public boolean HaveMessage(long touid,long fromidx) {
		String sql = "select count(0) as cnt from " + TABLE_CHARLINE_MESSAGE
				+ " where touid="+touid+" and fromidx= "+fromidx+" and type = 0;";		
		int count = 0;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
			cursor.moveToNext();
		}
		cursor.close();
		return (count > 0 ? true : false);
	}
		
	// 查询聊天记录
	public ArrayList<ChatFont> getOfflineMessagesHistory(int host_platidx,long my_platidx,int fromType,int myFromType) {
		String sql = " select * from ("
				+ "select _id as idx,fromidx,touid ,hostfaceurl ,toname,fromuid,fromname,roomid,type,"
				+ "context,created_at from chatline_message "
				+ "where (touid = "
				+ my_platidx
				+" and fromuid="+host_platidx
				+" and fromType="+myFromType+") "	
				+"or (touid="+host_platidx+" and fromuid="+my_platidx
				+" and fromType="+fromType+") "	
				+ "order by _id desc limit 50) as t1 "
				+ " order by idx asc;";
				
		ArrayList<ChatFont> chatList = new ArrayList<ChatFont>();
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int idx = cursor.getInt(cursor.getColumnIndex("idx"));			
			String fromidx = cursor.getString(cursor.getColumnIndexOrThrow("fromidx"));		
			int fromuid = cursor.getInt(cursor.getColumnIndexOrThrow("fromuid"));
			String hostfaceurl = cursor.getString(cursor.getColumnIndexOrThrow("hostfaceurl"));				
			int touid = cursor.getInt(cursor.getColumnIndexOrThrow("touid"));
			String toname = cursor.getString(cursor.getColumnIndexOrThrow("toname"));				
			String fromname = cursor.getString(cursor.getColumnIndexOrThrow("fromname"));
			int roomid = cursor.getInt(cursor.getColumnIndexOrThrow("roomid"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("context"));			
			long created_at = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));			
			ChatFont chat = new ChatFont(idx,fromidx,fromuid,hostfaceurl,touid,toname,fromname,roomid,type,content,created_at);
			chatList.add(chat);
			cursor.moveToNext();
		}
		cursor.close();
		//设置以读的标识
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		String where = " touid= "+host_platidx+" and fromuid= "+my_platidx+" and fromType="+fromType
				+" or touid="+my_platidx+" and fromuid= "+host_platidx+" and fromType="+myFromType;
		sqlitedb.update(TABLE_CHARLINE_MESSAGE,values,where,null);
		return chatList;
	}
	
	// 查询系统消息
	public ArrayList<ChatFont> getSystemMessageHistory(int type,String _fromidx) {
		String sql = " select * from ("
				+ "select _id as idx,fromidx,hostfaceurl,touid,toname,fromuid,fromname,roomid,type,"
				+ "context,created_at from chatline_message "
				+ "where (type = " + type+") "				
				+ "order by _id desc limit 2) as t1 "
				+ " order by idx asc;";
				
		ArrayList<ChatFont> chatList = new ArrayList<ChatFont>();
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int idx = cursor.getInt(cursor.getColumnIndex("idx"));			
			String fromidx = cursor.getString(cursor.getColumnIndexOrThrow("fromidx"));		
			int fromuid = cursor.getInt(cursor.getColumnIndexOrThrow("fromuid"));
			String hostfaceurl = cursor.getString(cursor.getColumnIndexOrThrow("hostfaceurl"));
			int touid = cursor.getInt(cursor.getColumnIndexOrThrow("touid"));
			String toname = cursor.getString(cursor.getColumnIndexOrThrow("toname"));
			
			String fromname = cursor.getString(cursor.getColumnIndexOrThrow("fromname"));
			int roomid = cursor.getInt(cursor.getColumnIndexOrThrow("roomid"));
			int type2 = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("context"));			
			long created_at = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
			
			ChatFont chat = new ChatFont(idx,fromidx,fromuid,hostfaceurl,touid,toname,fromname,roomid,type2,content,created_at);
			chatList.add(chat);
			cursor.moveToNext();
		}
		cursor.close();
		//删除该类型发给_fromidx的消息
		String[] fromidxArgs = { String.valueOf(_fromidx) };
		sqlitedb.delete(TABLE_CHARLINE_MESSAGE, " type= " + type+" and touid = ?", fromidxArgs);
		//设置最新的已读消息
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		values.put("fromidx", _fromidx);
		String where = " type= "+type+" and fromidx=?";
		sqlitedb.update(TABLE_CHARLINE_MESSAGE, values, where, fromidxArgs);
		return chatList;
	}

	//广场互动信息
	public ArrayList<InteractionEntity> getInteractionInfo(int Useridx, int param) {
		ArrayList<InteractionEntity> list = new ArrayList<InteractionEntity>();
		String sql = "";
		if(param==4){
			 sql =  "select * from " + TABLE_INTERACTION + " where UserID = "+ Useridx+" and type =" + param +" order by created_at DESC limit 20";
		}else{
			 sql =  "select * from " + TABLE_INTERACTION + " where UserID = "+ Useridx+" and type != 4  order by created_at DESC limit 20";
		}		
		sql="select * from (" +sql+") order by created_at ASC";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			int UserID = cursor.getInt(cursor.getColumnIndexOrThrow("UserID"));
			int nIdx  = cursor.getInt(cursor.getColumnIndexOrThrow("nIdx"));
			int oldidx  = cursor.getInt(cursor.getColumnIndexOrThrow("oldidx"));
			String szName = cursor.getString(cursor.getColumnIndexOrThrow("szName"));
			String szUrl = cursor.getString(cursor.getColumnIndexOrThrow("szUrl"));
			int sex = cursor.getInt(cursor.getColumnIndexOrThrow("sex"));
			int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
			String province = cursor.getString(cursor.getColumnIndexOrThrow("province"));
			int friend = cursor.getInt(cursor.getColumnIndexOrThrow("friend"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			long created_at = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
			
			String fromname = cursor.getString(cursor.getColumnIndexOrThrow("fromname"));
			int itemidx = cursor.getInt(cursor.getColumnIndexOrThrow("itemidx"));
			int itemnum = cursor.getInt(cursor.getColumnIndexOrThrow("itemnum"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
			InteractionEntity entity = new InteractionEntity(UserID,nIdx,oldidx,szName, szUrl, sex, level,province,type,friend,fromname,itemidx,itemnum,content,created_at);
			list.add(entity);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	// 广场好友
	public ArrayList<InteractionEntity> getInteractionFriend(int Useridx, int sfriend) {
		ArrayList<InteractionEntity> list = new ArrayList<InteractionEntity>();
		String sql = " select * from " + TABLE_INTERACTION + " where friend = "+sfriend+" and UserID = "+Useridx+" order by created_at desc limit 30;";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			int UserID = cursor.getInt(cursor.getColumnIndexOrThrow("UserID"));
			int nIdx = cursor.getInt(cursor.getColumnIndexOrThrow("nIdx"));
			int oldidx  = cursor.getInt(cursor.getColumnIndexOrThrow("oldidx"));
			String szName = cursor.getString(cursor.getColumnIndexOrThrow("szName"));
			String szUrl = cursor.getString(cursor.getColumnIndexOrThrow("szUrl"));
			int sex = cursor.getInt(cursor.getColumnIndexOrThrow("sex"));
			int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
			String province = cursor.getString(cursor.getColumnIndexOrThrow("province"));
			int friend = cursor.getInt(cursor.getColumnIndexOrThrow("friend"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			long created_at = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
			
			String fromname = cursor.getString(cursor.getColumnIndexOrThrow("fromname"));
			int itemidx = cursor.getInt(cursor.getColumnIndexOrThrow("itemidx"));
			int itemnum = cursor.getInt(cursor.getColumnIndexOrThrow("itemnum"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
			InteractionEntity entity = new InteractionEntity(UserID,nIdx,oldidx,szName, szUrl, sex, level,province,type,friend,fromname,itemidx,itemnum,content,created_at);
			list.add(entity);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	//动态给聊天对方发送消息的用的tidx
	public String selectTid(int platidx,int fromType){		
		
		String tidurl = null;
		String sql = "select tid,head_url from "+TABLE_CONTACT
				+" where platidx = "+platidx
				+" and"+ " fromType = "+fromType;
		Cursor createdCursor = sqlitedb.rawQuery(sql, null);
		int count = createdCursor.getCount();
		if (count > 0) {
			createdCursor.moveToFirst();
			while (!createdCursor.isAfterLast()) {
				int tidx = createdCursor.getInt(createdCursor.getColumnIndexOrThrow("tid"));
				String  head_url = createdCursor.getString(createdCursor.getColumnIndexOrThrow("head_url"));				
				tidurl= "{\"tidx\":"+tidx+",\"head_url\":\""+head_url+"\"}";				
				createdCursor.moveToNext();
			}
			return tidurl;
		} else {
			return tidurl;
		}		
	}
	
	
	// 插入chatline_message表里数据
	public long insertChat(int touid, 
			String hostfaceurl, String toname,
			int fromuid, String fromname, String fromidx, int roomid,
			int type, int fromType, String context, int has_read,
			long create_time) {

		ContentValues values = new ContentValues();
		values.put("touid", touid);
		values.put("hostfaceurl", hostfaceurl);
		values.put("toname", toname);
		values.put("fromuid", fromuid);
		values.put("fromname", fromname);
		values.put("fromidx", fromidx);
		values.put("roomid", roomid);	
		values.put("type", type);
		values.put("fromType", fromType);
		values.put("context", context);
		values.put("has_read", has_read);
		values.put("created_at", create_time);

		return sqlitedb.replaceOrThrow(TABLE_CHARLINE_MESSAGE, null, values);

	}

	public void insertMeme(int nIdx, int UserID, String szTitle, String picurl, String szsysmsg, String tipUrl, int nStata,
			String showDate, String beginDate, String endDate,  String updateDate, int hasread, int nType) {
		
		
		String created = String.valueOf(System.currentTimeMillis());
		ContentValues values = new ContentValues();
		values.put("nIdx", nIdx);
		values.put("UserID", UserID);
		values.put("szTitle", szTitle);
		values.put("picurl", picurl);
		values.put("szsysmsg", szsysmsg);
		values.put("tipUrl", tipUrl);
		values.put("nStata", nStata);
		values.put("showDate", showDate);
		values.put("beginDate", beginDate);
		values.put("endDate", endDate);
		values.put("updateDate", updateDate);
		values.put("nType", nType);
		values.put("hasread", hasread);
		values.put("created_at", created);
		sqlitedb.replaceOrThrow(TABLE_MEME, null, values);
		sqlitedb.delete(TABLE_MEME, " nIdx= " + nIdx + " and created_at != " + created, null);

	}

	public int deleteChatedHost(int account, int type) {
		return sqlitedb.delete(TABLE_HOST, " account= " + account+ " and type = " + type, null);
	}

	public int deleteMessageByType(int type) {
		return sqlitedb.delete(TABLE_CHARLINE_MESSAGE, "type=" + type, null);
	}
	
	public long insertHost(long tid,long account,int type,long create_time) {

		ContentValues values = new ContentValues();
		values.put("hostidx",tid);
		values.put("account", account);
		values.put("type", type);
		values.put("create_time", create_time);

		return sqlitedb.replaceOrThrow(TABLE_HOST, null, values);
	}
	
	// 插入联系人表里数据
	public long insertContact(long tid, long platidx, String name, String head_url, String msg, int ismobile,
			int isvideo, int randchatid, int status, long account, int fromType, long create_time) {

		ContentValues values = new ContentValues();
		values.put("tid", tid);
		values.put("platidx", platidx);
		values.put("name", name);
		values.put("head_url", head_url);
		values.put("msg", msg);
		values.put("ismobile", ismobile);
		values.put("isvideo", isvideo);
		values.put("randchatid", randchatid);
		values.put("status", status);
		values.put("account", account);
		values.put("fromType", fromType);
		values.put("create_time", create_time);

		return sqlitedb.replaceOrThrow(TABLE_CONTACT, null, values);
	}

	//好友互动信息
	public void insertIneraction(int UserID,int nIdx, int oldidx,String szName, String szUrl, 
			int sex,int level,int type,String province,String fromname,int itemidx,int itemnum,String content) {

		ContentValues values = new ContentValues();
		values.put("nIdx", nIdx);
		values.put("UserID", UserID);
		values.put("oldidx", oldidx);
		values.put("szName", szName);
		values.put("szUrl", szUrl);
		values.put("sex", sex);
		values.put("level", level);
		values.put("type", type);
		values.put("province", province);
		values.put("friend", 0); // 是否好友(0不是 1是)
		values.put("fromname", fromname);
		values.put("itemidx", itemidx);
		values.put("itemnum", itemnum);
		values.put("content", content);
		values.put("created_at", System.currentTimeMillis());
		sqlitedb.replaceOrThrow(TABLE_INTERACTION, null, values);
		
		for (int i = 0; i < AppStatus.friendlist.size(); i++) {
			{
				ContentValues values2 = new ContentValues();
				values2.put("friend", 1);
				String where = " nIdx = " + (int) AppStatus.friendlist.get(i).getUid();
				sqlitedb.update(TABLE_INTERACTION, values2, where, null);
			}
		}
	}
	
	// 与女人聊天列表
	public long insertWomanList(long uid, String name, String head_url, int grade, String instance, long platidx, 
			int ismobile, int isvideo, long create_time) {

		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("name", name);
		values.put("head_url", head_url);
		values.put("grade", grade);
		values.put("instance", instance);
		values.put("platidx", platidx);
		values.put("ismobile", ismobile);
		values.put("isvideo", isvideo);
		values.put("create_time", create_time);

		return sqlitedb.replaceOrThrow(TABLE_WOMAN, null, values);

	}

	public int deleteWomanList() {
		return sqlitedb.delete(TABLE_WOMAN, null, null);
	}

	public void cleanSomeTable() {
		sqlitedb.delete(TABLE_CONTACT, null, null);

		sqlitedb.delete(TABLE_CHARLINE_MESSAGE, null, null);
		sqlitedb.delete(TABLE_INTERACTION, null, null);
		sqlitedb.delete(TABLE_MEME, null, null);
	}

	// 登陆账号相关
	public long insertLogin(String username, String password, String nickname,
			long uid, int isguest, long logintime, long addtime) {

		ContentValues values = new ContentValues();

		values.put("name", nickname);
		values.put("user", username);
		values.put("pass", password);
		values.put("uid", uid);
		values.put("isguest", isguest);
		values.put("login_time", logintime);
		values.put("add_time", addtime);

		return sqlitedb.replaceOrThrow(TABLE_LOGIN, null, values);

	}

	public int deleteLoginByUID(long uid) {
		return sqlitedb.delete(TABLE_LOGIN, "uid=" + uid, null);
	}

	// 查询登陆历史
	public ArrayList<User> getLoginHistory() {
		ArrayList<User> loginHistoryList = new ArrayList<User>();
		String sql = " select _id,user, pass, uid ,isguest ,name,login_time from " + TABLE_LOGIN
				+ " group by uid order by login_time desc limit 10;";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			String username = cursor.getString(cursor.getColumnIndexOrThrow("user"));
			String password = cursor.getString(cursor.getColumnIndexOrThrow("pass"));
			String nickname = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			int isguest = cursor.getInt(cursor.getColumnIndexOrThrow("isguest"));
			long login_time = cursor.getLong(cursor.getColumnIndexOrThrow("login_time"));

			User login = new User(username, password, uid, isguest, nickname);
			String[] args = { String.valueOf(id), String.valueOf(uid),String.valueOf(login_time)};
			sqlitedb.delete(TABLE_LOGIN, " _id<>? and uid=? and login_time=?", args);
			loginHistoryList.add(login);
			cursor.moveToNext();
		}

		cursor.close();
		return loginHistoryList;
	}

	// 更新所有一键回复总数为0
	public int updateAllContact(long account) {
		ContentValues values = new ContentValues();		
		values.put("randchatid", 0);
		String where = " account = " + account;
		return sqlitedb.update(TABLE_CONTACT, values, where, null);
	}
	
	//更新聊天消息已读状态
	public int updateChat(long fidx,long platidx,int fromType) {
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		String where = " ((fromidx = " + fidx + " and touid = "+ platidx +") and type = 83"+" and fromType =" + fromType+")";
		return sqlitedb.update(TABLE_CHARLINE_MESSAGE, values, where, null);
	}
	
	//更新一键回复相关数字
	public int updateContact(long tidx,long account,int num,int fromType) {
		ContentValues values = new ContentValues();
		values.put("randchatid", num);
		String where = " tid = " + tidx +" and fromType=" + fromType+ " and account = " + account ;
		return sqlitedb.update(TABLE_CONTACT, values, where, null);
	}

	//更新联系人表里状态
	public int updateContactStatus(long tidx,long account,int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("create_time", System.currentTimeMillis());
		String where = " tid = " + tidx+" and account = " + account;
		return sqlitedb.update(TABLE_CONTACT, values, where, null);
	}
	
	//更新联系人表里时间
	public int updateContactTime(long tidx,long account) {
		ContentValues values = new ContentValues();
		values.put("create_time", System.currentTimeMillis());
		String where = " tid = " + tidx+" and account = " + account;
		return sqlitedb.update(TABLE_CONTACT, values, where, null);
	}	
	
	//更新登陆用户的登陆时间
	public int UpNewLoginUser(String user,String pass) {
		ContentValues values = new ContentValues();
		values.put("login_time", System.currentTimeMillis());
		String where = " user=? and pass=?";
		String[] args = { String.valueOf(user), String.valueOf(pass) };
		return sqlitedb.update(TABLE_LOGIN, values, where, args);
	}
	
	
	
	public User getLastLoginUser() {
		User login = null;
		String sql = " select user, pass, uid ,isguest from " + TABLE_LOGIN
				+ " order by login_time desc ;";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			String username = cursor.getString(cursor.getColumnIndexOrThrow("user"));
			String password = cursor.getString(cursor.getColumnIndexOrThrow("pass"));
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			int isguest = cursor.getInt(cursor.getColumnIndexOrThrow("isguest"));

			login = new User(username, password, uid, isguest);
		}

		cursor.close();
		return login;
	}

	// 数据库操作。

	public PDataBase open() {
		sqlitedb = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if ((sqlitedb != null) && sqlitedb.isOpen())
			sqlitedb.close();
	}

	public void beginTransaction() {
		sqlitedb.beginTransaction();
	}

	public void endTransaction() {
		sqlitedb.setTransactionSuccessful();
		sqlitedb.endTransaction();
	}

	@SuppressLint("NewApi")	
	// 数据库类 创建表 更新表操作
	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		// 创建表或者初始化表
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_LOGIN_CREATE_SQL);
			db.execSQL(TABLE_CONTACT_CREATE_SQL);
			db.execSQL(TABLE_WOMAN_CREATE_SQL);
			db.execSQL(TABLE_CHARLINE_MESSAGE_CREATE_SQL);	
			db.execSQL(TABLE_MEME_SQL);
			db.execSQL(TABLE_INTERACTION_SQL);
			db.execSQL(TABLE_HOST_CREATE_SQL);
		}

		
		//更新表
		@Override
		public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_WOMAN);			
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHARLINE_MESSAGE);	
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEME);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERACTION);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOST);
			onCreate(db);
		}
	}

}
