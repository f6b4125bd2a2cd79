/*
 * Registers with GTApp as module AppActivity and starts billing. Engine events come in through
 * onJniEvent: Order starts a purchase whose result goes back through JniCallBack under the session
 * that asked, and UpdateAPK passes url, dlpath and filename to a new UpdateAPK.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.fendezo.app.GTApp;
import com.fendezo.app.IGTModule;
import com.fendezo.net.UpdateAPK;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

public class AppActivity extends Activity implements IGTModule {
	private IAPListener listener;		//计费回调
	/**
	 * Holds one session only, so a second Order before the first result arrives makes both replies
	 * carry the later id.
	 */
	private Long orderSessionId = 0L;	//当前订单的会话ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GTApp.getInstance().RegModule("AppActivity", this);
		
		//初始化计费
		listener = new IAPListener(this, new IAPHandler(this));
		Purchase.getInstance().init(this, listener);
	}
	
	//计费初始化完成, 通知引擎
	public void InitFinish() {
		GTApp.Event2Module("AppActivity", "InitFinish", null);
	}
	
	//订购结果, 回复引擎的订单请求
	public void onBilingFinish(int code, HashMap arg1) {
		// Copies arg1, so adding code leaves the billing map untouched; the engine gets the
		// billing entries plus code.
		HashMap<String, Object> result = new HashMap<String, Object>(arg1);
		result.put("code", code);
		GTApp.JniCallBack(orderSessionId, result);
	}
	
	@Override
	public void onJniEvent(Long sessionId, String eventName, HashMap<String, Object> agv) {
		if (eventName.equals("Order")) {
			// The session is stored before order runs, so a result delivered synchronously inside
			// order still answers this request.
			orderSessionId = sessionId;
			Purchase.getInstance().order(this, (String)agv.get("paycode"), listener);
		} else if (eventName.equals("UpdateAPK")) {
			new UpdateAPK(this, (String)agv.get("url"), (String)agv.get("dlpath"), (String)agv.get("filename"));
		}
	}
	
	@Override
	protected void onDestroy() {
		GTApp.getInstance().UnRegModule("AppActivity");
		super.onDestroy();
	}
}
