/*
 * Routes events between native code and Android-side modules through one process-wide GTApp
 * instance. Native code calls Event2NativeModule, which packs the event into a Message for
 * m_uiHandler. The handler then calls JniEvent on its own thread, which decodes the GTP payload
 * and either handles app-level events itself or passes them to the module registered under that
 * name. In the other direction, Event2Module and JniCallBack GTP-encode a list and hand the bytes
 * to native methods. Init must run before anything that uses m_APP, such as LobbyBack or
 * RestartApp, and getInstance must run before Event2NativeModule.
 */
package com.fendezo.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fendezo.utils.ByteArray;
import com.fendezo.utils.ComFunc;
import com.fendezo.utils.GTP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @brief	应用入口信息
*/
public class GTApp
{
	/**
	 * Message.what value that m_uiHandler treats as a forwarded native event.
	 */
	private static final int JNI_EVE = 1;    //Native 消息
		
	private static GTApp s_GTAPP = null;					//单例指针
	
	private Application m_APP = null;						//入口
	private IGTAppCfg m_Cfg = null;  						//获取平台配置接口
	/**
	 * Modules are keyed by name; ExitApp casts every value to Activity, so only Activity instances
	 * should be registered here.
	 */
	private HashMap<String, IGTModule> m_szActivities = null;		//原生界面
	private boolean m_bExiting = false;     				//是否正在退出
	/**
	 * Time in ms of the last back press that showed the toast; it starts at 0, so the first
	 * LobbyBack always shows the toast.
	 */
	long exitTime = 0;   
	
	private GTApp()
	{
		m_szActivities = new HashMap<String, IGTModule>();
		m_bExiting = false;
	}
	
	public static GTApp getInstance() 
	{
		if ( s_GTAPP == null)
		{
			s_GTAPP = new GTApp();
		}
		return s_GTAPP;
	}
	
	public void Init(Application app,IGTAppCfg cfg)
	{
		m_APP = app;
		m_Cfg = cfg;
	}
	
	public Application getApplication()
	{
		return m_APP;
	}
	
	/**
	 * A second registration under the same name replaces the first.
	 */
	public void RegModule(String mname, IGTModule o)
	{
		m_szActivities.put(mname, o);
	}	
	
	public void UnRegModule(String mname)
	{
		// Ignored while exiting, so the map is not changed while ExitApp iterates over it and
		// clears it.
		if (m_bExiting == true) return;
		m_szActivities.remove(mname);
	}
	
	public void JniEvent(Long sessionid, String mname, String evename, byte[] agvbin)
	{
		ByteArray data = new ByteArray();	
		data.writeBytes(agvbin,-1);
		data.setPosition(0);
		Object agvobj = GTP.decode(data);
		HashMap<String, Object> agv;
		
		// A payload that doesn't decode to a map becomes an empty map, so modules always receive a
		// non-null argument.
		if ( agvobj instanceof HashMap )
			agv = (HashMap<String, Object>)agvobj;
		else
			agv = new HashMap<String, Object>();
		
		// The name GTApp is reserved for app-level events, whose payload is ignored; unknown event
		// names and unregistered module names are dropped silently.
		if ( mname.equals("GTApp") )
		{
			if ( evename.equals("LobbyBack") )
				LobbyBack();
			else if ( evename.equals("ExitApp") )
				ExitApp();
			else if ( evename.equals("RestartApp") )
			    RestartApp();
		}		
		else 
		{
			if ( m_szActivities.containsKey(mname) == true )
			{
				IGTModule module = m_szActivities.get(mname);
				module.onJniEvent(sessionid, evename, agv);
			}
			
		}
	}
	
	public void ExitApp()
	{
		m_bExiting = true;
		Iterator<Map.Entry<String, IGTModule>> iter = m_szActivities.entrySet().iterator();
		while(iter.hasNext())
		{ 
			Map.Entry<String, IGTModule> entry = iter.next(); 
			Activity activity = (Activity)entry.getValue();
			activity.finish();
		}
		m_szActivities.clear();
		// Ends the process after every registered activity has been asked to finish.
		System.exit(0);   
	}
	
	public void RestartApp()
	{
		Intent intent = m_APP.getBaseContext().getPackageManager().getLaunchIntentForPackage(m_APP.getBaseContext().getPackageName());
		PendingIntent restartIntent = PendingIntent.getActivity(m_APP.getApplicationContext(), 0, intent,Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager mgr = (AlarmManager) m_APP.getSystemService(Context.ALARM_SERVICE);
		
		// Schedules the launch intent 200 ms from now and then exits the process, so the alarm is
		// what relaunches the app.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+200, restartIntent);
		ExitApp();		
	}
	
	public void LobbyBack()
	{
		// Two presses within 2000 ms exit: a press at t shows the toast and sets exitTime, a press
		// at t+1500 calls ExitApp, and a press at t+2500 instead shows the toast again and resets
		// the timer.
		if((System.currentTimeMillis()-exitTime) > 2000)
		{   
			Toast.makeText(m_APP.getApplicationContext(), "再次点击将退出游戏", Toast.LENGTH_SHORT).show(); 
			exitTime = System.currentTimeMillis();    
		} 
		else 
		{   
			ExitApp();
		}
	}
	
	public static void Event2NativeModule(long sessionid,String mname, String evename, byte[] agv )
	{
		Bundle data = new Bundle();
		data.putLong("sessionid", sessionid);
		data.putString("mname",mname);
		data.putString("evename",evename);
		data.putByteArray("agv",agv);
		Message msg = new Message();
		msg.setData(data);
		msg.what = JNI_EVE;		
		// Can be called from any thread; handing the Message to m_uiHandler moves the work onto
		// the handler's thread before JniEvent runs.
		s_GTAPP.m_uiHandler.sendMessage(msg);
	}
	
	static public String GetDeviceName()
	{
		// Tries sources in order until one is neither null nor "unknown": the Bluetooth adapter
		// name, then manufacturer, model, brand and device, and finally the empty string. The
		// manufacturer step is reached only when the Bluetooth name is null.
		String	 devicename = null;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  // get Default Local Bluetooth adapter
		if (mBluetoothAdapter != null )
		{
			devicename = mBluetoothAdapter.getName();
		}
		if ( devicename == null)
		{
			devicename = android.os.Build.MANUFACTURER;
		}
		if ( devicename == null || devicename.equalsIgnoreCase("unknown")  )
		{
			devicename = android.os.Build.MODEL;
		}
		if ( devicename == null || devicename.equalsIgnoreCase("unknown")  )
		{
			devicename = android.os.Build.BRAND;
		}
		if ( devicename == null || devicename.equalsIgnoreCase("unknown")  )
		{
			devicename = android.os.Build.DEVICE;
		}
		if ( devicename == null || devicename.equalsIgnoreCase("unknown")  )
		{
			devicename = "";
		}
		return devicename;
	}
	
	public static Boolean isHasSDCard() //是否存在SDcard
	{
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	
	protected static byte[] ReadDefCfg()	
	{
		// Returns null, not an empty encoding, when external storage isn't mounted.
		if ( GTApp.isHasSDCard() == false ) return null; //不存在SDcard就返回空
		
		HashMap<String, Object> cfgobj = new HashMap<String, Object>();
		cfgobj.put("deviceName", GetDeviceName() );
		
		String devcfg = Environment.getExternalStorageDirectory().getPath();
		if(devcfg!= null) 
		{
			devcfg += "/gteadev/trace.json"; 
			// trace.json is optional; traceinfo is added only when the file parses as a JSON
			// object with both host and port, and any parse error is printed and skipped.
			if ( ComFunc.fileIsExists(devcfg) == true )
			{
				String str = ComFunc.readFileData(devcfg);
				
				try
				{
					JSONTokener jsonParser = new JSONTokener(str);
					JSONObject rootobj = (JSONObject) jsonParser.nextValue();
					if ( rootobj.has("host") == true && rootobj.has("port") == true )
					{
						HashMap<String, Object> trace = new HashMap<String, Object>();
						trace.put("host",rootobj.getString("host"));
						trace.put("port",rootobj.getInt("port"));						
						cfgobj.put("traceinfo",trace);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		if ( GTApp.getInstance().m_Cfg != null )
		{
			// The platform config may add its own entries to the same map before encoding.
			GTApp.getInstance().m_Cfg.getPlatFormData(cfgobj);
		}
		ByteArray bindata = new ByteArray();
		GTP.encode(cfgobj, bindata);
		return bindata.cloneRawData();
	}
	
	
	//原生界面消息函数
	public static void Event2Module(String mname, String evename, Object agv )
	{
		// The native side receives [mname, evename] or [mname, evename, agv]; a null agv is left
		// out rather than sent as null.
		ArrayList<Object> magv = new ArrayList<Object>();
		magv.add(mname);
		magv.add(evename);
		if ( agv != null)
			magv.add(agv);
		ByteArray bindata = new ByteArray();
		GTP.encode(magv, bindata);
		nativeJNIEvent2Module(bindata.cloneRawData());
	}
	
	//原生界面回调函数
	public static void JniCallBack(Long sessionid,Object agv)
	{
		// Same layout as Event2Module, with the session id first.
		ArrayList<Object> magv = new ArrayList<Object>();
		magv.add(sessionid);
		if ( agv != null)
			magv.add(agv);
		ByteArray bindata = new ByteArray();
		GTP.encode(magv, bindata);
		nativeJNICallBack(bindata.cloneRawData());
	}
	
	static private native void nativeJNIEvent2Module(byte[] agv);
	
	static private native void nativeJNICallBack(byte[] agv);
	
	//原生模块消息处理
    private Handler m_uiHandler = new Handler() 
	{          
		@Override          
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case JNI_EVE:
			    Bundle data = msg.getData();
			    Long sessionid = data.getLong("sessionid");
			    String mname = data.getString("mname");
			    String evename = data.getString("evename");
			    byte[] rawagv = data.getByteArray("agv");	
				JniEvent(sessionid, mname, evename, rawagv) ;
				break;
			case 2:
				break;
			}
		}             
	};
}
