/*
 * Lets the logged-in user switch to another account saved in the local login history. On each
 * resume the history is read from PDataBase under AppStatus.SQL_LOCK, the current user is dropped
 * from it and the rest are listed. Tapping an entry shows a loading dialog and starts a login
 * through the bound BackgroudService from a worker thread. Outcomes come back to m_Handler: on
 * success the old session is taken offline, AsyncDataLoader fetches the followed-anchor list, and
 * its finish message reloads chatted hosts and closes the screen. The service is bound in onCreate
 * and unbound in onDestroy.
 */
package com.zalveren.hz.meme;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.User;
import whisper.service.BackgroudService;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.Utility;
import whisper.view.AccountSwitchAdapter;
import whisper.view.TitleView;

public class AccountSwitchActivity extends Activity {
	private String TAG = "AccountSwichActivity";
	private ListView accountListView;
	private AccountSwitchAdapter accountAdapter;
	private TextView accountItem_accountName;
	private TextView add_account;
	private PDataBase db = null;
	private String loginuser;
	private String loginpwd;
	private View listFooter;
	private boolean loginFlag = false;
	/**
	 * Set only in onServiceConnected; goLogin and the success branch check it for null because
	 * binding completes asynchronously after onCreate.
	 */
	private BackgroudService mBindService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage_page);
		db = new PDataBase(this);
		initTitle();
		initView();
		setListener();
		// Binding is requested last and may still be pending when the user taps an account;
		// goLogin copes with that by scheduling retries.
		bindService();
	}

	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "账号登录", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		accountListView = (ListView) findViewById(R.id.accountManage_accountList);
		accountItem_accountName = (TextView) findViewById(R.id.accountItem_accountName);
		add_account = (TextView) findViewById(R.id.add_account);
	}

	private void setListener() {
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utility.showLoadingDialog(AccountSwitchActivity.this, "账号切换中...");
				// Position indexes the adapter's own list, which is the filtered list from
				// showAccountList, so it lines up with the rows shown.
				loginuser = accountAdapter.getList().get(position).login_name;
				loginpwd = accountAdapter.getList().get(position).password;
				DebugLog.i(TAG, "accountListView loginuser:" + loginuser);
				startLogin(loginuser, loginpwd);
			}
		});
		add_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSwitchActivity.this, Login.class);
				intent.putExtra("type", "2");
				startActivity(intent);
				// This screen closes so the login page replaces it instead of sitting above it.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume keeps the list current after returning from another screen.
		showAccountList();

	}

	/**
	 * Returns the stored login history; if opening or reading throws, the empty list created here
	 * is returned, and the database is closed in every case.
	 */
	private List<User> getLoginRecordFromDB() {
		List<User> list = new ArrayList<User>();
		// Serialises this access with other code that synchronises on AppStatus.SQL_LOCK, such as
		// the chatted-host reload in m_Handler.
		synchronized (AppStatus.SQL_LOCK) {
			try {
				db.open();
				db.beginTransaction();
				list = db.getLoginHistory();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return list;
	}

	private void showAccountList() {
		accountItem_accountName.setText(AppStatus.m_LoginUserInfo.getNickname());
		List<User> list = getLoginRecordFromDB();
		for (int i = 0; i < list.size(); i++) {
			// Removes only the first entry whose id equals the current user's index parsed as a
			// Long, so the active account is not offered as a switch target.
			if (list.get(i).id == Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx())) {
				list.remove(i);
				break;
			}
		}
		accountAdapter = new AccountSwitchAdapter(this, list, m_Handler);
		accountListView.setAdapter(accountAdapter);
	}

	private void startLogin(String sUser, String sPassword) {
		// With no connection no handler message will follow, so the loading dialog opened by the
		// click is cancelled here.
		if (!Utility.CheckConnection(this)) {
			Utility.ToastInfo(this, getString(R.string.network_connection_outtime));
			Utility.cancelLoadingDialog();
			return;
		}

		// The first attempt runs off the UI thread because goLogin sleeps.
		new Thread(new Runnable() {

			@Override
			public void run() {
				goLogin(1);
			}
		}).start();

	}

	/**
	 * startLogin calls this with 1; each miss posts 1047 with connectionTimes+1 after 500 ms, and
	 * the handler calls back while arg1 is below 4. So attempts run as 1, 2 and 3, and the third
	 * miss posts arg1 4, which shows the load error instead.
	 */
	private void goLogin(int connectionTimes) {
		if (this.mBindService != null) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The handler is registered before startLogin so the service has somewhere to send the
			// result codes handled below.
			mBindService.setLoginHandler(m_Handler);
			mBindService.startLogin(loginuser, loginpwd);
		} else {
			// 服务尚未绑定，稍后重试
			m_Handler.sendMessageDelayed(m_Handler.obtainMessage(1047,
					connectionTimes + 1, 0, null), 500);
		}

	}

	private void bindService() {
		Intent intent = new Intent(getApplicationContext(), BackgroudService.class);
		// Bound on the application context, so unBindService must unbind on that same context.
		getApplicationContext().bindService(intent, conn, Service.BIND_AUTO_CREATE);
	}

	private void unBindService() {
		getApplicationContext().unbindService(conn);
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			DebugLog.i(TAG, "onServiceDisconnected()");

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.i(TAG, "onServiceConnected()");

			BackgroudService.MyBinder binder = (BackgroudService.MyBinder) service;
			// From here on goLogin takes the direct login path instead of scheduling retries.
			mBindService = binder.getBackgroudService();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unBindService();
	}

	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nCommand = msg.what;
			switch (nCommand) {
			// 关注列表加载完成
			case 2:
				try {
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						if (AppStatus.chatedHostArray.size() > 0) {
							AppStatus.chatedHostArray.clear();
						}
						db.selectChatedHost(Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), 1);
						db.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				Utility.ToastInfo(getApplicationContext(), "登录成功!");
				finish();
				break;
			// 服务器登录失败
			case 1041:
				Utility.ToastInfo(AccountSwitchActivity.this, "服务器登录失败");
				Utility.cancelLoadingDialog();

				break;
			// 登录成功
			case 1042:
				Utility.cancelLoadingDialog();
				// Switch succeeded: the guest flag is cleared, a chat room left on hook is closed,
				// the previous session goes offline through the service, and the friends array is
				// emptied before the anchor list is reloaded.
				AppStatus.isGuest = false;

				if (AppStatus.isOnHook && ChatRoom.instance != null) {
					AppStatus.isOnHook = false;
					ChatRoom.instance.finish();

				}
				AppStatus.isChangeAccount = true;
				if (mBindService != null) {
					mBindService.startOffline();
				}
				if (AppStatus.myFriendsArray.size() > 0) {
					AppStatus.myFriendsArray.clear();
				}
				AsyncDataLoader loader = new AsyncDataLoader(asyncShowAnchorCallback);
				loader.execute();
				break;
			case 1043:
				// msg.obj carries the text to show and must be non-null for this case.
				Toast.makeText(AccountSwitchActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				Utility.cancelLoadingDialog();
				break;
			case 1047:
				// arg1 is the number of the attempt that would run next; see goLogin for the
				// count.
				if (msg.arg1 >= 4) {
					Toast.makeText(AccountSwitchActivity.this, "登录模块加载异常", Toast.LENGTH_LONG).show();
					Utility.cancelLoadingDialog();
				} else {
					goLogin(msg.arg1);
				}
				break;
			}
		}
	};

	private AsyncDataLoader.Callback asyncShowAnchorCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onStart() {
			String uid = AppStatus.m_LoginUserInfo.getUseridx();
			int isconcern = 1;
			// The result replaces AppStatus.friendlist for the newly logged-in user id.
			AppStatus.friendlist = ChatRoomAPI.getInstance().getAnchorList(uid, isconcern);
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			// Posting 2 makes the database reload and finish() run on the handler's thread rather
			// than in the loader.
			AccountSwitchActivity.this.m_Handler.obtainMessage(2).sendToTarget();
		}
	};
}
