/*
 * Handles push broadcasts. A payload action parses JSON and either posts a system notification
 * plus a "message" broadcast or forwards a chat as an app-only "chat" broadcast. A client-id
 * action stores the id as the app token and passes it to a Handler that uploads it with
 * SaveMsgPushinfoPost, retrying every 10 seconds until the user is logged in. showMessage reads
 * comma-separated fields of "refmessage" by index to fill the notification and its tap intent.
 */
package com.valritia.productions.gardenworld.maa.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.SaveMsgPushinfoPost;
import com.valritia.productions.gardenworld.maa.ui.NotificationShowActivity;
import com.valritia.productions.gardenworld.maa.ui.SplashActivity;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

import java.util.UUID;

public class GetuiPushReceiver extends BroadcastReceiver {
	
	private static final String TAG = "GetuiPushReceiver";
	/**
	 * Replaced by a random value for each notification and used as both the notification id and
	 * the PendingIntent request code.
	 */
	private int notificationId=-1;
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {

				if (!StringUtils.isEmpty((String) msg.obj) && GlobalVariables.isLogin) {
					SaveMsgPushinfoPost post = new SaveMsgPushinfoPost((String)msg.obj, BaseApplication.getInstance().getSessionId());
					post.execute();
					} else { // 没登录或cid为空，稍后重试
					// A new Message is built because the one being handled is recycled once
					// handleMessage returns.
					android.os.Message msg_again = new android.os.Message();
					msg_again.arg1 = 1;
					msg_again.obj = msg.obj;
					mHandler.sendMessageDelayed(msg_again, 10000);
				}
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));

		// Only the two action codes below are handled; any other action is ignored.
		switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
	
				JSONObject jsonObject = JSONObject.parseObject(new String(payload));
				
				boolean notification=jsonObject.getBoolean("notification");
				String action=jsonObject.getString("action");
				String messageString=jsonObject.getString("message");
				String titleString=jsonObject.getString("title");
				String refmessageString=jsonObject.getString("refmessage");
				long times=jsonObject.getLong("time");
				int msg_Type=0;
		       	// Without msgType the message is handled as type 0; a msgType other than 0 or 1 is
		       	// dropped.
		       	if(jsonObject.containsKey("msgType")){
		       		msg_Type=jsonObject.getInteger("msgType");
		       		switch(msg_Type){
		       			case 0:
		       				dealNotifiMsg(notification,titleString,times,messageString,refmessageString,context);
		       				break;
		       			case 1:
		       				try{
		       					// refmessage needs at least four fields, e.g. "hi,1200,e7,c3"
		       					// gives content hi and chatId c3; fewer fields throw inside the
		       					// try and the chat is dropped.
		       					String[] datas=refmessageString.split(",");
			       				String content=datas[0];
			       				String time=datas[1];
			       				String accEmpId=datas[2];
			       				String chatId=datas[3];
			       				dealChatMsg(content,time,accEmpId,context,chatId);
		       				}
		       				catch(Exception e){
		       					
		       				}
		       				break;
		       		}
		       	}
		       	else{
		       		dealNotifiMsg(notification,titleString,times,messageString,refmessageString,context);
		       	}
		       
				break;
			case 10002:
				// 获取clientid
				String model = GlobalVariables.device_model;
				String cid = bundle.getString("clientid");
				Log.d(GetuiPushReceiver.TAG, cid);
				// The token is stored right away, even while the upload still waits for login.
				BaseApplication.getInstance().setToken(cid);
					
				android.os.Message msg2 = new android.os.Message();
				msg2.arg1 = 1;
				msg2.obj = cid;
				mHandler.sendMessage(msg2);
				break;
					
			default:
				break;
		}
	}
	
	public void showMessage(String titleString,long when,String contentString,String refmessageString ,Context context){
		// Only a stored setting of exactly "false" suppresses the notification; an empty or any
		// other value lets it through.
		if(!StringUtils.isEmpty(BaseApplication.getInstance().getNotification())&&BaseApplication.getInstance().getNotification().equals("false")){
			return;
		}
		String notifcatevoice="true";
		String notificateshake="true";
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 生成一个意图
		notificationId=UUID.randomUUID().hashCode();
		Intent intent;
		// Without a session a tap opens the splash screen; with one it opens
		// NotificationShowActivity with refmessage fields 4 and 1 and this notificationId.
		if(StringUtils.isEmpty(BaseApplication.getInstance().getSessionId())){
			intent = new Intent(context, SplashActivity.class);
		}
		else{
			intent = new Intent(context, NotificationShowActivity.class);
			intent.putExtra("flag", 2);
			intent.putExtra("notification_id", refmessageString.split(",")[4]);
			intent.putExtra("refmessage", refmessageString.split(",")[1]);
			intent.putExtra("notificationid", notificationId);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// FLAG_ONE_SHOT lets the intent fire once, and the per-call request code keeps each
		// notification's intent separate.
		PendingIntent contentItent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
		
		NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
		
		// Field 2 is a type code that picks the title, and unknown codes keep the default; with a
		// session refmessage needs five fields, otherwise four.
		String notificeTypeString=refmessageString.split(",")[2];
		String notificeTitleString="其他";
		if(notificeTypeString.equals("tz")){
			notificeTitleString="通知";
		}
		else if(notificeTypeString.equals("sr")){
			notificeTitleString="生日提醒";
		}
		else if(notificeTypeString.equals("zy")){
			notificeTitleString="作业";
		}
		else if(notificeTypeString.equals("dx")){
			notificeTitleString="到校";
		}
		else if(notificeTypeString.equals("lx")){
			notificeTitleString="离校";
		}
		else if(notificeTypeString.equals("fy")){
			notificeTitleString="缴费";
		}
		
		
		builder.setContentText(titleString+"\t\t--"+refmessageString.split(",")[3]);
		builder.setContentTitle(notificeTitleString);
		builder.setContentIntent(contentItent);
		builder.setTicker("新消息");
		builder.setAutoCancel(true);
		// Sound and vibration default to on; only a stored non-empty value other than "true" turns
		// one off.
		if(!StringUtils.isEmpty(BaseApplication.getInstance().getNotifcatevoice())){
			notifcatevoice=BaseApplication.getInstance().getNotifcatevoice();
		}
		if(!StringUtils.isEmpty(BaseApplication.getInstance().getNotificateshake())){
			notificateshake=BaseApplication.getInstance().getNotificateshake();
		}
		if(notifcatevoice.equals("true")){
			builder.setSound(Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.sound));
		}
		if(notificateshake.equals("true")){
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		builder.setSmallIcon(R.drawable.push_24);
		// A failed notify is caught, so dealNotifiMsg still sends its broadcast.
		try{
			nm.notify(notificationId, builder.build());
		}
		catch(Exception e){
			e.getMessage();
		}
		
	}
	
	public void dealNotifiMsg(boolean notification,String titleString,long times,String messageString,String refmessageString,Context context){
		
		if(notification==true){
			showMessage(titleString, times, messageString,refmessageString, context);
		}

		// The "message" broadcast is sent whether or not a notification was shown.
		Intent intent = new Intent();
		intent.setAction("message");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(intent);
	}
	
	public void dealChatMsg(String content,String time,String accEmpId,Context context,String chatId){		
		Intent intent = new Intent();
		intent.putExtra("content",content);
		intent.putExtra("time", time);
		intent.putExtra("accEmpId", accEmpId);
		intent.putExtra("chatId", chatId);
		intent.setAction("chat");
		// Limits the chat broadcast to receivers in this app's package.
		intent.setPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(intent);
	}
}
