/*
 * Wraps TelephonyManager to read the line-1 phone number and to map the SIM's IMSI prefix to a
 * carrier name or numeric id.
 */
package whisper.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SIMCardInfo {
	private TelephonyManager telephonyManager;
	/**
	 * Overwritten by each provider lookup.
	 */
	private String IMSI;// SIM卡唯一标识：IMSI 国际移动用户识别码

	public SIMCardInfo(Context context) {
		// 取得相关系统服务
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取手机号码
	 */
	public String getNativePhoneNumber() {
		String NativePhoneNumber = null;
		// TelephonyManager returns null when the number is unavailable.
		NativePhoneNumber = telephonyManager.getLine1Number();
		return NativePhoneNumber;
	}

	public String getProvidersName() {
		String ProvidersName = null;
		// 返回唯一的用户ID;就是这张卡的编号
		IMSI = telephonyManager.getSubscriberId();
		// IMSI号前面3位460是国家，紧接着后面2位00是中国移动，01是中国联通，03是中国电信。
		if(!TextUtils.isEmpty(IMSI)){
			// Example: "46002…" maps to China Mobile and "46001…" to China Unicom. Any other
			// prefix, and a null or empty IMSI, give the failure text.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			} else {
				ProvidersName = "获取运营商失败";
			}			
		}else{
			ProvidersName = "获取运营商失败";
		}
		return ProvidersName;
	}
	
	
	/**
	 * Returns 2 for mobile, 1 for unicom and 3 for telecom. It returns 0 for an empty IMSI and
	 * also for an unknown prefix, which keeps the initial value.
	 */
	public int getProvidersID() {
		int ProvidersID = 0;
		// 返回唯一的用户ID;就是这张卡的编号
		IMSI = telephonyManager.getSubscriberId();
		// IMSI号前面3位460是国家，紧接着后面2位00是中国移动，01是中国联通，03是中国电信。
		if(IMSI!=null && !"".equals(IMSI)){
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersID = 2;	//移动
			} else if (IMSI.startsWith("46001")) {
				ProvidersID = 1;	//联通
			} else if (IMSI.startsWith("46003")) {
				ProvidersID = 3;	//电信
			}
		}else {
			ProvidersID = 0;	//获取运营商失败
		}
		return ProvidersID;
	}
}
