package whisper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

import java.io.File;
import java.sql.Timestamp;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.ChatFont;
import whisper.util.ImageUtil;
import whisper.util.Utility;

/**
 * List adapter for chat messages: each row is inflated fresh (convertView is ignored), choosing
 * the right-hand layout for the logged-in user's own messages and the left-hand layout otherwise.
 */
public class ComplainListAdapter extends BaseAdapter {
    private static final String TAG = "ChatListAdapter";
    private Context con;
    private List<ChatFont> list;
    private String imageFullPath, imageFullPath2;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ViewHolder holder = null;

    public RelativeLayout tv_chat_bg;


    public ComplainListAdapter(Context context, List<ChatFont> msgList) {
        con = context;
        list = msgList;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        public CircularImage userhead;
        public TextView tv_content;
        public TextView tv_time;
        public TextView chat_name;
        private ImageView imageView;

    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is a shared field; setItemView copies it into a local, so image-loader
        // callbacks keep their own row.
        holder = new ViewHolder();
        View view = null;
        // Assumes AppStatus.m_LoginUserInfo is non-null and getPlatidx() parses as an int;
        // otherwise this throws before the row is built.
        if (list.get(position).fromID == Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())) {
            view = LayoutInflater.from(con).inflate(R.layout.chatting_item_msg_righttext, null);
        } else {
            view = LayoutInflater.from(con).inflate(R.layout.chatting_item_msg_lefttext, null);
            // Only the left-hand layout sets tv_chat_bg, so it holds the background of the last
            // left-hand row built.
            tv_chat_bg = (RelativeLayout) view.findViewById(R.id.rl_bgvoice);
        }
        holder.userhead = (CircularImage) view.findViewById(R.id.userhead);
        holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.chat_name = (TextView) view.findViewById(R.id.chat_name);
        holder.imageView = (ImageView) view.findViewById(R.id.tv_img);
        view.setTag(holder);

        setItemView(position);
        return view;
    }

    /**
     * 给item设置值
     */
    private void setItemView(int position) {
        final ViewHolder holder = this.holder;
        // 设置用户头像
        try {
            // Avatar lookup is wrapped so that a bad URL, a short string or a parse failure leaves
            // the default image instead of breaking the row.
            if (AppStatus.m_LoginUserInfo != null && AppStatus.m_LoginUserInfo.getUseridx().length() > 0) {
                String photoUrl = AppStatus.m_LoginUserInfo.getHeadurl();
                if (Integer.valueOf(list.get(position).fidx) == (int) AppStatus.MYIDX) {
                    if (photoUrl.equals("")) {
                        if (AppStatus.m_LoginUserInfo.getSex() == 1) {
                            holder.userhead.setImageResource(R.drawable.user_no);
                            //头像是女的
                        } else {
                            holder.userhead.setImageResource(R.drawable.user_no_woman);
                        }

                    } else {
                        if (!photoUrl.substring(0, 4).equalsIgnoreCase("http")) {
                            photoUrl = "http://" + photoUrl;
                        }
                        imageLoader.displayImage(photoUrl.trim(), holder.userhead, AppStatus.options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                if (AppStatus.m_LoginUserInfo.getSex() == 1) {
                                    holder.userhead.setImageResource(R.drawable.user_no);
                                } else {
                                    holder.userhead.setImageResource(R.drawable.user_no_woman);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                if (AppStatus.m_LoginUserInfo.getSex() == 1) {
                                    holder.userhead.setImageResource(R.drawable.user_no);
                                } else {
                                    holder.userhead.setImageResource(R.drawable.user_no_woman);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                            }
                        });
                    }

                } else {
                    if (list.get(position).hostfaceurl.equals("")) {
                        holder.userhead.setImageResource(R.drawable.user_no_woman);
                    } else {
                        if (!list.get(position).hostfaceurl.substring(0, 4).equalsIgnoreCase("http")) {
                            // Writes the prefixed URL back into the list item, so the check passes
                            // on later redraws.
                            list.get(position).hostfaceurl = "http://" + list.get(position).hostfaceurl;
                        }
                        imageLoader.displayImage(list.get(position).hostfaceurl.trim(), holder.userhead, AppStatus.options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                holder.userhead.setImageResource(R.drawable.user_no_woman);
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                holder.userhead.setImageResource(R.drawable.user_no_woman);
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.chat_name.setText(list.get(position).fromName);

        String sChatContent = list.get(position).sChatContent;
        // Any content containing "bmp" and a comma is taken as "imageName,text"; other content is
        // shown as text.
        if (sChatContent.indexOf("bmp") != -1 && sChatContent.indexOf(",") != -1) {// 图片消息：图片名,文字
            String[] result = sChatContent.split(",", -1);
            holder.imageView.setImageBitmap(getItemBitmap(result[0], con));
            holder.imageView.setVisibility(View.VISIBLE);
            holder.tv_content.setText(result[1]);
        } else {
            holder.imageView.setVisibility(View.GONE);
            sChatContent = Utility.replaceFace(sChatContent, con);
            // Utility.replaceFace output is parsed as HTML; img sources are resolved by
            // msgImageGetter as drawable resource ids.
            Spanned spannedText = Html.fromHtml(sChatContent, msgImageGetter, null);
            String str = String.valueOf(spannedText);
            if (str.contains(AppStatus.weixinreturn)) {
                SpannableString sp = new SpannableString(spannedText);
                // Colours the keyword blue where it occurs in the text.
                int start = str.indexOf(AppStatus.weixinreturn);
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + AppStatus.weixinreturn.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // append rather than setText, because every row has a freshly inflated view.
                holder.tv_content.append(sp);
            } else {
                holder.tv_content.append(spannedText);
            }
        }
        if (!list.get(position).sTime.equals("")) {
            // Drops the first 5 characters of the time string. A non-empty sTime shorter than 5
            // characters throws here.
            holder.tv_time.setText(list.get(position).sTime.substring(5, list.get(position).sTime.length()));

            if (position != 0) {
                if (position > 0) {
                    // The label is hidden when this line comes at most 5 minutes after the
                    // previous one.
                    if (Timestamp.valueOf(list.get(position).sTime).getTime()
                            - Timestamp.valueOf(list.get(position - 1).sTime).getTime() <= 5 * 60 * 1000) {
                        holder.tv_time.setVisibility(View.GONE);
                    } else {
                        holder.tv_time.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tv_time.setVisibility(View.GONE);
                }
            } else {
                holder.tv_time.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads a cached image from files/item/, named by the md5 of imageName. Returns null when the
     * file is missing, unreadable or too large to decode.
     */
    public static Bitmap getItemBitmap(String imageName, Context mContext) {
        Bitmap bitmap = null;
        try {
            String Rom_Path = mContext.getFilesDir().getAbsolutePath();
            String path_icon = ImageUtil.initImagePath(Rom_Path + "/item/");
            String temp_imageName = Utility.md5(imageName);
            File file = new File(path_icon + temp_imageName);
            if (file.exists()) {//是否存在
                bitmap = ImageUtil.getBitmap(path_icon + temp_imageName);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
            e.printStackTrace();
        }
        return null;
    }


    class ItemListener implements View.OnClickListener {
        private int position;

        ItemListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
        }
    }

    public List<ChatFont> getList() {
        return list;
    }

    public void addList(ChatFont font) {
        list.add(font);
        notifyDataSetChanged();
    }

    public boolean isListEmpty() {
        return list.isEmpty();
    }

    /**
     * Used by Html.fromHtml: each img source must be a decimal resource id, or parseInt throws,
     * and the drawable is scaled to 28dp square. Returns null after an OutOfMemoryError.
     */
    public Html.ImageGetter msgImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = null;
            try {
                d = con.getResources().getDrawable(id);
                d.setBounds(0, 0, Utility.dip2px(con, 28), Utility.dip2px(con, 28));
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            }
            return d;
        }

    };


}
