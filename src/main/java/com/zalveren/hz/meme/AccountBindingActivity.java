/*
 * Lists five account types and shows whether each is bound, reading the flags in the shared
 * AppStatus.m_LoginUserInfo bind info. Tapping an unbound row starts binding, through
 * UserBindOperation or, for the phone row, BindUserActivity. Tapping a bound row asks whether to
 * unbind. Unbinding posts a signed request from a background AsyncTask, and on success it clears
 * the matching shared flag and redraws the labels. onResume also redraws the labels, so bind
 * changes made on other screens show when the user returns.
 */
package com.zalveren.hz.meme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.util.DebugLog;
import whisper.util.GetJson;
import whisper.util.UserBindOperation;
import whisper.util.Utility;
import whisper.view.TitleView;

public class AccountBindingActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Each row sends its clicks to this activity's onClick, which tells the rows apart by view id.
	 */
	private LinearLayout QQaccount, sinaAccount, weixinAccount, zalverenAccount,
			phoneAccount;
	private TextView tvQQTips, tvWeChatTips, tvSinaWeiBoTips, tvZalveRenTips,
			tvMobileTips;

	/**
	 * Created in bind mode in onCreate, and used by onClick and onActivityResult.
	 */
	private UserBindOperation mUBO;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.accountbinding);

		initTitle();
		getview();
		mUBO = new UserBindOperation(this, UserBindOperation.OPERATION_TYPE_BIND);
	}

	private void getview() {

		QQaccount = (LinearLayout) findViewById(R.id.QQaccount);
		sinaAccount = (LinearLayout) findViewById(R.id.sinaAccount);
		weixinAccount = (LinearLayout) findViewById(R.id.weixinAccount);
		zalverenAccount = (LinearLayout) findViewById(R.id.zalverenAccount);
		phoneAccount = (LinearLayout) findViewById(R.id.phoneAccount);

		tvQQTips = (TextView) findViewById(R.id.QQaccount_tips);
		tvSinaWeiBoTips = (TextView) findViewById(R.id.sinaAccount_tips);
		tvWeChatTips = (TextView) findViewById(R.id.weixinAccount_tips);
		tvZalveRenTips = (TextView) findViewById(R.id.zalverenAccount_tips);
		tvMobileTips = (TextView) findViewById(R.id.phoneAccount_tips);

		QQaccount.setOnClickListener(this);
		sinaAccount.setOnClickListener(this);
		weixinAccount.setOnClickListener(this);
		zalverenAccount.setOnClickListener(this);
		phoneAccount.setOnClickListener(this);

	}

	private void initTitle() {
		TitleView title = new TitleView(
				(RelativeLayout) findViewById(R.id.title_layout), "账号绑定",
				true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reads the shared flags again on every call and gives each label either the bound text or the
	 * "bind now" text, with the matching style. It runs on the UI thread from onResume and from
	 * onPostExecute.
	 */
	public void showUserBindInfo() {
		if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindQQ()) {
			tvQQTips.setText("已绑定");
			tvQQTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_has);
		} else {
			tvQQTips.setText("立即绑定");
			tvQQTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_none);
		}

		if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindSinaWeiBo()) {
			tvSinaWeiBoTips.setText("已绑定");
			tvSinaWeiBoTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_has);
		} else {
			tvSinaWeiBoTips.setText("立即绑定");
			tvSinaWeiBoTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_none);
		}

		if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindWeChat()) {
			tvWeChatTips.setText("已绑定");
			tvWeChatTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_has);
		} else {
			tvWeChatTips.setText("立即绑定");
			tvWeChatTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_none);
		}

		if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindZalveRen()) {
			tvZalveRenTips.setText("已绑定");
			tvZalveRenTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_has);
		} else {
			tvZalveRenTips.setText("立即绑定");
			tvZalveRenTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_none);
		}

		if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindMobile()) {
			tvMobileTips.setText("已绑定");
			tvMobileTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_has);
		} else {
			tvMobileTips.setText("立即绑定");
			tvMobileTips.setTextAppearance(AccountBindingActivity.this,
					R.style.tv_bind_other_amount_tips_none);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUserBindInfo();
	}

	@Override
	public void onClick(View v) {
		// The numbers passed to unBindUserConfig are the bindtype codes sent to the server, and
		// onPostExecute maps them back: 1 QQ, 2 WeChat, 3 Sina Weibo, 4 ZalveRen, 5 mobile.
		switch (v.getId()) {

		case R.id.QQaccount:
			if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindQQ()) {
				unBindUserConfig(1);
			} else {
				mUBO.initQQ();
			}
			break;
		case R.id.sinaAccount:
			if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindSinaWeiBo()) {
				unBindUserConfig(3);
			}else{
				mUBO.initSinaWeiBo();
			}
			break;
		case R.id.weixinAccount:
			if (AppStatus.m_LoginUserInfo.getmUserBindInfo()
					.getHasBindWeChat()) {
				unBindUserConfig(2);
			} else{
				mUBO.initWeChat();
			}
			break;
		// Mobile binding goes through BindUserActivity with bindType 5 instead of
		// UserBindOperation. onResume redraws the labels when the user comes back.
		case R.id.phoneAccount:
			   if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindMobile())  {
			    unBindUserConfig(5);
			   } else{
			    Intent tgIntent = new Intent(AccountBindingActivity.this, BindUserActivity.class);
			    tgIntent.putExtra("bindType", 5);
			    startActivity(tgIntent);
			   }
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation before unbinding. Only the positive button shows the loading dialog
	 * and starts a task, and the negative button just closes the dialog. A new unBindTask is built
	 * each time because an AsyncTask instance can run only once.
	 */
	public void unBindUserConfig(final int bindType) {
		new AlertDialog.Builder(this)
				.setTitle("是否取消绑定？")
				.setPositiveButton("取消绑定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Utility.showLoadingDialog(AccountBindingActivity.this, "取消绑定中...");
								unBindTask unBindTask = new unBindTask();
								unBindTask.execute(bindType);
							}
						})
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Every activity result goes to UserBindOperation's Sina Weibo callback, whatever its
		// request code.
		if(mUBO!=null){
			mUBO.callBackSinaWeiBo(arg0, arg1, arg2);
		}		
	}
	
	private class unBindTask extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Set in doInBackground so that onPostExecute, which only receives the result code, knows
		 * which flag to clear.
		 */
		int bindtype;

		@Override
		protected Integer doInBackground(Integer... arg0) {
			bindtype = arg0[0];

			Map<String, String> postData = new HashMap<String, String>();
			postData.put("idx", AppStatus.m_LoginUserInfo.getUseridx());
			postData.put("hashpwd", Utility.md5(AppStatus.m_LoginUserInfo.getPass()));
			postData.put("bindtype", "" + bindtype);
			postData.put("platidx", ""+AppStatus.m_LoginUserInfo.getPlatidx());
			// The signature joins the user index, the md5 of the password, the bind type, the
			// platform index and AppStatus.Key, then hashes the result twice. For example, with
			// bindtype 3 the digit 3 sits between the password hash and the platform index.
			String signtext =AppStatus.m_LoginUserInfo.getUseridx()
					+ Utility.md5(AppStatus.m_LoginUserInfo.getPass()) + bindtype
					+ AppStatus.m_LoginUserInfo.getPlatidx() + AppStatus.Key;
			String sign = Utility.md5(Utility.md5(signtext));
			postData.put("sign", sign);
			// Only the key names are logged, not the hash or signature values.
			DebugLog.i("unBindTask", "POSTDATA:" + postData.keySet().toString());
			Integer iRet = 0;
			try {
				String res = GetJson.postRequest("https://app-site.example/api/Account/Unbind", postData);
				// An empty response counts as failure. Otherwise the task succeeds only when the
				// JSON Code field equals 1, so any other code, or a missing field or malformed
				// JSON that throws and is caught, gives 0.
				if (res.equals("")) {
					iRet = 0;
					} else {
					DebugLog.i("unBindTask", "unBindTask RES:" + res);
					JSONObject jres = new JSONObject(res);
					int resInt = jres.getInt("Code");// 返回值 1成功
					if (resInt == 1) {
						iRet = 1;
					}else{
						iRet = 0;
					}
				}
			} catch (Exception e) {
				Utility.cancelLoadingDialog();
				e.printStackTrace();
				iRet = 0;
			}
			return iRet;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Utility.cancelLoadingDialog();
			// 1 is the only success value. The matching shared flag is cleared before
			// showUserBindInfo redraws, so that row offers binding again. A bindtype outside 1 to
			// 5 clears nothing.
			if (result==1) {
				Toast.makeText(AccountBindingActivity.this, "解绑成功",
						Toast.LENGTH_LONG).show();
				switch (bindtype) {
				case 1:
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindQQ(false);
					break;
				case 2:
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindWeChat(false);
					break;
				case 3:
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindSinaWeiBo(false);
					break;
				case 4:
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindZalveRen(false);
					break;
				case 5:
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindMobile(false);
					break;
				default:
					break;
				}
				showUserBindInfo();
			}else{
				Toast.makeText(AccountBindingActivity.this, "解绑失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
