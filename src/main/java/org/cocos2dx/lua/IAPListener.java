/*
 * Receives callbacks from the purchase SDK through OnPurchaseListener. When initialization
 * finishes, it posts the reason text to the IAPHandler and then calls the activity's InitFinish.
 * When billing finishes, it builds a summary from optional fields in the result map, passes the
 * code and map to the activity's onBilingFinish, and prints the summary. Query and unsubscribe
 * results are only printed. The constructor casts its Context to AppActivity, so it must be
 * created with that activity.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener{
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;
	private AppActivity context;
	
	public IAPListener( Context context , IAPHandler iapHandler) {
		super();
		this.context = (AppActivity)context;
		this.iapHandler = iapHandler;
	}
	
	//初始化回调函数
	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		
		Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		String result = "初始化结果：" +   Purchase.getReason(code);
        msg.obj = result;
        msg.sendToTarget();
        context.InitFinish();
	}

	//订购结果回调函数
	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);
		// Each optional field is appended only when it is present and not blank. Values are cast
		// to String, so a non-String value under one of these keys would throw ClassCastException.
		String leftday = (String)arg1.get("LeftDay");
		if (leftday != null && leftday.trim().length() != 0)
			result += ",剩余时间 ： " + leftday;
		
		String orderID = (String)arg1.get("OrderId");
		if (orderID != null && orderID.trim().length() != 0)
			result += ",OrderID ： " + orderID;
		
		String paycode = (String)arg1.get("Paycode");
		if (paycode != null && paycode.trim().length() != 0)
			result += ",Paycode:" + paycode ;
		
		String tradeID = (String)arg1.get("TradeID");
		if (tradeID != null && tradeID.trim().length() != 0)
			result += ",tradeID:" + tradeID ;
		
		String ordertype = (String)arg1.get("OrderType");
		if( ordertype != null && ordertype.trim().length() != 0 )
			result += ",ORDERTYPE:" + ordertype ;
		
		context.onBilingFinish(code,arg1);
        System.out.println(result);
		
	}
	
	//该商品查询回调函数
	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";
		// Only code 101 leads to the branch that lists details from the map. Any other code
		// replaces the message with the Purchase.getReason text.
		if (code != 101)
			result = "查询结果：" +  Purchase.getReason(code);
		else
		{
			String leftday = (String)arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0)
				result += ",剩余时间 ： " + leftday;
			
			String orderID = (String)arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0)
				result += ",OrderID ： " + orderID;
			
			String paycode = (String)arg1.get("Paycode");
			if( paycode != null && paycode.trim().length() != 0 )
				result += ",Paycode:" + paycode ;
		}
        System.out.println(result);
	}

	//退订回调函数
	@Override
	public void onUnsubscribeFinish(int code) {
		String result = "退订结果：" +  Purchase.getReason(code);
        System.out.println(result);
	}

	/**
	 * The download and apply hooks do nothing but are required by the listener interface.
	 */
	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onAfterApply() {
	}

}
