/*
 * Runs an Android service that polls the native CGS layer every 300 ms on a main-thread Handler
 * and turns each event string into broadcasts inside this app. The poll hands event text to
 * mHandler, which parses its key=value lines with getValue and broadcasts a key or a card number
 * on the action "com.jr.gs.server". On destroy, polling stops and the service starts itself again.
 */
package com.jr.gs;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.android.gemvary.gsong.CGS;
import java.util.Timer;

public class JRService extends Service{
	private String TAG = "MyService";
	private Timer mTimer;
	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("onStart");
		super.onStart(intent, startId);
	}
	@Override
	public void onCreate() {
		// Starting the loop here runs it once per service instance, not once per start command.
		timeHandler.post(runTimeable);
		super.onCreate();
	}
    private Handler timeHandler = new Handler();

    // Polls CGS for events every 300 ms and restarts it if it is not running
    private Runnable runTimeable = new Runnable() {
        public void run() {
		String s = CGS.Event();
		if(s!=null){
			Message msg = new Message();
			msg.obj = s;
			mHandler.sendMessage(msg);
		}
		
		if(CGS.JRrunning() == false){
			CGS.Start(6666);
			CGS.StartDSvr();
			CGS.StartRCS();
			CGS.StopS();
		}
            // Reposting itself keeps the loop alive until onDestroy removes the callback.
            timeHandler.postDelayed(this, 300L);
        }

    };    
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			String key = getValue(str,"key");
			if(key != null){
				JRsendMessage("key",key);
			}
			String event = getValue(str,"event");
			if("EVT_ReadCard".equals(event)){
				// The broadcast is sent even if no "sn" line exists, with a null extra.
				String cardNum = getValue(str,"sn");
				JRsendMessage("cardNum",cardNum);
			}
		};
	};
	public void JRsendMessage(String tag,String extra){  //key  cardNum
		Intent intent = new Intent("com.jr.gs.server");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra(tag, extra);
		sendBroadcast(intent);
	}
	public static void JRUnlock(){
		CGS.Unlock();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onstartcommand");
		return START_REDELIVER_INTENT;
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		timeHandler.removeCallbacks(runTimeable);
		Intent intent = new Intent();
        intent.setClass(this, JRService.class); // 销毁时重新启动Service
        this.startService(intent);
		super.onDestroy();
	}


	/**
	 * Returns the text after the first '=' on the first CRLF-separated line whose trimmed name
	 * matches. For example, "key=5\r\nevent=EVT_ReadCard" with "event" gives "EVT_ReadCard".
	 * Returns null if no line matches.
	 */
	public static String getValue(String str,String key){
		String[] args = str.split("\r\n");
		for(String keyValue:args){
			String[] array = keyValue.split("=", -1);
			if(key.equals(array[0].trim())){
				return array[1];
			}
		}
		return null;
	} 
}
