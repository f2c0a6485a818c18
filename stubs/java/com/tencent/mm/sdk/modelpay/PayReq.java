// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk) class modelpay.PayReq
// (the SDK is not served by any registry here with this package name): asks WeChat to pay an order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Lacks the SDK's partnerId, nonceStr, timeStamp, packageValue and sign fields.
 */
public class PayReq extends BaseReq {

	public String appId;
	/** The order WeChat is asked to pay. */
	public String prepayId;
}
