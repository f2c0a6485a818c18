// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk) class modelbase.BaseReq
// (the SDK is not served by any registry here with this package name).
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here, unlike the SDK's BaseReq, which has a transaction field, getType and bundle methods.
 */
public abstract class BaseReq {
}
