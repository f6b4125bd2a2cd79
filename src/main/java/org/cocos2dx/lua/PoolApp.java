/*
 * An Application that initializes the GTApp singleton at startup. It passes itself both as the
 * Application context and as the IGTAppCfg whose getPlatFormData fills a map with identifiers,
 * version, platform name, update address and current connectivity.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fendezo.app.GTApp;
import com.fendezo.app.IGTAppCfg;

import java.util.HashMap;

public class PoolApp extends Application implements IGTAppCfg {
	@Override
	public void onCreate() {
		super.onCreate();
		
		//程序初始化
		GTApp.getInstance().Init(this, this);
	}
	
	//检查网络
	public Boolean hasNetwork(){
	    // Returns true as soon as any network reports CONNECTED, printing the state and type of
	    // each network it checks. It returns false when none are connected or the list is empty.
	    ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] networkInfo = conn.getAllNetworkInfo();
	    for (int i = 0; i < networkInfo.length; i++) {
	            System.out.println(i + "===状态===" + networkInfo[i].getState());
	                 System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
	            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
	             return true;
	            }
	          }
	   return false;
	}
	
	
	@Override
	public void getPlatFormData(HashMap<String, Object> cfgobj) {
		
		cfgobj.put( "logotype", "rx" );
		
		cfgobj.put( "APPID", new Integer(10000) ); //游戏ID
		cfgobj.put( "CUR_PAK_VER", new Integer(4) ); //游戏版本号
		// Evaluated on every call, so the stored Boolean reflects connectivity at the moment the
		// config is requested.
		cfgobj.put( "hasNetwork", hasNetwork() ); 
		
		//检查更新的地址
		cfgobj.put( "UPDATE_URL", "http://203.0.113.10/platform/xtong/chkupdate.php" );
		
		//平台标志 
		cfgobj.put( "platform", "XtongMM" );
		
	}

}
