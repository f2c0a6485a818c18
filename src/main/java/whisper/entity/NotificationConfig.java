/*
 * Holds every setting needed to build an Android status-bar notification as a plain mutable bean:
 * icon, texts, timestamp, flag and default bitmasks, ongoing and auto-cancel switches, a custom
 * layout, the tap intent and two bitmaps. getDefault fills a new instance with a standard set
 * taken from a Context and the caller's texts. Callers can then change any field through the
 * setters before other code reads them. Nothing here builds or posts a notification.
 */
package whisper.entity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.zalveren.hz.meme.R;

public class NotificationConfig {
	private int icon;
	private String contentTitle;
	private String contentText;
	private String tickerText;
	private long when;
	/**
	 * Bitmask of Notification.FLAG_* values; getDefault ORs FLAG_AUTO_CANCEL into it, while
	 * setFlags replaces the whole mask.
	 */
	private int flags;
	/**
	 * Bitmask of Notification.DEFAULT_* values; getDefault ORs in DEFAULT_ALL.
	 */
	private int defaults;
	/**
	 * onGoing and autoCancel are kept apart from the flags mask; setAutoCancel(false) does not
	 * clear a FLAG_AUTO_CANCEL bit that getDefault already put into flags.
	 */
	private boolean onGoing = false;
	private boolean autoCancel = true;
	private RemoteViews mRemoteViews;
	private PendingIntent mPendingIntent;
	private Bitmap bigIconbitmap;
	private Bitmap contentBitmap = null;
	
	private Context mCtx;
	public static NotificationConfig getDefault(Context sCtx, PendingIntent sPendingIntent, String contentTitle,String contentText){
		// A new object has flags and defaults at 0, so after the two ORs below they equal exactly
		// FLAG_AUTO_CANCEL and DEFAULT_ALL; sCtx must be non-null because getResources is called
		// on it.
		NotificationConfig sNotificationConfig = new NotificationConfig();
		sNotificationConfig.mCtx = sCtx;
		sNotificationConfig.onGoing = false;
		sNotificationConfig.flags |= Notification.FLAG_AUTO_CANCEL;
		sNotificationConfig.defaults  |=  Notification.DEFAULT_ALL;
		sNotificationConfig.icon = R.drawable.ic_noti;
		// Decodes the drawable into a new Bitmap on every call; BitmapFactory returns null if the
		// resource cannot be decoded.
		sNotificationConfig.bigIconbitmap = BitmapFactory.decodeResource(sCtx.getResources(),R.drawable.ic_notification);
		sNotificationConfig.autoCancel = true;
		// The timestamp is fixed when the config is created, not when it is later shown.
		sNotificationConfig.when = System.currentTimeMillis();
		sNotificationConfig.mPendingIntent = sPendingIntent;
		sNotificationConfig.tickerText = "新消息";
		sNotificationConfig.contentTitle = contentTitle;
		sNotificationConfig.contentText = contentText;
		return sNotificationConfig;
	}
	
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	public String getTickerText() {
		return tickerText;
	}
	public void setTickerText(String tickerText) {
		this.tickerText = tickerText;
	}
	public long getWhen() {
		return when;
	}
	public void setWhen(long when) {
		this.when = when;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public int getDefaults() {
		return defaults;
	}
	public void setDefaults(int defaults) {
		this.defaults = defaults;
	}
	public boolean isOnGoing() {
		return onGoing;
	}
	public void setOnGoing(boolean onGoing) {
		this.onGoing = onGoing;
	}
	public boolean isAutoCancel() {
		return autoCancel;
	}
	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}
	public Bitmap getBigIconbitmap() {
		return bigIconbitmap;
	}
	public void setBigIconbitmap(Bitmap bigIconbitmap) {
		this.bigIconbitmap = bigIconbitmap;
	}
	public RemoteViews getmRemoteViews() {
		return mRemoteViews;
	}
	public void setmRemoteViews(RemoteViews mRemoteViews) {
		this.mRemoteViews = mRemoteViews;
	}
	public PendingIntent getmPendingIntent() {
		return mPendingIntent;
	}
	public void setmPendingIntent(PendingIntent mPendingIntent) {
		this.mPendingIntent = mPendingIntent;
	}
	public Context getmCtx() {
		return mCtx;
	}
	public void setmCtx(Context mCtx) {
		this.mCtx = mCtx;
	}

	public Bitmap getContentBitmap() {
		return contentBitmap;
	}

	public void setContentBitmap(Bitmap contentBitmap) {
		this.contentBitmap = contentBitmap;
	}
	
}
