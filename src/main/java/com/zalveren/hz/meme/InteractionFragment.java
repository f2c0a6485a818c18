package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.entity.Face;
import whisper.entity.GiftItemEntity;
import whisper.util.DebugLog;
import whisper.util.ImageUtil;
import whisper.util.MyXml;
import whisper.util.StringFunction;
import whisper.util.Utility;
import whisper.view.GridAdapter;
import whisper.view.SegmentInteractView;
import whisper.view.TitleView;

@SuppressLint("HandlerLeak")
public class InteractionFragment extends Fragment {
	private final String TAG = "InteractionFragment";
	private SegmentInteractView interact_segmentControlView = null;
    private LinearLayout layout_bottom;
    private EditText sendOfflineMsg_edit;
    private ImageView faceView;
    private Button sendBtn;
    private ImageView send_msg_image;
	private RelativeLayout faceLayout;
	private int curIndex = 0;
	
	private View view;
	private RelativeLayout my_interact;
	private FragmentManager fragmentManager = null;
	private InteracttionAllMsgFragment interactAllMsgFragment = null;
	private InteracttionChatMsgFragment interactChatMsgFragment = null;
	
	private InputMethodManager imm = null;
	
	private String priMessage = "";
	
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{			
			case 0:
				if(interactAllMsgFragment != null)
				{
					interactAllMsgFragment.getHandler().obtainMessage(0).sendToTarget();
				}
				if(interactChatMsgFragment != null)
				{
					interactChatMsgFragment.getHandler().obtainMessage(0).sendToTarget();
				}
				break;
			case 1260:
				interactAllMsgFragment.getHandler().obtainMessage(msg.what,msg.obj).sendToTarget();
				break;
			case 1527:
			case 1528:
			case 1529:
				interactAllMsgFragment.getHandler().obtainMessage(msg.what, msg.arg1, 0, msg.obj).sendToTarget();
				break;
			case 1530:
				if(interactChatMsgFragment != null)
				{
					interactChatMsgFragment.getHandler().obtainMessage(1530, 4, curIndex,msg.obj).sendToTarget();
				}
				break;
			case -1:
				try
				{
					if(imm.isActive())
					{
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				layout_bottom.setVisibility(View.GONE);
				send_msg_image.setVisibility(View.VISIBLE);
				break;
			case 1524:
				if(faceLayout.getVisibility() == View.VISIBLE && faceTable.getVisibility() == View.VISIBLE)
				{
					faceLayout.setVisibility(View.GONE);
					faceTable.setVisibility(View.GONE);
				}else
				{
					if(faceLayout.getVisibility() == View.VISIBLE)
					{
						faceLayout.setVisibility(View.VISIBLE);
						faceTable.setVisibility(View.VISIBLE);
					}else
					{
						faceLayout.setVisibility(View.VISIBLE);
						faceTable.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}		
	};
	
	
	/**
	 * 获得当前Handler
	 * @return
	 */
	public Handler getmHandler()
	{
		return mHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		view = inflater.inflate(R.layout.interactionfragment, container, false);
		if(AppStatus.m_ItemsMap.isEmpty())
		{
			loadItemsXml();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		if(((MainActivity)getActivity()).bindService != null)
		{
			((MainActivity)getActivity()).bindService.setInteractionHandler(mHandler);	
		}
		
        fragmentManager = getFragmentManager();
		initTitle();
		initView();
	}
	
	private void initTitle()
	{
		@SuppressWarnings("unused")
		TitleView helpTitleView = new TitleView((RelativeLayout)view.findViewById(R.id.title_layout),"互动");
	}
	
	private void initView()
	{
		my_interact = (RelativeLayout) view.findViewById(R.id.my_interact);
		interact_segmentControlView = (SegmentInteractView) view.findViewById(R.id.all_world_msg_view);
		interact_segmentControlView.setOnSegmentControlViewClickListener(new SegmentInteractView.onSegmentControlViewClickListener() {
			@Override
			public void onSegmentControlViewClick(View view, int index)
			{
				
				FragmentTransaction ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				switch (index)
				{
					case 0:
						if (interactAllMsgFragment == null)
						{
							interactAllMsgFragment = new InteracttionAllMsgFragment();
							interactAllMsgFragment.setTargetFragment(InteractionFragment.this, 0);
							ft.add(R.id.interact_frame, interactAllMsgFragment,"interact_allMsg");
						}
						else
						{
							ft.show(interactAllMsgFragment);
						}
						curIndex = 0;
						break;
					case 1:
						if (interactChatMsgFragment == null)
						{
							interactChatMsgFragment = new InteracttionChatMsgFragment();
							interactChatMsgFragment.setTargetFragment(InteractionFragment.this, 1);
							ft.add(R.id.interact_frame, interactChatMsgFragment,"interact_chatMsg");
						}
						else
						{
							ft.show(interactChatMsgFragment);
						}
						curIndex = 1;
						break;
				}
				ft.commitAllowingStateLoss();
			}
		});
        layout_bottom = (LinearLayout) view.findViewById(R.id.layout_bottom);
        sendOfflineMsg_edit = (EditText) view.findViewById(R.id.sendOfflineMsg_edit);
        faceView = ((ImageView) view.findViewById(R.id.faceView));
        sendBtn = ((Button) view.findViewById(R.id.sendBtn));
        faceLayout = (RelativeLayout) view.findViewById(R.id.chatFaceLayout);
        faceTable = (GridView) view.findViewById(R.id.chatFaceGridView);
        
        faceView.setOnClickListener(listener);
        sendBtn.setOnClickListener(listener);
        sendOfflineMsg_edit.setOnClickListener(listener);
        
        send_msg_image = (ImageView) view.findViewById(R.id.send_msg_image);
        send_msg_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send_msg_image.setVisibility(View.GONE);
                layout_bottom.setVisibility(View.VISIBLE);
                //如果当前fragment页面需要转换
                if (curIndex == 0) {
                	interact_segmentControlView.setSegmentBackgroundStyle(1);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (interactChatMsgFragment == null) {
                        interactChatMsgFragment = new InteracttionChatMsgFragment();
                        interactChatMsgFragment.setTargetFragment(InteractionFragment.this,1);
                        ft.add(R.id.interact_frame, interactChatMsgFragment,"interact_chatMsg");
                    } else {
						ft.show(interactChatMsgFragment);
					}
                    curIndex = 1;
                    ft.commitAllowingStateLoss();
                }
                try
                {
                    sendOfflineMsg_edit.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					imm.showSoftInput(sendOfflineMsg_edit, 0); 
				}catch (Exception e)
                {
					e.printStackTrace();
				}
            }
        });
		
		//默认显示全网消息界面
		interactAllMsgFragment = (InteracttionAllMsgFragment) fragmentManager.findFragmentByTag("interact_allMsg");
		interactChatMsgFragment = (InteracttionChatMsgFragment) fragmentManager.findFragmentByTag("interact_chatMsg");
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (interactAllMsgFragment == null)
		{
			interactAllMsgFragment = new InteracttionAllMsgFragment();
			interactAllMsgFragment.setTargetFragment(this,0);
			transaction.add(R.id.interact_frame, interactAllMsgFragment,"interact_allMsg");
		}
		else
		{
			transaction.show(interactAllMsgFragment);
		}
		transaction.commit();
		interact_segmentControlView.setSegmentBackgroundStyle(0);
		curIndex = 0;
	}
	
	/**
	 * 隐藏其他的Fragment界面
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction)
	{
		if(interactAllMsgFragment != null)
		{
			transaction.hide(interactAllMsgFragment);
		}
		if(interactChatMsgFragment != null)
		{
			transaction.hide(interactChatMsgFragment);
		}
	}
	
	public void loadItemsXml()
	{
		DebugLog.d(TAG,"礼物下载");
		MyXml ItemXml = new MyXml();
				
		boolean bLoad = false;
		
		try 
		{
			bLoad = ItemXml.loadIS(getActivity().openFileInput("itemconfig.xml"), "GB2312");
		} catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		try
		{		
			if (!bLoad)
			{
				ItemXml.loadIS(getActivity().getResources().openRawResource(R.raw.itemconfig), "GB2312");
			}
			
			ItemXml.SelectNodeToList("item");
			while (ItemXml.QueryNode(false) != null)
			{
				//"index","picname","itemname","itemvalue","unitname","type","sort","score"
				try
				{
					String type = ItemXml.GetValueByName("type");
					if (type.equals("")) continue;
					
					if (Integer.parseInt(type) >= 100) continue;					
				
					GiftItemEntity tempEntity = new GiftItemEntity();
					
					tempEntity.sIndex = ItemXml.GetValueByName("index");
					tempEntity.sPicname = ItemXml.GetValueByName("picname");
					tempEntity.sItemname = ItemXml.GetValueByName("itemname");
					tempEntity.sItemvalue = ItemXml.GetValueByName("itemvalue");
					tempEntity.sUnitname = ItemXml.GetValueByName("unitname");
					tempEntity.sType = ItemXml.GetValueByName("type");
					tempEntity.sSort = ItemXml.GetValueByName("sort");
					tempEntity.isLuxurious = ItemXml.GetValueByName("luxurious");
					tempEntity.sScore = ItemXml.GetValueByName("score");
					
					AppStatus.m_ItemsMap.put(tempEntity.sPicname, getItemBitmap(tempEntity.sPicname));
					
					AppStatus.m_ItemsList.add(tempEntity);//把物品信息列表加入
				}catch(Exception e)
				{
					continue;
				}
			}	
		 }catch(Exception ex) 
		 {
			 ex.printStackTrace();  
		 }    
	}
	
	//获取各物品的图片
	public android.graphics.Bitmap getItemBitmap(String imageName) {
		Bitmap bitmap = null;
			try
			{
				  String Rom_Path = getActivity().getFilesDir().getAbsolutePath();
				  String path_icon = ImageUtil.initImagePath(Rom_Path
        		+ "/item/");
        	  	  String temp_imageName = Utility.md5(imageName);
        	  	  if(new File(path_icon + temp_imageName).exists())
        	  		  {
        	  		  bitmap = ImageUtil.getBitmap(path_icon + temp_imageName);
        	  		  }
        	  	  if(bitmap != null)
        	  	  {
        	  		  return bitmap;
        	  	  }
    		  }
    		  catch(Exception ex)
    		  {
    		  } 
    		  catch (OutOfMemoryError e) 
    		  {
    		      if (bitmap != null)
    		    	  bitmap.recycle();
    		      System.gc();
    		      e.printStackTrace();
    		  }
		return null;
	}

	/**
	 * 发送互动聊天信息
	 */
	@SuppressLint("SimpleDateFormat")
	public void onButtonSendOfflineMessage() 
	{
		try {
			String str = Html.toHtml(sendOfflineMsg_edit.getText());
			str = StringFunction.FilterHtml(str);

			str = str.trim();
			
			str = StringFunction.UnicodeToGBK2(str);
			
			if(StringFunction.CountSubString(str,"<img src=") > 10)
			{
				Utility.ToastInfo(getActivity(), "表情数不能超过10个");
				return;
			}
			
			str = Utility.FilterFace(str);
			
			if (str.length() > 650)
			{
				Utility.ToastInfo(getActivity(), "聊天内容最多能发送650个字");
				return;
			}
			
			if (priMessage.equalsIgnoreCase(str))
			{
				Utility.ToastInfo(getActivity(), "前后两句的聊天内容不能相同!");
				return;
			}
			
			priMessage = str;//前一条发送的消息
						
			String strTime = System.currentTimeMillis() + "";
			
			String sProvince = ((MainActivity) getActivity()).chatFragment.mProvince;
			if (sProvince.length() > 3)
			{
				sProvince = sProvince.substring(0, 3);
			}
			
			String message = "{\"s_name\":" + JSONObject.quote(AppStatus.m_LoginUserInfo.getNickname()) + ",\"s_headurl\":\""
					+ AppStatus.m_LoginUserInfo.getHeadurl() +"\"" + ",\"s_platidx\":"
					+ AppStatus.m_LoginUserInfo.getPlatidx() + ",\"s_useridx\":" + AppStatus.MYIDX
					+ ",\"s_content\":" + JSONObject.quote(str) + ",\"s_plattype\":\"" + AppStatus.m_LoginUserInfo.getPlattype() + "\",\"s_level\":" 
					+ AppStatus.m_LoginUserInfo.getLevel() + ",\"s_sex\":" + AppStatus.m_LoginUserInfo.getSex()
					+ ",\"s_province\":\"" + sProvince + "\",\"s_time\":\"" + strTime
					+ "\"}";
			
			//离线socket为NULL 重新连接
			if (((MainActivity)getActivity()).bindService.mOfflineSocket != null)
			{
				DebugLog.i(TAG, "bindService.mOfflineSocket 互动界面发送聊天信息");
				((MainActivity)getActivity()).bindService.mOfflineSocket.sendWorldMessage(message);
				sendOfflineMsg_edit.setText("");
				layout_bottom.setVisibility(View.GONE);
				send_msg_image.setVisibility(View.VISIBLE);
			}else
			{
				DebugLog.i(TAG, "bindService.mOfflineSocket == null");
				if (!((MainActivity) getActivity()).bindService.IsOfflineSocketConnected)
				{
					DebugLog.i(TAG, "重新创建离线socket");
					((MainActivity)getActivity()).bindService.startOffline();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private GridView faceTable;
	private GridAdapter faceAdapter;
	/**
	 * 初始化表情列表
	 */
	private void initFaceGridView() {
		DebugLog.i(TAG,"进入initFaceGridView");
		List<Integer> resIDs = new ArrayList<Integer>();
		for (Face face : AppStatus.faceList) {
            int resID = getResources().getIdentifier(face.sFilePath.substring(0, face.sFilePath.length() - 4), "raw",getActivity().getPackageName());
            if (resID > 0) {
                resIDs.add(resID);
            }
		}
		faceAdapter = new GridAdapter(getActivity(), resIDs);
		faceAdapter.setBackColor(0);
		faceAdapter.setImageSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		faceTable.setAdapter(faceAdapter);
		faceTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClick_InsertFace(Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});
    }
	
	protected void onClick_InsertFace(int drawResID) {
		CharSequence cs1 = Html.fromHtml("<img src='" + drawResID + "'/>", msgImageGetter, null);
		int index = sendOfflineMsg_edit.getSelectionStart();
		Editable etb = sendOfflineMsg_edit.getText();
		int length = etb.length();
		if (index < length)
		{
			CharSequence cs = etb.subSequence(0, length);
			CharSequence cs2 = cs.subSequence(0, index);
			CharSequence cs3 = cs.subSequence(index, length);
			sendOfflineMsg_edit.setText(null);
			sendOfflineMsg_edit.append(cs2);
			sendOfflineMsg_edit.append(cs1);
			sendOfflineMsg_edit.append(cs3);
		} else
		{
			sendOfflineMsg_edit.append(cs1);
		}
		sendOfflineMsg_edit.setSelection(index + 1);
	}
	
    private Html.ImageGetter msgImageGetter = new Html.ImageGetter() 
    {
        @Override
        public Drawable getDrawable(String source)
        {
           	Drawable d  = null;
            int id = Integer.parseInt(source);
           	try
			{
        		d = getResources().getDrawable(id);
        		d.setBounds(0, 0,  Utility.dip2px(getActivity(), 28), Utility.dip2px(getActivity(), 28)); 
            }catch (OutOfMemoryError e)
			{
				System.gc();
				e.printStackTrace();
			}
			return d;
        }
    };
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.sendOfflineMsg_edit:
				if (faceLayout.getVisibility() == View.VISIBLE && faceTable.getVisibility() == View.VISIBLE)
				{	
					faceLayout.setVisibility(View.GONE);
					faceTable.setVisibility(View.GONE);
				}
				break;
			case R.id.faceView:
				try
				{
					if(imm.isActive())
					{
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				mHandler.obtainMessage(1524).sendToTarget();
				if (faceAdapter == null)
					initFaceGridView();
				break;
			case R.id.sendBtn:
				if (faceLayout.getVisibility() == View.VISIBLE)
					faceLayout.setVisibility(View.GONE);
				// 隐藏软键盘
				try
				{
					if(imm.isActive())
					{
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				sendBtn.setEnabled(false);
				String chatContent = sendOfflineMsg_edit.getText().toString();
				if (chatContent == null || chatContent.trim().equals(""))
				{
					sendOfflineMsg_edit.requestFocus();
					Utility.ToastInfo(getActivity(), "不能发送空消息....");
					sendOfflineMsg_edit.setText("");
					sendBtn.setEnabled(true);
				}else
				{
					if (chatContent.length() > 100)
					{
						Utility.ToastInfo(getActivity(), "消息不能超过100个字");
						sendBtn.setEnabled(true);
						return;
					}
					onButtonSendOfflineMessage();
					sendBtn.setEnabled(true);
				}
				break;
			default:
				break;
			}			
		}
	};

    @Override  
    public void onResume() {  
        super.onResume();  
        if(layout_bottom != null)
        {
        	layout_bottom.setVisibility(View.GONE);
        	send_msg_image.setVisibility(View.VISIBLE);
        }
        MobclickAgent.onPageStart("InteractionFragment");         //统计页面    
    }  
    @Override  
    public void onPause() {  
    	super.onPause();  
    	MobclickAgent.onPageEnd("InteractionFragment"); 
    } 
	
	/**
	 * 当给Activity传入Back按键事件处理
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean b_key = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(layout_bottom != null)
			{
				layout_bottom.setVisibility(View.GONE);
				send_msg_image.setVisibility(View.VISIBLE);
			}
			return true;
		}
		return b_key;
	}
	
    @Override
    public void onDestroyView() 
    {		
        super.onDestroyView();
    }

	@Override
	public void onDestroy() 
	{
		((MainActivity)getActivity()).bindService.setInteractionHandler(null);
		super.onDestroy();
	}
}
