package whisper.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatEntity;
import whisper.entity.CommentListEntity;
import whisper.entity.RankInfo;
import whisper.entity.User;
import whisper.entity.UserDisplayInfo;
import whisper.entity.UserPhoto;
import whisper.exception.NetAPIException;

@SuppressLint("SimpleDateFormat")
public class ChatRoomAPI {
	private static String TAG = "chatRoomAPI";
	private static String SUCCESS_CODE = "1";
	public static String BASIC_SERVER = "";

	private static ChatRoomAPI apiInstance = null;

	private static String encodeParam(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static synchronized ChatRoomAPI getInstance() {
		if (apiInstance == null) {
			apiInstance = new ChatRoomAPI();
		}
		return apiInstance;
	}


	public String updateUserInfo(long uid, String pwd, final String name,
			int gender, final String signature) throws NetAPIException {
		String sURL;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/Account/UpdateUserInfo";
		else
			sURL = "http://api.chatservice.example/api/Account/UpdateUserInfo";

		String result = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("idx", String.valueOf(uid));
			params.put("hashpwd", Utility.md5(pwd));
			params.put("nickname", name);
			params.put("signature", signature);
			params.put("gender", String.valueOf(gender));

			String sign = Utility.md5(Utility.md5(uid + Utility.md5(pwd) + name
					+ signature + gender + AppStatus.Key));
			params.put("sign", sign);
			DebugLog.i("更新用户信息接口: " + sURL); // the parameters hold the password hash

			String res = GetJson.postRequest(sURL, params);
			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {
				JSONObject jsonObj = new JSONObject(res);
				if (!jsonObj.isNull("Code")) {
					if (jsonObj.getString("Code").equals("1")) {

						AppStatus.m_LoginUserInfo.setNickname(name);
						result = "1";

					} else {
						result = "0";
					}
				}

			} else {
				result = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "0.网络异常";
		}

		return result;

	}

	public static String getAdUrl() {
		String s = null;
		String sURL = "http://web.chatservice.example/meme/memegg.aspx";
		try {
			String ret = GetJson.getRequest(sURL);
			DebugLog.i(TAG, "广告图片的URL：" + ret);

			if (ret != null && !TextUtils.isEmpty(ret)) {
				JSONObject jsonObject = new JSONObject(ret);
				s = jsonObject.getString("url");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}

	public static boolean submitOrder(long Myidx, String billno, long time) {
		boolean success = false;
		String sURL = "http://web.chatservice.example/meme/momo_PayBack.aspx?type=2"
				+ "&idx=" + Myidx + "&billno=" + billno + "&time=" + time;

		DebugLog.i(TAG, "退款 ：" + sURL);

		try {
			String ret = GetJson.getRequest(sURL);
			if (ret != null && !TextUtils.isEmpty(ret)) {
				JSONObject json = new JSONObject(ret);
				ret = json.getString("ret");

				if (ret.equals("1")) {
					success = true;
				} else {
					success = false;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return success;
	}

	public static String getOrder(long Myidx, long time) {
		String s = null;
		String sURL = "http://web.chatservice.example/meme/momo_PayBack.aspx?type=1"
				+ "&idx=" + Myidx + "&time=" + time;

		DebugLog.i(TAG, "订单请求  sURL =>" + sURL);

		String orderStr = null;
		try {
			String ret = GetJson.getRequest(sURL);
			if (ret != null && !TextUtils.isEmpty(ret)) {
				JSONObject json = new JSONObject(ret);
				String code = json.getString("ret");

				// On success the whole response is handed back as the order
				if (code.equals("1")) {
					orderStr = ret;
					s = orderStr;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}

	public User postCompleteMession(long uid, String missionID) {
		User user = null;
		String sURL = "http://api.chatservice.example/api/Mission/getCompleteMession?idx=" + uid
				+ "&missionID=" + missionID;
		String res = null;
		try {
			res = GetJson.getRequest(sURL);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			if (res != null && !TextUtils.isEmpty(res)) {

				JSONObject jsonObject = new JSONObject(res);

				user = new User();

				user.Code = jsonObject.getInt("Code");
				user.Description = jsonObject.getString("Description");
				user.Datas = jsonObject.getString("Datas");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}


	public boolean updateUserHeadurl(long uid, String pwd, String platidx,
			String plattype, String imageFullPath) throws NetAPIException {

		boolean isTest = AppStatus.isTest;

		try {
			String sURL;
			if (isTest) {
				sURL = "http://api.chatservice.example/api/Upload/Face?key=";
			} else {
				sURL = "http://api.chatservice.example/api/Upload/Face?key=";
			}

			boolean returnResult = false;

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String key = null;

			// Upload key is DES-encrypted "id|md5(password)|time"
			try {
				Des2CodeUtils des1 = new Des2CodeUtils();
				key = des1.encrypt(uid + "|" + Utility.md5(pwd) + "|"
						+ df.format(System.currentTimeMillis()));
			} catch (Exception e) {
				DebugLog.e(TAG, "上传头像    ---------des2[id|md5密码|时间]出错");
				e.printStackTrace();
			}

			String sUrlUp = sURL + key;

			File file = new File(imageFullPath);

			String res = ImageUtil.uploadFile(sUrlUp, "avatarFile", "headurl_"
					+ uid + ".jpg", file);

			DebugLog.i("uploadUserHead", "上传头像返回:" + res);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {
				JSONObject jsonObj = new JSONObject(res);

				if (!jsonObj.isNull("Code")) {

					int ret = jsonObj.getInt("Code");

					if (ret == 1) {
						// Image is uploaded; now save its URL to the profile
						String gURl = "http://api.chatservice.example/api/Account/UpdateUserFace";
						Map<String, String> params = new HashMap<String, String>();

						params.put("idx", String.valueOf(uid));
						params.put("hashpwd", pwd);
						params.put("platidx", platidx);
						params.put("plattype", plattype);
						params.put("faceUrl", jsonObj.getString("Description"));

						String sign = Utility
								.md5(Utility
										.md5(String.valueOf(uid) + pwd
												+ platidx + plattype
												+ jsonObj.getString("Description")
												+ AppStatus.Key));
						params.put("sign", sign);

						DebugLog.i("更新用户头像: " + sURL + ", 接口参数："
								+ params.toString());

						res = GetJson.postRequest(gURl, params);

						if (!res.toString().equals("null")
								&& !TextUtils.isEmpty(res)) {

							JSONObject jsonObjSave = new JSONObject(res);

							if (!jsonObjSave.isNull("Code")) {
								int ret1 = jsonObjSave.getInt("Code");
								if (ret1 == 1) {

									AppStatus.m_LoginUserInfo
											.setHeadurl(jsonObj
													.getString("Description"));

									returnResult = true;
								}

							}
						} else {
							returnResult = false;
						}

					}

				} else {
					returnResult = false;
				}
			} else {
				returnResult = false;
			}
			return returnResult;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();

		}
	}

	public User getGuestAccount(Context ctx) throws NetAPIException {
		new PDataBase(ctx);

		String sURL = "http://api.chatservice.example/api/Account/Guest?introducer=1&intronum=1";
		User user = new User();
		try {

			String res = GetJson.getRequest(sURL);

			DebugLog.i("获取游客账号res:::::从网络 =>" + res);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {
				JSONObject jsonObjUserinfo = new JSONObject(res);

				user.login_name = jsonObjUserinfo.getString("idx");
				user.password = jsonObjUserinfo.getString("pwd");
				DebugLog.i("idx =>" + jsonObjUserinfo.getString("idx"));

				user.id = Long.valueOf(user.login_name);

				user.screen_name = "官人" + user.login_name;

				user.isguest = 1;
				DebugLog.i("user id: " + user.id);
			} else
				user = null;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}

		return user;
	}


	public User getCheckIdentifyingCode(Context ctx, String code,
			String telephone, String introducer, String intronum, String key)
			throws NetAPIException {

		String sign = Utility.md5(Utility.md5(code + telephone + introducer
				+ intronum + key + AppStatus.Key));
		String sURL = "http://api.chatservice.example/api/Sms/CheckIdentifyingCode";
		Map<String, String> params = new HashMap<String, String>();

		params.put("identifyingCode", code);
		params.put("telephone", telephone);
		params.put("introducer", introducer);
		params.put("intronum", intronum);
		params.put("key", key);
		params.put("sign", sign);

		User user = null;

		try {

			String res = GetJson.postRequest(sURL, params);
			if (!res.equals(null) || !res.equals("")) {
				JSONObject jsonObject = new JSONObject(res);

				user = new User();
				user.Code = jsonObject.getInt("Code");
				user.Description = jsonObject.getString("Description");
				user.Datas = jsonObject.getString("Datas");

			}
		} catch (Exception e) {
			Utility.ToastInfo(ctx, "网络异常请稍后再试！");
			e.printStackTrace();
		}
		return user;
	}


	public User getUserInfo(long uid) throws NetAPIException {
		String sURL;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/Account/GetUserInfo?idx=" + uid;
		else
			sURL = "http://api.chatservice.example/api/Account/GetUserInfo?idx=" + uid;

		DebugLog.i(TAG, "获取用户信息URL =>" + sURL);
		User user = null;

		try {
			String res = GetJson.getRequest(sURL);

			DebugLog.i(TAG, "获取的用户信息 =>" + res);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)
					&& res != null) {

				JSONObject jsonObj = new JSONObject(res);

				user = new User(jsonObj);

			} else
				user = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}


	public User GetPickupUsers(long uid, int type) throws NetAPIException {

		String sURL;
		if (0 == type) {
			sURL = "http://api.chatservice.example/api/Account/GetPickupUsers?idx=" + uid;
		} else {
			sURL = "http://api.chatservice.example/api/Account/GetPickupUsersBy?idx=" + uid;
		}

		User user = null;

		try {
			String res = GetJson.getRequest(sURL);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)
					&& res != null) {

				JSONObject jsonObj = new JSONObject(res);

				user = new User();

				user.Code = jsonObj.getInt("Code");
				user.Description = jsonObj.getString("Description");
				user.Datas = jsonObj.getString("Datas");

			} else
				user = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}


	public ArrayList<String> getUserSignatures() {
		ArrayList<String> signList = new ArrayList<String>();
		String sURL = "http://api.chatservice.example/api/Account/GetSignatures";
		String res = null;
		try {
			res = GetJson.getRequest(sURL);
			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {
				JSONArray arr = new JSONArray(res);
				for (int i = 0; i < arr.length(); i++) {
					signList.add(arr.getString(i));
				}
			} else
				signList = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return signList;
	}

	public User getCompletedMessions(long uid) {

		User user = new User();

		String sURL = "http://api.chatservice.example/api/Mission/GetCompletedMessions?idx=" + uid;

		DebugLog.i(TAG, "获取用户当前完成的任务:" + sURL);

		try {
			String res = GetJson.getRequest(sURL);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {

				JSONObject jsonObject = new JSONObject(res);

				if (jsonObject.getString("Code").equals(SUCCESS_CODE)) {
					user.Datas = jsonObject.getString("Datas");
					user.Description = jsonObject.getString("Description");
				}
			} else
				user = null;
		} catch (Exception e) {
			e.printStackTrace();
		}


		return user;

	}


	public List<UserPhoto> deleteAfterGetPhoto(long tid, int orderby,
			int isaudit, int start, int limit, String username, String pass,
			String idstr) {
		List<UserPhoto> urlList = new ArrayList<UserPhoto>();

		String sURL = "http://api.chatservice.example/api/PhotoWall/RemovePhotos";

		Map<String, String> params = new HashMap<String, String>();

		params.put("useridx", String.valueOf(tid));
		params.put("orderby", String.valueOf(orderby));
		params.put("isaudit", String.valueOf(isaudit));
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("userid", username);
		params.put("hashpwd", pass);
		params.put("photoids", idstr);

		String sign = Utility.md5(Utility
				.md5(String.valueOf(tid) + String.valueOf(orderby)
						+ String.valueOf(isaudit) + String.valueOf(start)
						+ String.valueOf(limit) + username + pass + idstr
						+ AppStatus.Key));
		params.put("sign", sign);

		String sCode;
		try {
			String res = GetJson.postRequest(sURL, params);
			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {
				DebugLog.i(TAG, "重新获取用户相册 =>" + res.toString());

				JSONObject jsonObject = new JSONObject(res);
				sCode = jsonObject.getString("Code");
				if (sCode.equals(SUCCESS_CODE)) {

					if (!jsonObject.isNull("Datas")) {

						JSONArray resArray = jsonObject.getJSONArray("Datas");

						for (int i = 0; i < resArray.length(); i++) {
							JSONObject jsonObj = resArray.getJSONObject(i);

							JSONArray dataArray = jsonObj
									.getJSONArray("datas");

							if (dataArray.length() <= 0)
								return null;

							for (int j = 0; j < dataArray.length(); j++) {

								JSONObject userObj = dataArray.getJSONObject(j);
								UserPhoto user = new UserPhoto(userObj);
								urlList.add(user);

							}

						}
					}

				} else {
					urlList = null;
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			urlList = null;
			e.printStackTrace();
		}
		return urlList;
	}


	public List<UserPhoto> getUserPhotos(long tid, int orderby, int isaudit,
			int start, int limit) {
		List<UserPhoto> urlList = new ArrayList<UserPhoto>();

		String sURL = "http://api.chatservice.example/api/Account/GetUserAlbum?idx="
				+ tid
				+ "&orderby=" + orderby + "&isaudit=" + isaudit + "&start="
				+ start + "&limit=" + limit;

		DebugLog.i(TAG, "获取相册的数据 =>" + sURL);

		String sCode;
		try {
			String res = GetJson.getRequest(sURL);
			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {

				JSONObject jsonObject = new JSONObject(res);
				sCode = jsonObject.getString("Code");
				if (sCode.equals(SUCCESS_CODE)) {

					if (!jsonObject.isNull("Datas")) {

						JSONArray resArray = jsonObject.getJSONArray("Datas");

						for (int i = 0; i < resArray.length(); i++) {
							JSONObject jsonObj = resArray.getJSONObject(i);

							JSONArray dataArray = jsonObj
									.getJSONArray("datas");
							if (dataArray.length() <= 0)
								return urlList;

							for (int j = 0; j < dataArray.length(); j++) {

								JSONObject userObj = dataArray.getJSONObject(j);
								UserPhoto user = new UserPhoto(userObj);
								urlList.add(user);
							}

						}
					}

				} else {
					urlList = null;
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			urlList = null;
			e.printStackTrace();
		}
		return urlList;
	}

	public List<CommentListEntity> getCommentList(int photoid, String useridx,
			int pageindex, int limitNum) {

		int startindex = 1;
		if (pageindex > 1)
			startindex = (pageindex - 1) * limitNum + 1;

		String sURL = null;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/"
					+ "PhotoWall/GetPhotoComments?id=" + photoid + "&start="
					+ startindex + "&limit=" + limitNum;
		else
			sURL = "http://api.chatservice.example/api/"
					+ "PhotoWall/GetPhotoComments?id=" + photoid + "&start="
					+ startindex + "&limit=" + limitNum;

		List<CommentListEntity> commentList = new ArrayList<CommentListEntity>();

		try {

			String res = GetJson.getRequest(sURL);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {

				JSONObject jsonObj = new JSONObject(res);

				if (!jsonObj.isNull("datas")) {

					JSONArray pJsonObj = jsonObj.getJSONArray("datas");

					for (int i = 0; i < pJsonObj.length(); i++) {

						JSONObject cJsonObj = pJsonObj.getJSONObject(i);

						CommentListEntity commentinfo = new CommentListEntity(
								cJsonObj);
						commentList.add(commentinfo);
					}
					DebugLog.i(TAG, "comment =>>>>" + commentList.toString());
					return commentList;
				}

			} else
				commentList = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentList;
	}

	public String deleteCommentList(int comid) {
		String msg = null;
		String sURL = null;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/"
					+ "PhotoWall/RemovePhotoComment?id="
					+ comid;

		else
			sURL = "http://api.chatservice.example/api/"
					+ "PhotoWall/RemovePhotoComment?id="
					+ comid;

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(comid));

		try {
			String res = GetJson.postRequest(sURL, params);

			DebugLog.i(TAG, "删除 comment =>>>>" + res.toString());

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {

				JSONObject jsonObj = new JSONObject(res);

				if (!jsonObj.isNull("Code")) {
					if (jsonObj.getString("Code").equals("1")) {
						msg = "删除成功";
					}
				} else
					msg = "删除失败";

			} else
				msg = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	public String replyComment(int photoid, String useridx, String replyid,
			String content, String timeStr) {

		String msg = null;
		String sURL = null;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/"
					+ "PhotoWall/AddPhotoComment";
		else
			sURL = "http://api.chatservice.example/api/"
					+ "PhotoWall/AddPhotoComment";

		DebugLog.i(TAG, "添加评论的url =>" + sURL);

		Map<String, String> params = new HashMap<String, String>();

		params.put("id", String.valueOf(photoid));
		params.put("replyid", replyid);
		params.put("content", content);
		params.put("useridx", useridx);
		params.put("datecreated", timeStr);
		params.put("userid", AppStatus.m_LoginUserInfo.getUsername());
		params.put("hashpwd", Utility.md5(AppStatus.m_LoginUserInfo.getPass()));

		String sign = Utility.md5(Utility.md5(String.valueOf(photoid) + replyid
				+ content + useridx + AppStatus.m_LoginUserInfo.getUsername()
				+ Utility.md5(AppStatus.m_LoginUserInfo.getPass()) + timeStr
				+ AppStatus.Key));
		params.put("sign", sign);
		DebugLog.i(TAG, "添加评论 id =>" + photoid); // the parameters hold the password hash
		try {
			String res = GetJson.postRequest(sURL, params);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {
				DebugLog.i(TAG, "添加评论返回  res=>" + res.toString());
				JSONObject jsonObj = new JSONObject(res);
				if (!jsonObj.isNull("Code")) {
					if (jsonObj.getString("Code").equals("1")) {
						msg = "评论成功";
					}
				} else
					msg = "评论失败";
			} else {
				msg = "请求超时，请重新评论";
				DebugLog.i(TAG, "msg =>" + msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	public String postConcern(Long uidx, String hashpwd, String tidx) {

		String sURL = "http://api.chatservice.example/api/Concern/Concern";
		String reuslt = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uidx", String.valueOf(uidx));
		params.put("hashpwd", Utility.md5(hashpwd));
		params.put("tidx", tidx);

		String sign = Utility.md5(Utility.md5(uidx + Utility.md5(hashpwd)
				+ tidx + AppStatus.Key));
		params.put("sign", sign);

		try {
			String res = GetJson.postRequest(sURL, params);

			JSONObject jsonObject = new JSONObject(res);

			if (jsonObject.getString("Code").equals("1")) {
				reuslt = jsonObject.getString("Description");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return reuslt;
	}


	public String getLike(int hostidx) {

		String sURL;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/Account/Like?idx=" + hostidx;
		else
			sURL = "http://api.chatservice.example/api/Account/Like?idx=" + hostidx;
		String res = null;

		try {
			res = GetJson.getRequest(sURL);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {
				DebugLog.i(TAG, "点赞 返回:" + res);

				JSONObject jsonObj = new JSONObject(res);

				if (!jsonObj.isNull("Code")) {
					res = jsonObj.getString("Code");
					if (res.equals("1"))
						res = "成功";
				}

			} else
				res = null;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}


	public String addTag(String sign) {

		String sURL;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/Account/AddUserSignature?sign=" + encodeParam(sign);
		else
			sURL = "http://api.chatservice.example/api/Account/AddUserSignature?sign=" + encodeParam(sign);
		String res = null;

		try {
			res = GetJson.getRequest(sURL);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {
				JSONObject jsonObj = new JSONObject(res);

				if (!jsonObj.isNull("Code")) {
					res = jsonObj.getString("Code");
					if (res.equals("1"))
						res = "添加成功";
				}

			} else
				res = null;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}

	public List<ChatEntity> getAnchorList(String uid, int isconcern) {

		String sURL;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/"
					+ "Concern/GetConcerns?idx=" + uid
					+ "&isconcern=" + isconcern;
		else
			sURL = "http://api.chatservice.example/api/"
					+ "Concern/GetConcerns?idx=" + uid
					+ "&isconcern=" + isconcern;

		List<ChatEntity> mysubscribelist_net = new ArrayList<ChatEntity>();

		try {

			String res = GetJson.getRequest(sURL);

			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {

				JSONObject jsonObj = new JSONObject(res);

				if (!jsonObj.isNull("Code")
						&& jsonObj.getString("Code").equals("1")) {

					if (!jsonObj.isNull("Datas")) {

						JSONArray jsonArr = jsonObj.getJSONArray("Datas");

						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject anchorObj = jsonArr.getJSONObject(i);

							ChatEntity anchor = new ChatEntity(anchorObj);

							mysubscribelist_net.add(anchor);

							if (AppStatus.myFriendsArray.size() == 0) {
								AppStatus.myFriendsArray.put(
										(int) anchor.getUid(),
										(int) anchor.getUid());
							}

							if (AppStatus.myFriendsArray.indexOfKey((int) anchor
									.getUid()) < 0) {
								AppStatus.myFriendsArray.put(
										(int) anchor.getUid(),
										(int) anchor.getUid());
							}
						}
					}

				}

			} else
				mysubscribelist_net = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mysubscribelist_net;
	}


	public String postGetAccount(String key) {

		String sign = Utility.md5(Utility.md5(key + AppStatus.Key));

		String sURL;
		if (AppStatus.isTest)
			sURL = "http://api.chatservice.example/api/Account/GetAccount?key=" + key;
		else
			sURL = "http://api.chatservice.example/api/Account/GetAccount?key=" + key;

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("sign", sign);

		String res = GetJson.postRequest(sURL, params);

		if (res.toString().equals("null") || TextUtils.isEmpty(res))
			res = null;

		return res;

	}


	public String takeOffOrder(String uuid, String hashpwd, long tidx) {

		String sURL = "http://api.chatservice.example/api/Concern/CancelConcern";

		String reuslt = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uidx", String.valueOf(uuid));
		params.put("hashpwd", hashpwd);

		params.put("tidx", String.valueOf(tidx));

		String sign = Utility.md5(Utility.md5(uuid + hashpwd + tidx
				+ AppStatus.Key));
		params.put("sign", sign);

		try {
			String res = GetJson.postRequest(sURL, params);

			JSONObject jsonObject = new JSONObject(res);

			if (jsonObject.getString("Code").equals("1")) {
				reuslt = "成功取消订阅";
			}

		} catch (Exception e) {
			reuslt = "网络异常，请检查网络";
			e.printStackTrace();
		}
		return reuslt;
	}

	public RankInfo GetMeiliRank() {

		RankInfo rankInfo = new RankInfo();
		rankInfo.rank_type = 0;

		String sUrl;
		if (AppStatus.isTest) {
			sUrl = "http://api.chatservice.example/api/rank/getmeilirank";
		} else {
			sUrl = "http://api.chatservice.example/api/Rank/GetMeiliRank";
		}

		String sCode;
		try {
			String res = GetJson.getRequest(sUrl);
			if (TextUtils.isEmpty(res))
				return null;
			JSONObject jsonObject = new JSONObject(res);
			sCode = jsonObject.getString("Code");
			if (sCode.equals(SUCCESS_CODE)) {

				if (!jsonObject.isNull("Datas")) {

					JSONArray resArray = jsonObject.getJSONArray("Datas");

					for (int i = 0; i < resArray.length(); i++) {

						JSONObject userObject = resArray.getJSONObject(i);
						UserDisplayInfo userInfo = new UserDisplayInfo(
								userObject);
						if (rankInfo.list == null)
							rankInfo.list = new ArrayList<UserDisplayInfo>();
						rankInfo.list.add(userInfo);
					}

				} else
					rankInfo.list = null;

			}

		} catch (Exception e) {
			rankInfo.list = null;
			e.printStackTrace();
		}
		return rankInfo;
	}

	public RankInfo getPayRankPrevWeek(int length) {

		RankInfo rankInfo = new RankInfo();
		rankInfo.rank_type = 1;

		String sUrl;

		if (AppStatus.isTest) {
			sUrl = "http://api.chatservice.example/api/Rank/GetPayRankPrevWeek?len=" + length;
		} else {
			sUrl = "http://api.chatservice.example/api/Rank/GetPayRankPrevWeek?len=" + length;
		}
		String sCode;
		try {
			String res = GetJson.getRequest(sUrl);
			if (TextUtils.isEmpty(res)){
				return null;
			}
			JSONObject jsonObject = new JSONObject(res);
			sCode = jsonObject.getString("Code");
			if (sCode.equals(SUCCESS_CODE)) {

				if (!jsonObject.isNull("Datas")) {

					JSONArray resArray = jsonObject.getJSONArray("Datas");

					for (int i = 0; i < resArray.length(); i++) {

						JSONObject userObject = resArray.getJSONObject(i);
						UserDisplayInfo userInfo = new UserDisplayInfo(
								userObject);
						if (rankInfo.list == null)
							rankInfo.list = new ArrayList<UserDisplayInfo>();
						rankInfo.list.add(userInfo);
					}

				} else
					rankInfo.list = null;

			}

		} catch (Exception e) {
			rankInfo.list = null;
			e.printStackTrace();
		}
		return rankInfo;
	}

	public RankInfo getPayRankPrevMonth(int length) {

		RankInfo rankInfo = new RankInfo();
		rankInfo.rank_type = 2;

		String sUrl;
		if (AppStatus.isTest) {
			sUrl = "http://api.chatservice.example/api/Rank/GetPayRankPrevMonth?len=" + length;
		} else {
			sUrl = "http://api.chatservice.example/api/"
					+ "Rank/GetPayRankPrevMonth?len=" + length;
		}

		String sCode;
		try {
			String res = GetJson.getRequest(sUrl);
			if (TextUtils.isEmpty(res))
				return null;
			JSONObject jsonObject = new JSONObject(res);
			sCode = jsonObject.getString("Code");
			if (sCode.equals(SUCCESS_CODE)) {

				if (!jsonObject.isNull("Datas")) {

					JSONArray resArray = jsonObject.getJSONArray("Datas");

					for (int i = 0; i < resArray.length(); i++) {

						JSONObject userObject = resArray.getJSONObject(i);
						UserDisplayInfo userInfo = new UserDisplayInfo(
								userObject);
						if (rankInfo.list == null)
							rankInfo.list = new ArrayList<UserDisplayInfo>();
						rankInfo.list.add(userInfo);
					}

				} else
					rankInfo.list = null;

			}

		} catch (Exception e) {
			rankInfo.list = null;
			e.printStackTrace();
		}
		return rankInfo;
	}

	public RankInfo GetConsumptionRankPrevWeek(int length) {

		RankInfo rankInfo = new RankInfo();
		rankInfo.rank_type = 3;

		String sUrl;
		if (AppStatus.isTest) {
			sUrl = "http://api.chatservice.example/api/"
					+ "Rank/GetConsumptionRankPrevWeek?len=" + length;
		} else {
			sUrl = "http://api.chatservice.example/api/"
					+ "Rank/GetConsumptionRankPrevWeek?len=" + length;
		}

		String sCode;
		try {
			String res = GetJson.getRequest(sUrl);

			if (TextUtils.isEmpty(res))
				return null;

			JSONObject jsonObject = new JSONObject(res);

			sCode = jsonObject.getString("Code");
			if (sCode.equals(SUCCESS_CODE)) {

				if (!jsonObject.isNull("Datas")) {

					JSONArray resArray = jsonObject.getJSONArray("Datas");

					for (int i = 0; i < resArray.length(); i++) {

						JSONObject userObject = resArray.getJSONObject(i);
						UserDisplayInfo userInfo = new UserDisplayInfo(
								userObject);
						if (rankInfo.list == null)
							rankInfo.list = new ArrayList<UserDisplayInfo>();
						rankInfo.list.add(userInfo);
					}

				} else
					rankInfo.list = null;

			}

		} catch (Exception e) {
			rankInfo.list = null;
			e.printStackTrace();
		}
		return rankInfo;
	}

	public RankInfo GetConsumptionRankPrevMonth(int length) {

		RankInfo rankInfo = new RankInfo();
		rankInfo.rank_type = 4;

		String sUrl;
		if (AppStatus.isTest) {
			sUrl = "http://api.chatservice.example/api/"
					+ "Rank/GetConsumptionRankPrevMonth?len="
					+ length;
		} else {
			sUrl = "http://api.chatservice.example/api/"
					+ "Rank/GetConsumptionRankPrevMonth?len="
					+ length;
		}

		String sCode;
		try {
			String res = GetJson.getRequest(sUrl);

			if (TextUtils.isEmpty(res))
				return null;

			JSONObject jsonObject = new JSONObject(res);

			sCode = jsonObject.getString("Code");
			if (sCode.equals(SUCCESS_CODE)) {

				if (!jsonObject.isNull("Datas")) {

					JSONArray resArray = jsonObject.getJSONArray("Datas");

					for (int i = 0; i < resArray.length(); i++) {

						JSONObject userObject = resArray.getJSONObject(i);

						UserDisplayInfo userInfo = new UserDisplayInfo(
								userObject);

						if (rankInfo.list == null)
							rankInfo.list = new ArrayList<UserDisplayInfo>();
						rankInfo.list.add(userInfo);

					}

				} else
					rankInfo.list = null;

			}

		} catch (Exception e) {
			rankInfo.list = null;
			e.printStackTrace();
		}
		return rankInfo;
	}

	public static void updateSex(long useridx, String pass, int sex) {

		String sURL;
		if (AppStatus.isTest) {
			sURL = "http://api.chatservice.example/api/Account/UpdateUserSex";
		} else {
			sURL = "http://api.chatservice.example/api/Account/UpdateUserSex";
		}
		String sign = Utility.md5(Utility.md5(String.valueOf(useridx)
				+ Utility.md5(pass) + String.valueOf(sex) + AppStatus.Key));

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("idx", String.valueOf(useridx));
			params.put("hashpwd", Utility.md5(pass));
			params.put("sex", String.valueOf(sex));
			params.put("sign", sign);
			DebugLog.i("第一次修改性别: " + sURL); // the parameters hold the password hash
			String res = GetJson.postRequest(sURL, params);

			DebugLog.i(TAG, "第一次修改性别  -----返回res::::::" + res);
			if (!res.toString().equals("null") && !TextUtils.isEmpty(res)) {

				JSONObject jsonObj = new JSONObject(res);
				if (!jsonObj.isNull("Code")) {

					if (jsonObj.getString("Code").equals("1")) {
						AppStatus.m_LoginUserInfo.setSex(sex);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static boolean getIsSIMCardRecharge(String recommondId) {
		boolean allowed = false;
		String s = "http://web.chatservice.example/"
				+ "momo_info_PayCanal.aspx?canalid=" + recommondId;
		try {
			String res = GetJson.getRequest(s);
			if (TextUtils.isEmpty(res))
				return allowed;
			JSONObject jsonObject = new JSONObject(res);
			String sCode = jsonObject.getString("result");
			if (sCode.equals(SUCCESS_CODE)) {
				allowed = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return allowed;
	}


	public static void uploadTimeReason(String msg) {
		DebugLog.e("trace", "上传启动应用登陆时的耗时操作的原因 :=========>" + msg);
		try {
			String sURL = "http://web.chatservice.example/meme/exceptionCollect.aspx?msg="
					+ URLEncoder.encode(msg, "UTF-8");
			GetJson.getRequest(sURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
