/*
 * Runs a two-step recharge screen: page 0 of a pager offers coin packs or VIP plans, and page 1
 * offers Alipay or WeChat for the chosen item. Choosing a pack calls gotoPay, which stores the
 * selection in payAmount, payType, payCash and payExt and moves to page 1. cancelPay clears those
 * fields and returns to page 0; onResume also calls it, then starts getUserPayTask to reload the
 * balance. That task sets rechargeFlag when the balance has risen since the first load. Leaving
 * through the title back button or the Back key sends message 1929 carrying that flag to handler,
 * which may reopen the chat room with it and then finishes.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.util.DebugLog;
import whisper.util.GetJson;
import whisper.util.PayCenter;
import whisper.util.Utility;
import whisper.view.TitleView;
import whisper.view.rechargeViewPager;

public class RechargeCenter extends FragmentActivity {

	private SMSSendResultReceiver mSMSReceiver = new SMSSendResultReceiver();
	private IntentFilter mSMSResultFilter = new IntentFilter();
	/**
	 * Created lazily by the first WeChat action and then shared by all three WeChat click
	 * handlers.
	 */
	private IWXAPI mWeixinAPI;
	
	
	private TextView tvAccount;
	private TextView tvLevel;
	private TextView tvAmount;
	private rechargeViewPager vpStepPager;
	private List<View> listViews;
	private View viewStep1;
	private View viewStep2;
	private TextView tvPageStepTips;
	/**
	 * Current pager page, 0 or 1; the pager has two pages, so pageStep%2 == 1 simply means the
	 * payment-method page.
	 */
	private int pageStep;
	private TextView tvPayForCoin;
	private TextView tvPayForVip;
	private LinearLayout llPayForCoinWrapper;
	private LinearLayout llPayForVipWrapper;
	private TextView tvPaySelectedResult;
	private PDataBase db = null;
	private Button btnRechargeTestALI;
	private Button btnRechargeTestSMS;
	private PayCenter mPayCenter;
	/**
	 * Price in yuan of the current selection; 0 means nothing is selected, and onPageSelected uses
	 * that to refuse page 1.
	 */
	private int payAmount = 0;
	/**
	 * 0 for coins and 1 for VIP, as passed to gotoPay.
	 */
	private int payType = 0;
	/**
	 * Coins granted by the selection, e.g. 400000 for the 200 yuan coin pack.
	 */
	private int payCash = 0;
	/**
	 * 0 for coin packs, 1 or 2 for the 100 and 200 yuan VIP plans; passed to CreateSystemOrder by
	 * the page 1 buttons.
	 */
	private int payExt = 0;
	/**
	 * Caller tag from the launching intent; stays "" when absent, so handler skips the chat room
	 * return.
	 */
	private String rechargeFrom = "";
	/**
	 * True only when the latest balance reload found more coins than the previous one; sent to
	 * handler on exit.
	 */
	private boolean rechargeFlag = false;
	/**
	 * Balance baseline for rechargeFlag; 0 is treated as not yet loaded.
	 */
	private int cash = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vouchercenter);
		initTitle();
		mPayCenter = new PayCenter(this,null);
		initView();
		pageStep = 0;
		db = new PDataBase(this);
		TextView ad = (TextView)findViewById(R.id.advertisement_txt);
		ad.setText(AppStatus.recharge);
		
		// Only the value "ChatRoom" changes behaviour, in handler.
		if(getIntent().hasExtra("rechargeFrom")){
			rechargeFrom = getIntent().getStringExtra("rechargeFrom");
		}
		

	}

	private void initTitle() {
		TitleView title = new TitleView(
				(RelativeLayout) findViewById(R.id.title_layout), "充值中心", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// On the payment page the back button only cancels the selection; elsewhere it
				// reports rechargeFlag and closes.
				if(pageStep%2 == 1){
					cancelPay();
				}else{
					// handler also calls finish() when it processes 1929, so the activity is
					// finished both here and there.
					handler.sendMessage(handler.obtainMessage(1929, rechargeFlag));
				RechargeCenter.this.finish();
				}
				
			}
		});

	}

	private void initView() {
		tvAccount = (TextView)findViewById(R.id.tvAccount); 
		tvAccount.setText(AppStatus.m_LoginUserInfo.getNickname());
		tvLevel =(TextView)findViewById(R.id.tvLevel);
		tvAmount = (TextView)findViewById(R.id.tvAmount); 
		
		listViews = new ArrayList<View>();
		
		// Both step pages are inflated once and kept in listViews, so the adapter always adds and
		// removes the same two View instances.
		viewStep1 = LayoutInflater.from(this).inflate(R.layout.rechargecenterstep1, null);
		viewStep2 = LayoutInflater.from(this).inflate(R.layout.rechargecenterstep2, null);
		listViews.add(viewStep1);
		listViews.add(viewStep2);
		
		
		
		vpStepPager = (rechargeViewPager)findViewById(R.id.viewpagerStep);
		vpStepPager.setAdapter(new PagerAdapter() {
			
			@Override
			public int getCount() {
				return listViews.size();
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the page View itself
				// as its key object.
				return arg0 == arg1;
			}
			
			// Adds the cached page at index 0 of the container and returns it as the key;
			// destroyItem removes the same instance, so the page keeps its listeners and text when
			// re-added.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(listViews.get(position), 0);
				return listViews.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				DebugLog.i("isViewFromObject", "position:" + position);
				((ViewPager) container).removeView(listViews.get(position));
				
			}
		});
		
		vpStepPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int step) {
				// A switch to page 1 with payAmount 0 bounces back to page 0, which fires this
				// listener again with step 0 and sets the step-1 tips.
				pageStep = step;
				if(pageStep%2 == 1 && payAmount == 0){
					vpStepPager.setCurrentItem(0);
					return;
				}
				
				if(pageStep%2 == 0){
					tvPageStepTips.setText(R.string.recharge_center_step_tips_1);
				}
				
				else{
					tvPageStepTips.setText(R.string.recharge_center_step_tips_2);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Consuming every touch keeps the user from swiping between steps; pages change only
		// through gotoPay and cancelPay calling setCurrentItem.
		vpStepPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		vpStepPager.setNoScroll(true);
		// Looked up after the listener is set, which is enough because the listener only runs on
		// later page changes.
		tvPageStepTips = (TextView)findViewById(R.id.recharge_center_step_tip);
		
		tvPayForCoin = (TextView)viewStep1.findViewById(R.id.payForCoin);
		tvPayForVip = (TextView)viewStep1.findViewById(R.id.payForVip);
		llPayForCoinWrapper =(LinearLayout)viewStep1.findViewById(R.id.payForCoinWrapper);
		llPayForVipWrapper =(LinearLayout)viewStep1.findViewById(R.id.payForVipWrapper);
		
// The two tabs toggle which price list is visible and swap their selected and normal backgrounds;
// they do not change any pay field.
tvPayForCoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tvPayForCoin.setBackgroundResource(R.drawable.recharge_pay_for_type_wrapper_left_selected);
				tvPayForCoin.setTextColor(getResources().getColor(R.color.back_button_normal));
				tvPayForVip.setBackgroundResource(R.drawable.recharge_pay_for_type_wrapper_right_normal); 
				tvPayForVip.setTextColor(getResources().getColor(R.color.recharge_text_bg));
				llPayForCoinWrapper.setVisibility(View.VISIBLE);
				llPayForVipWrapper.setVisibility(View.GONE);
				
				
			}
		});
		tvPayForVip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tvPayForVip.setBackgroundResource(R.drawable.recharge_pay_for_type_wrapper_right_selected);
				tvPayForVip.setTextColor(getResources().getColor(R.color.back_button_normal));
				tvPayForCoin.setBackgroundResource(R.drawable.recharge_pay_for_type_wrapper_left_normal); 
				tvPayForCoin.setTextColor(getResources().getColor(R.color.recharge_text_bg));
				llPayForVipWrapper.setVisibility(View.VISIBLE);
				llPayForCoinWrapper.setVisibility(View.GONE);
			}
		});
		
		// Each coin pack calls gotoPay with its price in yuan and type 0; gotoPay maps the price
		// to the coin count.
		LinearLayout llpayCoin50 = (LinearLayout)viewStep1.findViewById(R.id.ll_pay_coin_50);
		llpayCoin50.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoPay(50,0);
				
			}
		});
		
		LinearLayout llpayCoin100 = (LinearLayout)viewStep1.findViewById(R.id.ll_pay_coin_100);
		llpayCoin100.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoPay(100,0);
				
			}
		});
		LinearLayout llpayCoin200 = (LinearLayout)viewStep1.findViewById(R.id.ll_pay_coin_200);
		llpayCoin200.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoPay(200,0);
					
			}
		});
		
		LinearLayout llpayCoin300 = (LinearLayout)viewStep1.findViewById(R.id.ll_pay_coin_300);
		llpayCoin300.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoPay(300,0);
					
			}
		});
		
		LinearLayout llpayCoin500 = (LinearLayout)viewStep1.findViewById(R.id.ll_pay_coin_500);
		llpayCoin500.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoPay(500,0);
					
			}
		});
		//联系微信号获取VIP
		LinearLayout ll = (LinearLayout)viewStep1.findViewById(R.id.weixin);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});
		
		// VIP plans call gotoPay with type 1; only 100 and 200 are handled there.
		LinearLayout llpayVip100 = (LinearLayout)viewStep1.findViewById(R.id.ll_pay_vip_100);
		llpayVip100.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoPay(100,1);
					
			}
		});
		
		
		LinearLayout llpayVip200= (LinearLayout)viewStep1.findViewById(R.id.ll_pay_vip_200);
		llpayVip200.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoPay(200,1);
					
			}
		});
		
		
		
		
		tvPaySelectedResult = (TextView)viewStep2.findViewById(R.id.paySelectedResult);
		
		LinearLayout llPayByAilpay= (LinearLayout)viewStep2.findViewById(R.id.payAlipay);
		llPayByAilpay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Places the order with the current selection fields; the fifth argument is 3 for
				// this Alipay entry, against 8 for the WeChat entry below.
				mPayCenter.CreateSystemOrder(AppStatus.m_LoginUserInfo.getUsername(), payAmount, payCash, payType, 3, payExt, "0", "么么充值", "么么充值");
			}
		});
		LinearLayout llPayByWechat = (LinearLayout)viewStep2.findViewById(R.id.payWechat);
		llPayByWechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without an installed WeChat app the order is never created; the user gets a
				// toast and stays on page 1.
				if(mWeixinAPI == null){
					mWeixinAPI = WXAPIFactory.createWXAPI(RechargeCenter.this, "YOUR_WECHAT_APP_ID", false);
				}
				if (!mWeixinAPI.isWXAppInstalled()) {
					Toast.makeText(RechargeCenter.this,"没有安装微信,无法执行此操作!",Toast.LENGTH_LONG).show();
					return;
				}
				
				mPayCenter.CreateSystemOrder(AppStatus.m_LoginUserInfo.getUsername(), payAmount, payCash, payType, 8, payExt, "0", "么么充值", "么么充值");
			}
		});
		
		
		TextView tvPayCancel = (TextView)viewStep2.findViewById(R.id.payCancel);
		TextView tvPayByAilpay = (TextView)viewStep2.findViewById(R.id.payAlipayTxt);
		TextView tvPayByWechat = (TextView)viewStep2.findViewById(R.id.payWechatTxt);
		
		tvPaySelectedResult.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_choose_on), null, null, null);
		tvPayByAilpay.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.paybyalipay), null, null, null);
		tvPayByWechat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.paybywechat), null, null, null); 
		tvPayCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancelPay();
			}
		});
		
		
	}

	/**跳转相应面额充值
	 * 
	 * @param mAmount 金额（元）
	 * @param mPayType 0 为充值币，1 为VIP
	 */
	private void gotoPay(int mAmount,int mPayType) {
		// Example: gotoPay(200,0) sets payCash to 400000 and payExt to 0, then shows the summary
		// and moves to page 1; each coin pack gives 2000 coins per yuan.
		payAmount = mAmount;
		payType = mPayType;
		String showStr = "您已选择充值：";
		if(mPayType ==0){
			payExt = 0;
			switch(mAmount){
			// An amount not listed in a switch leaves payCash, and for VIP payExt, at their
			// earlier values, and the summary holds only the prefix.
			case 50:
				showStr+= "10万币，合计￥" + mAmount;
				payCash = 100000;
				break;
			case 100:
				showStr+= "20万币，合计￥" + mAmount;
				payCash = 200000;
				break;
			case 200:
				showStr += "40万币，合计￥" + mAmount;
					payCash = 400000;
				break;
			case 300:
				showStr += "60万币，合计￥" + mAmount;
					payCash = 600000;
				break;
			case 500:
				showStr+= "100万币，合计￥" + mAmount;
				payCash = 1000000;
				break;
			}
		}else{
			// VIP plans pay 100 or 200 yuan and also grant 100000 or 200000 coins; payExt tells
			// the two plans apart.
			switch(mAmount){
				case 100:
					showStr += "VIP 送10万币，合计￥" + mAmount;
					payExt = 1;
					payCash = 100000;
					break;
				case 200:
					showStr += "VIP 送20万币，合计￥" + mAmount;
					payExt = 2;
					payCash = 200000;
					break;
			}
		}
		tvPaySelectedResult.setText(showStr);
		// Switching to page 1 triggers onPageSelected, which accepts it because payAmount was set
		// first.
		vpStepPager.setCurrentItem(1);
	}
	
	/**
	 * Resets every selection field, so a later switch to page 1 is rejected until gotoPay runs
	 * again.
	 */
	private void cancelPay(){
		this.payAmount = 0;
		this.payType = 0;
		this.payCash = 0;
		this.payExt = 0;
		vpStepPager.setCurrentItem(0);
	}
	
	/**显示选择支付方式的dialog
	 */
	public void  showPayType(final int payAmount,final int payCash,final int payExt){

		// Shows a bottom-anchored chooser with one button per payment channel; its orders use the
		// activity's payType field and always pass 0 as the ext value.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// The dialog is shown before its window is changed, and its content view is set only
		// afterwards.
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams winParams = window.getAttributes();
		winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setWindowAnimations(R.style.animfrombottom);
		window.setAttributes(winParams);
		window.setContentView(R.layout.dialog_rechargecenter);
		// This second gravity call replaces the TOP set earlier, so the dialog ends up at the
		// bottom.
		window.setGravity(Gravity.BOTTOM);

		// 按钮和按钮内容 声明
		Button btn_ailpay = (Button) window.findViewById(R.id.btn_ailpay);
		btn_ailpay.setText("支付宝支付 ("+payAmount+"元)");
		Button btn_weixinpay = (Button) window.findViewById(R.id.btn_weixinpay);
		btn_weixinpay.setText("微信支付 ("+payAmount+"元)");
		Button dialog_close = (Button) window.findViewById(R.id.btn_dialog_close);

		
		btn_ailpay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Channel 3 as on page 1; the dialog closes only after the order call returns.
					mPayCenter.CreateSystemOrder(AppStatus.m_LoginUserInfo.getUsername(), payAmount, payCash, payType, 3, 0, "0", "么么充值", "么么充值");	
					dialog.dismiss();
			}
		});
		
		btn_weixinpay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mWeixinAPI == null){
					mWeixinAPI = WXAPIFactory.createWXAPI(RechargeCenter.this, "YOUR_WECHAT_APP_ID", false);
				}
				if (!mWeixinAPI.isWXAppInstalled()) {
					Toast.makeText(RechargeCenter.this,"没有安装微信,无法执行此操作!",Toast.LENGTH_LONG).show();
					return;
				}
				mPayCenter.CreateSystemOrder(AppStatus.m_LoginUserInfo.getUsername(), payAmount, payCash, payType, 8, 0, "0", "么么充值", "么么充值"); 
				dialog.dismiss();
			}
		});
		
		dialog_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.gc();
				dialog.dismiss();
			}
		});
	}
		//提示联系微信号获取VIP
		public void showDialog() {
			// Not cancelable by Back or an outside touch, so it closes only through one of its two
			// buttons.
			final AlertDialog dialog = new AlertDialog.Builder(RechargeCenter.this)
					.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0x00000000));
			dialog.setCancelable(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setContentView(R.layout.dialog_recharge);
			TextView str = (TextView)window.findViewById(R.id.str);
			str.setText("是否联系微信号“"+AppStatus.weixinreturn+"”,\n获取VIP资格？");
			Button satisfaction = (Button) window
					.findViewById(R.id.satisfaction);
			Button yawp = (Button) window
					.findViewById(R.id.yawp);
			yawp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.gc();
					dialog.dismiss();
				}
			});
			// Copies AppStatus.weixinreturn to the clipboard and opens WeChat so the user can
			// paste the id there.
			satisfaction.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View v) {
					if(mWeixinAPI == null){
						mWeixinAPI = WXAPIFactory.createWXAPI(RechargeCenter.this, "YOUR_WECHAT_APP_ID", false);
					}
					// With no WeChat app installed this returns before dismiss(), leaving the
					// dialog open.
					if (!mWeixinAPI.isWXAppInstalled()) {
						Toast.makeText(RechargeCenter.this,"没有安装微信,无法执行此操作!",Toast.LENGTH_LONG).show();
						return;
					}
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					clip.setText(AppStatus.weixinreturn);
					Utility.ToastInfo(RechargeCenter.this, "微信号已复制");
					mWeixinAPI.openWXApp();
					System.gc();
					dialog.dismiss();
				}
			});
		}


	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the payment page cancels the selection and is consumed by returning true.
		if(keyCode == KeyEvent.KEYCODE_BACK && pageStep == 1){
			cancelPay();
		}else{
			// Back on page 0 reports rechargeFlag to handler; every other key goes to the default
			// handling unchanged.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				handler.sendMessage(handler.obtainMessage(1929, rechargeFlag));
			}
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	/**获取余额
	 */

	private class getOrderState extends AsyncTask<Void, Void, Integer> {
		private Context con;
		public getOrderState(Context context) {
			con = context;

		}
		@Override
		protected Integer doInBackground(Void... params) {
			
			
			int result = -1;
			String s = "http://pay.example/newpay/meme/PayBack_meme.ashx";
			
					String getUrl = new StringBuilder(s)
							.append("?useridx=10000&username=10000")
							.append("&password=")
							.append(Utility.md5("YOUR_PASSWORD")).toString();
		
					DebugLog.i("King","获取用户余额 url:" + s);
					try {
						String res = GetJson.getRequest(getUrl);
						if (!TextUtils.isEmpty(res)) {
							JSONObject jsonObjUserinfo = new JSONObject(res);
							result = jsonObjUserinfo.getInt("Cash");
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = 0;
					}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result > -1){
				tvAmount.setText(""+result);
			}else{
				tvAmount.setText("数据加载失败");
			}
			super.onPostExecute(result);
		}		
	}
	/**
	 * Logs success only for Activity.RESULT_OK; any other result code is logged as a failure for
	 * the KEY_PHONENUM extra.
	 */
	class SMSSendResultReceiver extends BroadcastReceiver{
		private static final String TAG = "SMSSendResultReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			String phoneNum = intent.getStringExtra("KEY_PHONENUM");
			switch(getResultCode()){
			case Activity.RESULT_OK:
				DebugLog.i(TAG, "king Send Message to " + phoneNum  + " success!");
				break;
			default:
				DebugLog.i(TAG, "king Send Message to " + phoneNum  + " fail!");
				break;
			}
		}
	}
	
	
	/* 判断充值状态，进行充值提示*/
	
	@Override
	protected void onResume() {
		// Clearing the selection here means the screen always resumes on page 0 with nothing
		// chosen.
		cancelPay();
		// A fresh task on every resume, so the balance and rechargeFlag are rechecked each time,
		// e.g. after returning from a payment app.
		getUserPayTask mGetUserPayTask = new getUserPayTask(this);
		mGetUserPayTask.execute();

		super.onResume();
	}
	private class getUserPayTask extends AsyncTask<Void, Void, Integer> {
		private Context con;
		public getUserPayTask(Context context) {
			con = context;

		}
		@Override
		protected Integer doInBackground(Void... params) {
			
			
			// -1 means an empty reply; an exception sets 0, which onPostExecute shows as a balance
			// of 0.
			int result = -1;
			String s = "http://pay.example/newpay/meme/PayBack_meme.ashx";
			
					String getUrl = new StringBuilder(s)
							.append("?useridx=")
							.append(AppStatus.m_LoginUserInfo.getUseridx())
							.append("&username=")
							.append(AppStatus.m_LoginUserInfo.getUsername())
							.append("&password=")
							.append(Utility.md5(AppStatus.m_LoginUserInfo.getPass())).toString();
		
					DebugLog.i("King","获取用户余额 url:" + s);
					try {
						String res = GetJson.getRequest(getUrl);
						if (!TextUtils.isEmpty(res)) {
							JSONObject jsonObjUserinfo = new JSONObject(res);
							// The stored user level and coins change only when the reply's Idx
							// equals the logged-in user's index.
							if (!jsonObjUserinfo.isNull("Idx")) {
								if (jsonObjUserinfo.getString("Idx").equals(
										AppStatus.m_LoginUserInfo.getUseridx())) {
									AppStatus.m_LoginUserInfo.setLevel(jsonObjUserinfo.getInt("Level"));
									AppStatus.m_LoginUserInfo.setCoin(jsonObjUserinfo.getInt("Cash"));
								}	
							}
							// Cash is read even when Idx is absent or different; a missing Cash
							// key throws and yields 0.
							result = jsonObjUserinfo.getInt("Cash");
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = 0;
					}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result > -1){
				tvAmount.setText(""+result);
				// Example: a first load of 500 sets cash to 500; a later load of 1500 sets cash to
				// 1500 and rechargeFlag true; another load of 1500 sets it false again.
				if(cash == 0){
					cash = result;
				}else if(cash < result){
					cash = result;
					rechargeFlag = true;
				}else{
					rechargeFlag = false;
				}
			}else{
				tvAmount.setText("数据加载失败");
				rechargeFlag = false;
			}
			// Runs after failures too, using whatever level AppStatus holds; a label other than
			// the three checked leaves the icon as it was.
			if(Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("普通用户")){
				tvLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.myinfo_iconuser), null);
			}else if(Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("VIP")){
				tvLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.myinfo_iconvip), null);
			}else if(Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("美女主持")){
				tvLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.myinfo_iconhost), null);
			}
			super.onPostExecute(result);
		}		
	}
	/**
	 * Created with no Looper argument while the activity is built, so messages are handled on that
	 * thread's looper, here the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1929:
				// The chat room return happens only when the launcher passed rechargeFrom
				// "ChatRoom" and AppStatus still holds that chat room activity.
				if(!TextUtils.isEmpty(rechargeFrom)){
					if(rechargeFrom.equals("ChatRoom")){
						// msg.obj is the boxed rechargeFlag from obtainMessage, so the cast to
						// Boolean always succeeds for 1929.
						boolean flag = (Boolean) msg.obj;
						//将充值标志传回聊天室
						if(AppStatus.chatroomApplication != null){
							// Reuses the chat room activity's own intent and adds RECHARGEFLAG
							// before starting it.
							Intent intent = AppStatus.chatroomApplication.getIntent();
							intent.putExtra("RECHARGEFLAG", flag);
							RechargeCenter.this.startActivity(intent);
						}
						
					}
				}
				
				// Finishes for every 1929 message, whether or not the chat room was restarted.
				RechargeCenter.this.finish();
				break;
				
			}
			super.handleMessage(msg);
		}
	};
	
}
