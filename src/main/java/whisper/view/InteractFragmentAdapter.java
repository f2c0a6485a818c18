/*
 * Renders interaction notices in a list. Each row shows the avatar, a name colored by VIP status,
 * the province, a time stamp that appears only after a gap from the previous entry, and a message
 * chosen by getType. Types 1 and 2 show the same highlighted online_alert text. Type 3 builds an
 * HTML line with the sender in blue, the gift name from AppStatus.m_ItemsList, the count and a red
 * underlined phrase. Tapping the status area of a row not of type 4 posts that row's position to
 * the Handler given to the constructor. The adapter shares the caller's list rather than copying
 * it.
 */
package whisper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import whisper.util.KeywordUtil;
import whisper.util.Utility;

public class InteractFragmentAdapter extends BaseAdapter {

    private Context mContext;
    private Handler mHandler = null;
    /**
     * Replaced by the constructor with the caller's list, so the caller's later edits show here;
     * getList returns that same list.
     */
    private List<InteractionEntity> mList = new ArrayList<InteractionEntity>();// 数据源
    protected ImageLoader imageLoader = ImageLoader.getInstance();// 获取图片加载对象
    private final float density;

    public Html.ImageGetter msgImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = null;
            try {
                // 根据id从资源文件中获取图片对象
                d = mContext.getResources().getDrawable(id);
                // Bounds must be set for the drawable to take up space in the text; 28 dp becomes
                // pixels for this screen. After out of memory, d stays null.
                d.setBounds(0, 0, Utility.dip2px(mContext, 28), Utility.dip2px(mContext, 28));
            } catch (OutOfMemoryError err) {
                System.gc();
                err.printStackTrace();
            }
            return d;
        }
    };

    public InteractFragmentAdapter(Context context, List<InteractionEntity> data, Handler handler) {
        this.mContext = context;
        // mHandler receives the status-area taps posted from setItemView.
        this.mHandler = handler;
        mList = data;
        density = context.getResources().getDisplayMetrics().density;
    }

    public List<InteractionEntity> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return paramInt;
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CacheView cacheView = new CacheView();

        // A new row is inflated on each call and the recycled convertView is replaced. setItemView
        // depends on this because it changes some views only in some cases: the gift area, the
        // province text and the status listener. Each row therefore starts from layout defaults,
        // with no leftovers from another item.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.interactfragment_item, null);
        cacheView.tv_status_Linear = (LinearLayout) convertView.findViewById(R.id.status_Linear);
        cacheView.tv_gift_linear = (LinearLayout) convertView.findViewById(R.id.gift_linear);
        cacheView.tv_gift = (ImageView) convertView.findViewById(R.id.tv_gift);
        cacheView.tv_gift_text = (TextView) convertView.findViewById(R.id.tv_gift_text);
        cacheView.time = (TextView) convertView.findViewById(R.id.tv_time);
        cacheView.head_image = (CircularImage) convertView.findViewById(R.id.head_image);
        cacheView.locations = (TextView) convertView.findViewById(R.id.locationimage);
        cacheView.name = (TextView) convertView.findViewById(R.id.tv_name);
        cacheView.msg = (TextView) convertView.findViewById(R.id.tv_content);
        convertView.setTag(cacheView);
        setItemView(cacheView, position);
        return convertView;
    }

    private void setItemView(final CacheView cacheView, final int position) {
        final String photoUrl = mList.get(position).getSzUrl();

        // With no URL, a placeholder avatar is chosen by sex: 1 gives user_no, and any other value
        // gives user_no_woman.
        if (photoUrl == null || photoUrl.equals("")) {
            if (mList.get(position).getSex() == 1) {
                cacheView.head_image.setImageResource(R.drawable.user_no);
            } else {
                cacheView.head_image.setImageResource(R.drawable.user_no_woman);
            }
        } else {
            if (!photoUrl.regionMatches(true, 0, "http", 0, 4)) {
                imageLoader.displayImage(("http://" + photoUrl).trim(), cacheView.head_image, AppStatus.options, new ImageLoadingListener() {
                    // While loading, and again on failure, the same sex-based placeholder is
                    // shown; completion leaves the loaded bitmap in place.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (mList.get(position).getSex() == 1) {
                            cacheView.head_image.setImageResource(R.drawable.user_no);
                        } else {
                            cacheView.head_image.setImageResource(R.drawable.user_no_woman);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (mList.get(position).getSex() == 1) {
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
                        if (mList.get(position).getSex() == 1) {
                            cacheView.head_image.setImageResource(R.drawable.user_no);
                        } else {
                            cacheView.head_image.setImageResource(R.drawable.user_no_woman);
                        }

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (mList.get(position).getSex() == 1) {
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
        cacheView.name.setText(mList.get(position).getSzName());
        // The name is red when Utility.getStatus of the level equals "VIP" and host_gray
        // otherwise.
        if (Utility.getStatus(mList.get(position).getLevel()).equals("VIP")) {
            cacheView.name.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            cacheView.name.setTextColor(mContext.getResources().getColor(R.color.host_gray));
        }
        // 设置显示时间
        long timestemp = Long.valueOf(mList.get(position).getCreated_at());
        // timestemp is parsed before this try, so a non-numeric created_at for the current row is
        // not caught here. The first row shows its time. Later rows show it only when their value
        // exceeds the previous entry's by more than 60000 (1*60*1000). For example, 1070000 after
        // 1000000 shows the time, while 1030000 after 1000000 hides it.
        try {
            if (position == 0) {
                cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm:ss"));
                cacheView.time.setVisibility(View.VISIBLE);
            } else if (position > 0) {
                long previous_date = Long.valueOf(mList.get(position - 1).getCreated_at());
                if ((timestemp - previous_date) > 1 * 60 * 1000) {
                    cacheView.time.setText(Utility.formatDate(Long.valueOf(mList.get(position).getCreated_at()), "HH:mm:ss"));
                    cacheView.time.setVisibility(View.VISIBLE);
                } else {
                    cacheView.time.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The province is set only when it is non-empty; otherwise the freshly inflated row keeps
        // its layout text.
        if (!TextUtils.isEmpty(mList.get(position).getProvince())) {
            cacheView.locations.setText(mList.get(position).getProvince().trim().toString());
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
                    intent.putExtra("Host_tidx", (long) mList.get(position).nIdx);
                    intent.putExtra("to_faceurl", mList.get(position).getSzUrl());
                    mContext.startActivity(intent);
                }
            }
        });
        // Types 1 and 2 hide the gift area and pass the red color, the online_alert string and a
        // fixed phrase to KeywordUtil.matcherSearchTitle. Other types leave the gift area as the
        // layout defines it.
        if (mList.get(position).getType() == 1) {
            cacheView.tv_gift_linear.setVisibility(View.GONE);
            cacheView.msg.setText(KeywordUtil.matcherSearchTitle(mContext.getResources().getColor(R.color.red), mContext.getResources()
                    .getString(R.string.online_alert), "我要和她视频连线"));
        }
        if (mList.get(position).getType() == 2) {
            cacheView.tv_gift_linear.setVisibility(View.GONE);
            cacheView.msg.setText(KeywordUtil.matcherSearchTitle(mContext.getResources().getColor(R.color.red), mContext.getResources()
                    .getString(R.string.online_alert), "我要和她视频连线"));
        }
        if (mList.get(position).getType() == 3) {
            String giftNameString = null;
            // Scans every item without stopping, so the last entry whose parsed sIndex equals
            // getItemidx wins, and with no match giftNameString stays null. Integer.valueOf throws
            // on a non-numeric sIndex.
            for (int i = 0; i < AppStatus.m_ItemsList.size(); i++) {
                if (mList.get(position).getItemidx() == Integer.valueOf(AppStatus.m_ItemsList.get(i).sIndex)) {
                    giftNameString = AppStatus.m_ItemsList.get(i).sItemname;
                }
            }
            // fromname is colored #2275e7, and the count follows " * ": a gift with itemnum 3
            // reads as the gift name, then " * 3".
            cacheView.msg.setText(Html.fromHtml("谢谢“<font color=\"#2275e7\">" + mList.get(position).getFromname() + "</font>”的" + giftNameString
                    + " * " + mList.get(position).getItemnum() + "，<font color=\"red\"><u>" + "我要送礼物给她" + "</u></font>"));

        }

        // A listener is attached only when the layout yields status_Linear and the type is not 4.
        // Because rows are never reused, a type 4 row cannot inherit another item's listener.
        if (cacheView.tv_status_Linear != null) {
            if (mList.get(position).getType() != 4) {
                cacheView.tv_status_Linear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Posts what 1 with the row position as arg1 and 0 as arg2; mHandler must
                        // be non-null by the time of a tap.
                        mHandler.obtainMessage(1, position, 0).sendToTarget();
                    }
                });
            }
        }
    }

    /**
     * Per-row view references; stored as the row's tag but never read back, because getView always
     * inflates anew.
     */
    static class CacheView {
        private TextView locations;
        private TextView time;
        private CircularImage head_image;
        private TextView name;
        private TextView msg;
        private ImageView image_outside;
        private LinearLayout tv_status_Linear;
        private LinearLayout tv_gift_linear;
        private ImageView tv_gift;
        private TextView tv_gift_text;
    }
}
