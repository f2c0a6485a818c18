/*
 * Shows a grid of user photos loaded by URL from a list the adapter owns. Callers fill it with
 * addPhotoList, which restarts the list on page 1 and appends on later pages, or add one photo
 * with setUserPhoto. Neither method calls notifyDataSetChanged, so the grid shows changes only
 * when it next refreshes. getView recycles rows through a CacheView tag, and setItemView loads
 * each URL with the shared options, switching scale type as loading starts, fails or completes.
 */
package whisper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalveren.hz.meme.R;

import java.util.ArrayList;
import java.util.List;

import whisper.entity.UserPhoto;

@SuppressLint("NewApi")
public class MyPhotoWallAdapter extends BaseAdapter {

    /**
     * Shared by every instance: camera_item_bg for empty URIs and failures, no downscaling, memory
     * and disk caching, EXIF orientation applied, and RGB_565 bitmaps at two bytes per pixel
     * instead of four.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.camera_item_bg)
            .showImageOnFail(R.drawable.camera_item_bg).imageScaleType(ImageScaleType.NONE).cacheInMemory(true).cacheOnDisc(true)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    private Context mContext;
    private List<UserPhoto> mPhotolist = new ArrayList<UserPhoto>();
    private LayoutInflater mInflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();// 获取图片加载对象

    public MyPhotoWallAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<UserPhoto> getList() {
        return mPhotolist;
    }

    public void addPhotoList(List<UserPhoto> photolist, int pageindex) {
        // Page 1 replaces the current photos: 5 held plus 3 new leaves 3. Any other page number
        // appends, so 5 plus 3 on page 2 gives 8. Duplicates are kept.
        if (pageindex == 1 && mPhotolist.size() > 0) {
            mPhotolist.clear();
        }
        mPhotolist.addAll(photolist);
    }

    public void setUserPhoto(UserPhoto userPhoto) {
        mPhotolist.add(userPhoto);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CacheView view;
        // Recycled rows reuse the CacheView stored in their tag, so setItemView must reset every
        // per-item setting, scale type included.
        if (convertView == null) {
            view = new CacheView();
            convertView = mInflater.inflate(R.layout.mypictures_gridview_item, null);
            view.photo = (ImageView) convertView.findViewById(R.id.pictures_gridview_item_img);
            convertView.setTag(view);
        } else {

            view = (CacheView) convertView.getTag();
        }
        setItemView(view, position);
        return convertView;
    }

    private void setItemView(final CacheView view, final int position) {
        UserPhoto mPhoto = (UserPhoto) getItem(position);
        // getPhotourl must not be null, since it is trimmed before loading.
        final String photourl = mPhoto.getPhotourl().trim();

        imageLoader.displayImage(photourl, view.photo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View loadingView) {
                // The placeholder is stretched with FIT_XY while loading, a failure keeps FIT_XY
                // for the options' failure image, and a loaded photo switches to CENTER_CROP. Each
                // event sets the scale type because a recycled view still carries the previous
                // item's setting.
                view.photo.setScaleType(ImageView.ScaleType.FIT_XY);
                view.photo.setImageResource(R.drawable.camera_item_bg);

            }

            @Override
            public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
                view.photo.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
                view.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View loadingView) {
            }
        });

    }

    @Override
    public int getCount() {
        return mPhotolist != null ? mPhotolist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPhotolist != null ? mPhotolist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mPhotolist != null ? position : 0;
    }

    static class CacheView {
        private ImageView photo;
    }

}
