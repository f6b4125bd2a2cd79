/*
 * Shows a short toast with msg.obj as its text for INIT_FINISH and ignores every other code; for
 * that code msg.obj must be a String.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

//计费消息处理
public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;	//初始化结果, msg.obj 为结果文字
	
	private Context context;
	
	public IAPHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == INIT_FINISH)
			Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
	}
}
