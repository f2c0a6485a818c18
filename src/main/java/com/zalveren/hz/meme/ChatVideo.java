package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.NordaTra.AVModule;

import java.nio.ByteBuffer;

import whisper.application.AppStatus;
import whisper.util.DebugLog;
import whisper.util.ImageUtil;

/**
 * 聊天室视屏
 */
public class ChatVideo extends Fragment {
    private static final String TAG = "ChatVideo";

    /**
     * One layout-params object is built in getView and reused for every InsertOutput call, so the
     * video output takes the size the XML gave videoLayout1.
     */
    private static ViewGroup.LayoutParams m_VideoLayoutParams;
    private static LinearLayout videoLayout1;
    /**
     * The AV module is static and shared by every instance. It is null whenever no session is
     * open, and each helper below checks for that before touching it.
     */
    private static AVModule m_avmodule = null;

    private RelativeLayout roomVidioTotalLayout;

    private boolean islockScreen = false;
    private DisplayMetrics screenDpx;
    private Bitmap m_BackBitmap = null;
    private Activity ac;
    public static int Roomid;
    public static boolean isVideoOpen = true, isAudioOpen = true;
    public static String onMicID = null;
    private static SharedPreferences roomSettings = null;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1134 only takes a new room id when obj is 0, but it opens the video either
            // way. Message 1138 hangs up the current linked mic.
            switch (msg.what) {
                case 1134:
                    // obj must be an Integer, or the cast throws. A null obj throws on unboxing.
                    if ((Integer) msg.obj == 0) {
                        Roomid = msg.arg2;
                    }
                    initVideoShow();
                    break;
                case 1138:// 挂断连麦
                    cancelAudioShow(onMicID);
                    break;
                default:
                    break;
            }
        }
    };

    public Handler getMsgHandler() {
        return uiHandler;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        roomSettings = activity.getSharedPreferences("RoomSetting", Activity.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chatroom_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView(view);
        // Both extras are read as longs and narrowed. A missing "to_userid" gives "0", and the
        // helpers below skip any id that is not above 0.
        Roomid = (int) getActivity().getIntent().getExtras().getLong("from_roomid");
        onMicID = String.valueOf(getActivity().getIntent().getExtras().getLong("to_userid"));
    }

    // 初始化控件
    private void getView(View view) {
        videoLayout1 = (LinearLayout) view.findViewById(R.id.roomVideoLinearLayout);
        screenDpx = this.getResources().getDisplayMetrics();
        roomVidioTotalLayout = (RelativeLayout) view.findViewById(R.id.roomFrameLayoutVideo);
        ViewGroup.LayoutParams linearParams3 = roomVidioTotalLayout.getLayoutParams();
        // The video area takes 2/5 of the screen height at full width, e.g. 2/5 of 1920 px is 768
        // px.
        linearParams3.height = screenDpx.heightPixels * 2 / 5;
        linearParams3.width = screenDpx.widthPixels;
        roomVidioTotalLayout.setLayoutParams(linearParams3);
        m_VideoLayoutParams = new ViewGroup.LayoutParams(videoLayout1.getLayoutParams().width,
                videoLayout1.getLayoutParams().height);

        if (AppStatus.setAttribute != null) {
            isVideoOpen = AppStatus.setAttribute.roomVideo;
            isAudioOpen = AppStatus.setAttribute.roomVoice;
        }
        // The three actions are registered with one receiver, and onDestroy unregisters it once.
        // SCREEN_OFF is registered, but the receiver ignores it.
        getActivity().registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        getActivity().registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        getActivity().registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    // 视频
    public void initVideoShow()
    // 当连麦回调时，接受到数据 即打开视屏
    {
        DebugLog.v(TAG, "视屏显示");

        // The module is created lazily and reused. The checks below close it and reset it to null
        // on any failure, so the next call starts fresh.
        if (m_avmodule == null) {
            ac = AppStatus.getActivityByName("ChatRoom");
            m_avmodule = new AVModule(ac);
        }
        // Without the relay address from the room info there is nothing to connect to, so the
        // module is dropped at once.
        if (ChatRoom.instance == null || ChatRoom.instance.m_RoomInfo2 == null
                || ChatRoom.instance.m_RoomInfo2.m_sTransIP == null) {
            m_avmodule.Close();
            m_avmodule = null;
            return;
        }
        if (false == m_avmodule.Init(ChatRoom.instance.m_RoomInfo2.m_sTransIP,
                ChatRoom.instance.m_RoomInfo2.m_nTransPort, Roomid,
                Integer.parseInt(AppStatus.m_LoginUserInfo.getUseridx()), 2000,
                ChatRoom.instance.m_RoomInfo2.m_videoInfo.nCodecType,
                ChatRoom.instance.m_RoomInfo2.m_videoInfo.nCapWidth, ChatRoom.instance.m_RoomInfo2.m_videoInfo.nCapHeight,
                ChatRoom.instance.m_RoomInfo2.m_videoInfo.nCapFrame, ChatRoom.instance.m_RoomInfo2.m_videoInfo.nBitRate,
                0, ChatRoom.instance.m_RoomInfo2.m_audioInfo.nCodecType,
                ChatRoom.instance.m_RoomInfo2.m_audioInfo.nSample, ChatRoom.instance.m_RoomInfo2.m_audioInfo.nChannels,
                ChatRoom.instance.m_RoomInfo2.m_audioInfo.nBitRate,
                ChatRoom.instance.m_RoomInfo2.m_audioInfo.nBitSample, 0)) {
            DebugLog.e(TAG, "initVideoShow m_avmodule1 Init Failed");
            m_avmodule.Close();
            m_avmodule = null;
            return;
        } else {
            try {
                m_BackBitmap = ImageUtil.readBitMap(R.drawable.back_video_loading, getActivity());
                // The loading image is scaled to 320x240. The buffer is sized at 2 bytes per pixel
                // (320*240*2 = 153600), which assumes a 16-bit pixel config. A 4-byte config
                // overflows the buffer in copyPixelsToBuffer.
                Bitmap newBitmap = Bitmap.createScaledBitmap(m_BackBitmap, 320, 240, true);
                // The source bitmap is recycled only after the scaled copy exists, because
                // createScaledBitmap reads from it.
                if (m_BackBitmap != null && !m_BackBitmap.isRecycled()) {
                    m_BackBitmap.recycle();
                    m_BackBitmap = null;
                }
                byte[] buffer = new byte[320 * 240 * 2];
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                newBitmap.copyPixelsToBuffer(byteBuffer);
                m_avmodule.SetBitmap(buffer);

                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
                // Output is attached only after Init and the placeholder image succeed. An
                // OutOfMemoryError above skips this step.
                openAudioShow(onMicID);
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            } catch (Exception e) {
                DebugLog.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

    }

    // 连麦
    public static void openAudioShow(String onMicID) {
        if (onMicID != null) {
            // 连麦id

            try {
                // InsertOutput runs before the status toggles, so the video/audio switches act on
                // an output that already exists.
                m_avmodule.InsertOutput(Integer.valueOf(onMicID), videoLayout1, m_VideoLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored "video" and "voice" settings default to "on". Any other value turns that
            // stream off for this mic.
            String isVideo = roomSettings.getString("video", "on");
            String isVoice = roomSettings.getString("voice", "on");
            DebugLog.i(TAG, "isVoice =>" + isVoice);
            if (isVideo.equals("on")) {
                DebugLog.i(TAG, "系统设置--打开视频");
                openVideo(onMicID);
            } else {
                DebugLog.i(TAG, "系统设置--关闭视频");
                cancelVideo(onMicID);
            }
            if (isVoice.equals("on")) {
                DebugLog.i(TAG, "系统设置--打开音频");
                openAudio(onMicID);
            } else {
                DebugLog.i(TAG, "系统设置--关闭音频");
                cancelAudio(onMicID);
            }

        }
    }

    // 挂断连麦
    public static void cancelAudioShow(String onMicID) {
        // Hanging up also closes and nulls the shared module, so a later initVideoShow builds a
        // new one. Integer.valueOf throws on a non-numeric id before the try is reached.
        if (onMicID != null && Integer.valueOf(onMicID) > 0 && m_avmodule != null) {
            try {
                m_avmodule.SetAudioStatus(Integer.valueOf(onMicID), 0);
                m_avmodule.SetVideoStatus(Integer.valueOf(onMicID), 0);
                m_avmodule.DeleteOutput(Integer.valueOf(onMicID));
                m_avmodule.Close();
                m_avmodule = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 关闭视频
    public static void cancelVideo(String onMicID) {
        // The id must parse as an int and be positive. The call is a no-op while the module is
        // null.
        if (onMicID != null && Integer.valueOf(onMicID) > 0 && m_avmodule != null) {
            try {
                m_avmodule.SetVideoStatus(Integer.valueOf(onMicID), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 关闭音频
    public static void cancelAudio(String onMicID) {
        if (onMicID != null && Integer.valueOf(onMicID) > 0 && m_avmodule != null) {
            try {
                m_avmodule.SetAudioStatus(Integer.valueOf(onMicID), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 打开音频
    public static void openAudio(String onMicID) {
        if (onMicID != null && Integer.valueOf(onMicID) > 0 && m_avmodule != null) {
            try {
                m_avmodule.SetAudioStatus(Integer.valueOf(onMicID), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 打开视频
    public static void openVideo(String onMicID) {
        if (onMicID != null && Integer.valueOf(onMicID) > 0 && m_avmodule != null) {
            try {
                m_avmodule.SetVideoStatus(Integer.valueOf(onMicID), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // On screen-on and on unlock, the streams are reattached only if a session still
            // exists.
            if (Intent.ACTION_SCREEN_ON.equals(paramIntent.getAction())) {
                // 进入屏幕，开启视屏
                if (m_avmodule != null) {
                    openAudioShow(onMicID);
                }
            }

            if (Intent.ACTION_USER_PRESENT.equals(paramIntent.getAction())) {
                if (m_avmodule != null) {
                    openAudioShow(onMicID);
                    islockScreen = false;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);// 注销广播
        try {
            AppStatus.unregister(ac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The session is torn down whatever the room video and voice settings, as a mic opens the
        // static module either way.
        cancelAudioShow(onMicID);
        if (m_avmodule != null) {
            m_avmodule.Close();
            m_avmodule = null;
        }

    }
}
