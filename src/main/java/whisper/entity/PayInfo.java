/*
 * A public-field record of one payment request; type starts at -1, which matches neither
 * documented payment code.
 */
package whisper.entity;

public class PayInfo {
	
	public int type = -1; //0 微信支付，1支付宝支付
	public String orderID;
	public double amount;	
	public String content;  
	public String zcidx;//推广ID  
	
	
	public int vvtext;
	public String subject;
	public String userid;
	public int cash;
	public int payType;
}
