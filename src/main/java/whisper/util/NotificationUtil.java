/*
 * Builds Notification objects from a NotificationConfig with NotificationCompat.Builder in three
 * forms: title and text, custom RemoteViews content, and big-picture style. The content intent,
 * icons, ticker and ongoing/auto-cancel settings all come from the config. The text and
 * big-picture forms add vibration or sound when the matching string argument is exactly "on".
 */
package whisper.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import whisper.entity.NotificationConfig;

/**
 * 
 * 通知栏工具类
 * 
 */
public class NotificationUtil {

	/**
	 * 获取通知栏
	 */
	public static Notification getNotification(Context sCtx,
			PendingIntent sPendingIntent,
			NotificationConfig sNotificationConfig, String isTipShake,
			String isTipVoice) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(sCtx);
		builder.setContentTitle(sNotificationConfig.getContentTitle())
				.setSmallIcon(sNotificationConfig.getIcon())
				.setWhen(sNotificationConfig.getWhen())
				.setContentIntent(sNotificationConfig.getmPendingIntent())
				.setDefaults(sNotificationConfig.getDefaults())
				.setTicker(sNotificationConfig.getTickerText())
				.setAutoCancel(sNotificationConfig.isAutoCancel())
				.setLargeIcon(sNotificationConfig.getBigIconbitmap())
				.setOngoing(sNotificationConfig.isOnGoing())
				.setContentText(sNotificationConfig.getContentText());
		// getNotification is the older builder call that returns the built Notification.
		Notification noti = builder.getNotification();
		// The config's flags replace whatever flags the builder derived from setAutoCancel and
		// setOngoing.
		noti.flags = sNotificationConfig.getFlags();
		// Only "on" adds the flag; a null argument throws. Example: config defaults 0 with both
		// switches on gives 2|1 = 3.
		if (isTipShake.equals("on")) {
			noti.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (isTipVoice.equals("on")) {
			noti.defaults |= Notification.DEFAULT_SOUND;
		}
		return noti;
	}

	/**
	 * 自定义View通知栏
	 */
	public static Notification getRemoveViewNotification(Context sCtx,
			PendingIntent sPendingIntent,
			NotificationConfig sNotificationConfig) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(sCtx);

		// No title or text is set; the RemoteViews supply the visible content.
		builder.setSmallIcon(sNotificationConfig.getIcon())
				.setWhen(sNotificationConfig.getWhen())
				.setContentIntent(sNotificationConfig.getmPendingIntent())
				.setDefaults(sNotificationConfig.getDefaults())
				.setTicker(sNotificationConfig.getTickerText())
				.setAutoCancel(sNotificationConfig.isAutoCancel())
				.setLargeIcon(sNotificationConfig.getBigIconbitmap())
				.setOngoing(sNotificationConfig.isOnGoing())
				.setContent(sNotificationConfig.getmRemoteViews());
		Notification noti = builder.getNotification();

		// Flags and defaults are both reassigned from the config after building.
		noti.flags = sNotificationConfig.getFlags();
		noti.defaults = sNotificationConfig.getDefaults();
		return noti;
	}

	/**
	 * 获取bigPic通知栏
	 */
	public static Notification getBigPicNotifaction(Context sCtx,
			PendingIntent sPendingIntent,
			NotificationConfig sNotificationConfig, String isTipShake,
			String isTipVoice) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(sCtx);

		// Unlike the other builders, setDefaults is not called and flags are not copied from the
		// config.
		builder.setSmallIcon(sNotificationConfig.getIcon())
				.setWhen(sNotificationConfig.getWhen())
				.setContentIntent(sNotificationConfig.getmPendingIntent())
				.setTicker(sNotificationConfig.getTickerText())
				.setAutoCancel(sNotificationConfig.isAutoCancel())
				.setLargeIcon(sNotificationConfig.getBigIconbitmap())
				.setOngoing(sNotificationConfig.isOnGoing())
				.setContentText(sNotificationConfig.getContentText())
				.setContentTitle(sNotificationConfig.getContentTitle());

		// Without a content bitmap, the result is a plain text notification.
		if (sNotificationConfig.getContentBitmap() != null) {
			NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle();
			picStyle.bigPicture(sNotificationConfig.getContentBitmap());
			builder.setStyle(picStyle);
		}
		// Vibration and sound are added here in the same way as in getNotification.
		Notification noti = builder.getNotification();
		if (isTipShake.equals("on")) {
			noti.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (isTipVoice.equals("on")) {
			noti.defaults |= Notification.DEFAULT_SOUND;
		}
		return noti;
	}
}
