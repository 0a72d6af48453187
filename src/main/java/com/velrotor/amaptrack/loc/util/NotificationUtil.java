/*
 * Builds the notification shown while the background location service runs, taking optional
 * overrides from a fastjson object. On Android 8 and later, the first successful call in a process
 * creates one channel whose id is the package name, and later calls reuse it. The title defaults
 * to the app label, the text to a fixed string and the icon to the app icon; tapping the
 * notification opens PandoraEntryActivity. Any exception makes buildNotification return null, so
 * callers must handle a missing notification.
 */
package com.velrotor.amaptrack.loc.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntryActivity;

/**
 * 可以通过自定义Notification的类来控制后台定位服务在启动的时候在通知栏上的提示内容
 */
public class NotificationUtil {
	public static final int NOTIFY_ID = 2001;
	/**
	 * User-visible name of the channel.
	 */
	private static final String NOTIFICATION_CHANNEL_NAME = "AMapBackgroundLocation";
	private static NotificationManager notificationManager = null;
	/**
	 * Set for the whole process, so the light and badge options of later calls are ignored once
	 * the channel exists. If channel creation throws, the flag stays false and the next call tries
	 * again.
	 */
	private static boolean isCreatedChannel = false;
	public static Notification buildNotification(Context context,JSONObject notification) {
		try{
			Context applicationContext = context.getApplicationContext();
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (notificationManager == null) {
					notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				String channelId = applicationContext.getPackageName();
				if(!isCreatedChannel){
					NotificationChannel notificationChannel = new NotificationChannel(channelId,
							NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
					notificationChannel.enableLights(getBooleanValue(notification, "enableLights", true));//是否开启指示灯
					// Color.parseColor throws on an unparsable or null string; the outer catch
					// then makes the method return null.
					notificationChannel.setLightColor(Color.parseColor(getString(notification, "lightColor", "#0000FF")));//指示灯颜色
					notificationChannel.setShowBadge(getBooleanValue(notification, "showBadge", true)); //是否在桌面图标上显示角标
					notificationManager.createNotificationChannel(notificationChannel);
					isCreatedChannel = true;
				}
				builder = new Notification.Builder(applicationContext, channelId);
			} else {
				builder = new Notification.Builder(applicationContext);
			}
			// If the package lookup fails, the icon stays 0 and the name keeps its default.
			int iconRes = 0;
			String applicationName = "应用";
			try {
				PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
				iconRes = packageInfo.applicationInfo.icon;
				int labelRes = packageInfo.applicationInfo.labelRes;
				// When the label is a literal string rather than a resource, labelRes is 0,
				// getString throws, and the default name is kept.
				applicationName = applicationContext.getResources().getString(labelRes);
			}catch (Exception e){
				e.printStackTrace();
			}
			String contentTitle = getString(notification, "contentTitle", applicationName);
			String contentText = getString(notification, "contentText", "正在后台运行");
			builder.setSmallIcon(iconRes).setContentTitle(contentTitle).setContentText(contentText)
					.setWhen(System.currentTimeMillis());
			Intent nfIntent = new Intent(context, PandoraEntryActivity.class);
			// Uses request code 0 with the same intent each time, so repeated calls share one
			// PendingIntent. FLAG_IMMUTABLE is passed from API 23; API 31 requires mutability to
			// be stated explicitly.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, nfIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)); // 设置PendingIntent
			return builder.build();
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same label lookup as above; returns an empty string on any Throwable.
	 */
	public static String getAppName(Context context) {
		String appName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			appName = context.getResources().getString(labelRes);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return appName;
	}

	public static boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultValue){
		// The default applies only when the object is null or lacks the key. A key present with a
		// null value gives false from fastjson's getBooleanValue.
		if(jsonObject != null && jsonObject.containsKey(key)){
			return jsonObject.getBooleanValue(key);
		}
		return defaultValue;
	}
	public static String getString(JSONObject jsonObject, String key, String defaultValue){
		// A key present with a null value returns null, not the default.
		if(jsonObject != null && jsonObject.containsKey(key)){
			return jsonObject.getString(key);
		}
		return defaultValue;
	}
}
