/*
 * Official-message list. read loads the status-0 contacts and guarantees the assistant row. show
 * fills a single adapter or refreshes it. onItemClick dispatches on a row's head_url marker to the
 * assistant, customer service or payment-log page.
 */
package com.zalveren.hz.meme;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatEntity;
import whisper.util.Utility;
import whisper.view.OfficialMsgFragmentAdapter;

/**
 * 官方消息: the contact rows with status 0. ChatLine adds 支付记录 (recharge_headurl) and the
 * customer service (caller_headurl) after the first payment; this list adds the 么么小秘书 row
 * (么么头像) itself, whose unread count is that of the unread 小秘书 notices.
 */
public class OfficialMsgFragment extends MsgListFragment {
	/** Unread entries of this list; reset by MainActivity on an account change. */
	public static int officiaUnreadNum = 0;
	public static boolean isHasUnreadMsg = false;

	/**
	 * Created on the first show and refilled in place afterwards; onItemClick reads rows from it.
	 */
	private OfficialMsgFragmentAdapter adapter = null;

	public OfficialMsgFragment() {
		super(R.layout.official_msg, R.id.official_listview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows come from the adapter's list, which show keeps equal to the last read.
		ChatEntity entity = adapter.getList().get(position);
		Intent intent = new Intent();
		// For these rows, head_url holds a fixed marker string instead of an image address; a row
		// with any other value does nothing on tap.
		if ("么么头像".equals(entity.getHead_url())) {
			intent.setClass(getActivity(), MemeAssistantActivty.class);
			startActivity(intent);
		} else if ("caller_headurl".equals(entity.getHead_url())) {
			intent.setClass(getActivity(), CustomerService.class);
			startActivity(intent);
		} else if ("recharge_headurl".equals(entity.getHead_url())) {
			// The same payment log page as MyInfoFragment's coin_linear.
			if (!Utility.TaostCheckConnection(getActivity())) {
				// Without a connection only this toast appears; otherwise the page opens with the
				// row's name as title and the login username in the query.
				Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
			} else {
				intent.setClass(getActivity(), WebActivity.class);
				intent.putExtra("title", entity.getName());
				intent.putExtra("tipUrl", "http://pay.example/newpay/meme/memeUserLog.aspx?userid=" + AppStatus.m_LoginUserInfo.getUsername());
				startActivity(intent);
			}
		}
	}

	/**
	 * The official rows, adding the 么么小秘书 row the first time.
	 */
	@Override
	void read(PDataBase db, List<ChatEntity> list) {
		list.addAll(db.selectContact(AppStatus.MYIDX, 0));
		ChatEntity assistant = assistantRow(list);
		if (assistant == null) {
			db.insertContact(AppStatus.MYIDX, 0L, "么么小秘书", "么么头像",
					"点击查看么么小秘书的消息！", 0, 0, 0, 0, AppStatus.MYIDX, 0,
					System.currentTimeMillis());
			// After inserting, the list is read again, so the row carries the stored values rather
			// than a locally built copy.
			list.clear();
			list.addAll(db.selectContact(AppStatus.MYIDX, 0));
			assistant = assistantRow(list);
		}
		// Still null if the insert produced no matching row, and the list is then shown without
		// it.
		if (assistant != null) {
			assistant.setUnreadSum(db.getHasReadMeme(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx())));
		}
	}

	@Override
	void show(List<ChatEntity> list) {
		// Reusing the adapter avoids calling setAdapter again on every reload.
		if (adapter != null) {
			adapter.getList().clear();
			adapter.getList().addAll(list);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new OfficialMsgFragmentAdapter(getActivity(), list);
			listview.setAdapter(adapter);
		}
	}

	@Override
	void setUnread(int num) {
		officiaUnreadNum = num;
		isHasUnreadMsg = num > 0;
	}

	private static ChatEntity assistantRow(List<ChatEntity> list) {
		for (ChatEntity entity : list) {
			if ("么么头像".equals(entity.getHead_url())) {
				return entity;
			}
		}
		return null;
	}
}
