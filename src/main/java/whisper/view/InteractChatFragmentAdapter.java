/*
 * Lays out a chat-style list of interaction entries. When an entry's getOldidx equals the
 * logged-in user's platidx, it uses a right-hand row; every other entry gets a left-hand row with
 * sex, VIP and location views. getView inflates a fresh row on each call, collects its views into
 * a CacheView and passes that to setItemView. setItemView fills the avatar, the name color and a
 * time stamp that appears only after a gap from the previous entry. It also fills the left-row
 * extras, adds an avatar tap that opens the other user's profile, and sets the message body
 * rendered as HTML with inline resource images. The adapter works on its own copy of the
 * constructor's entries.
 */
package whisper.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalveren.hz.meme.R;
import com.zalveren.hz.meme.UserOtherInfoActivity;

import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.InteractionEntity;
import whisper.util.Utility;

public class InteractChatFragmentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Filled once from the constructor's list; getList hands out this same list, so edits made
     * through it change what getCount and getView see.
     */
    private List<InteractionEntity> mChatList = new ArrayList<InteractionEntity>();// 数据源
    protected ImageLoader imageLoader = ImageLoader.getInstance();// 获取图片加载对象
    private final float density;

    /**
     * Turns the numeric src of an img tag into a drawable resource scaled to 28 dp square. A
     * non-numeric src returns null. After out of memory it returns null.
     */
    public Html.ImageGetter msgImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id;
            try {
                id = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                return null;
            }
            Drawable d = null;
            try {
                // 根据id从资源文件中获取图片对象
                d = mContext.getResources().getDrawable(id);
                // Bounds must be set for the drawable to take up space in the text; 28 dp becomes
                // pixels for this screen.
                d.setBounds(0, 0, Utility.dip2px(mContext, 28), Utility.dip2px(mContext, 28));
            } catch (OutOfMemoryError err) {
                System.gc();
                err.printStackTrace();
            }
            return d;
        }
    };

    public InteractChatFragmentAdapter(Context context, List<InteractionEntity> data) {
        this.mContext = context;
        // Copies the elements into mChatList, so later changes to the caller's list are not seen;
        // a null data list throws here.
        mChatList.addAll(data);
        density = context.getResources().getDisplayMetrics().density;
    }

    public List<InteractionEntity> getList() {
        return mChatList;
    }

    @Override
    public int getCount() {
        return mChatList.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return mChatList.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and replaces the recycled convertView, so each row starts
        // from its layout's defaults.
        CacheView cacheView = new CacheView();
        int platidx = mChatList.get(position).getOldidx();
        // Integer.valueOf parses the logged-in user's platidx and is unboxed for the int
        // comparison; a match selects the right-hand layout, which has no sex, VIP or location
        // views.
        if (platidx == Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.interact_item_msg_righttext, null);

        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.interact_chat_item_left, null);
            cacheView.seximage = (ImageView) convertView.findViewById(R.id.seximageview);
            cacheView.vip_view = (ImageView) convertView.findViewById(R.id.vip_view);
            cacheView.location = (TextView) convertView.findViewById(R.id.locationimage);
        }

        // setItemView uses time, head_image, name and tv_content on every row, so both layouts
        // need these ids.
        cacheView.time = (TextView) convertView.findViewById(R.id.tv_time);
        cacheView.head_image = (CircularImage) convertView.findViewById(R.id.head_image);
        cacheView.name = (TextView) convertView.findViewById(R.id.tv_name);
        cacheView.tv_chat_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bgvoice);
        cacheView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        convertView.setTag(cacheView);
        setItemView(cacheView, position);
        return convertView;
    }

    private void setItemView(final CacheView cacheView, final int position) {
        final String photoUrl = mChatList.get(position).getSzUrl();
        // With no URL, a placeholder avatar is chosen by sex: 1 gives user_no, and any other value
        // gives user_no_woman.
        if (photoUrl == null || photoUrl.equals("")) {
            if (mChatList.get(position).getSex() == 1) {
                cacheView.head_image.setImageResource(R.drawable.user_no);
            } else {
                cacheView.head_image.setImageResource(R.drawable.user_no_woman);
            }
        } else {
            if (!photoUrl.regionMatches(true, 0, "http", 0, 4)) {
                imageLoader.displayImage(("http://" + photoUrl).trim(), cacheView.head_image, AppStatus.options, new ImageLoadingListener() {
                    // The same sex-based placeholder shows while loading and again on failure; on
                    // completion the loader's bitmap stays in the view.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (mChatList.get(position).getSex() == 1) {
                            cacheView.head_image.setImageResource(R.drawable.user_no);
                        } else {
                            cacheView.head_image.setImageResource(R.drawable.user_no_woman);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (mChatList.get(position).getSex() == 1) {
                            cacheView.head_image.setImageResource(R.drawable.user_no);
                        } else {
                            cacheView.head_image.setImageResource(R.drawable.user_no_woman);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                // Already absolute, so the URL is only trimmed, with the same placeholder handling
                // as above.
                imageLoader.displayImage(photoUrl.trim(), cacheView.head_image, AppStatus.options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (mChatList.get(position).getSex() == 1) {
                            cacheView.head_image.setImageResource(R.drawable.user_no);
                        } else {
                            cacheView.head_image.setImageResource(R.drawable.user_no_woman);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (mChatList.get(position).getSex() == 1) {
                            cacheView.head_image.setImageResource(R.drawable.user_no);
                        } else {
                            cacheView.head_image.setImageResource(R.drawable.user_no_woman);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }

        }
        cacheView.name.setText(mChatList.get(position).getSzName());
        // The name is red when Utility.getStatus of the level equals "VIP" and host_gray
        // otherwise.
        if (Utility.getStatus(mChatList.get(position).getLevel()).equals("VIP")) {
            cacheView.name.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            cacheView.name.setTextColor(mContext.getResources().getColor(R.color.host_gray));

        }
        // 设置显示时间
        long timestemp = Long.valueOf(mChatList.get(position).getCreated_at());
        // timestemp is parsed before this try, so a non-numeric created_at for the current row is
        // not caught here. The first row shows its time. A later row shows its time only when its
        // value exceeds the previous entry's by more than 60000 (1*60*1000). For example, 1070000
        // after 1000000 shows the time, while 1030000 after 1000000, or any smaller value, hides
        // it.
        try {
            if (position == 0) {
                cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm:ss"));
                cacheView.time.setVisibility(View.VISIBLE);
            } else if (position > 0) {
                long previous_date = Long.valueOf(mChatList.get(position - 1).getCreated_at());
                if ((timestemp - previous_date) > 1 * 60 * 1000) {
                    cacheView.time.setText(Utility.formatDate(Long.valueOf(mChatList.get(position).getCreated_at()), "HH:mm:ss"));
                    cacheView.time.setVisibility(View.VISIBLE);
                } else {
                    cacheView.time.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Repeats the layout test from getView because seximage, vip_view and location are looked
        // up only for left rows and stay null on right rows.
        if (mChatList.get(position).getOldidx() != Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())) {
            // Here 0 selects icon_woman and any other value selects icon_man.
            if (mChatList.get(position).getSex() == 0) {
                cacheView.seximage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_woman));
            } else {
                cacheView.seximage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_man));
            }
            // vip_view visibility follows the same "VIP" test used for the name color.
            if (Utility.getStatus(mChatList.get(position).getLevel()).equals("VIP")) {
                cacheView.vip_view.setVisibility(View.VISIBLE);
            } else {
                cacheView.vip_view.setVisibility(View.GONE);
            }
            // getProvince is trimmed without a null check, so left rows need a non-null province.
            cacheView.location.setText(mChatList.get(position).getProvince().trim());
        }
        // A tap first checks connectivity and only shows a toast when the check fails. Otherwise
        // it opens UserOtherInfoActivity with type "1", the entry's nIdx widened to long as
        // Host_tidx, and the unprefixed szUrl as to_faceurl.
        cacheView.head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Utility.TaostCheckConnection(mContext)) {
                    Utility.ToastInfo(mContext, "网络异常，请稍后重试");
                } else {
                    Intent intent = new Intent(mContext, UserOtherInfoActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("Host_tidx", (long) mChatList.get(position).nIdx);
                    intent.putExtra("to_faceurl", mChatList.get(position).getSzUrl());
                    mContext.startActivity(intent);
                }
            }
        });
        final String IB_content = mChatList.get(position).getContent();

        String sChatContent = IB_content;
        // replaceFace rewrites the content before HTML parsing; msgImageGetter then resolves the
        // src of each img tag left in the result.
        sChatContent = Utility.replaceFace(sChatContent, mContext);
        Spanned spannedText = Html.fromHtml(sChatContent, msgImageGetter, null);
        cacheView.tv_content.setText(spannedText);
    }

    /**
     * Holds one row's looked-up views; it is stored as the row's tag but never read back, because
     * getView always inflates a new row.
     */
    static class CacheView {
        public TextView time;
        public CircularImage head_image;
        public RelativeLayout tv_chat_bg;
        public TextView name;
        public TextView tv_content;
        public ImageView image_outside;
        public ImageView seximage, vip_view;
        public TextView location;
    }

}
