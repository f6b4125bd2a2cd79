/*
 * Robolectric tests of GTApp: the default config read from external storage, the routing of engine
 * events to registered modules on the main looper, and the exit, restart and double-LobbyBack
 * paths. ShadowGTApp records the bytes sent to the native side, and tearDown resets it so each
 * test starts with a fresh GTApp.
 */
package com.fendezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GTAppTest
{
	@After
	public void tearDown()
	{
		// Clears captured bytes and GTApp's singleton so modules registered in one test never
		// receive another test's events.
		ShadowGTApp.reset();
	}
	
	private static void writeTrace(String json) throws Exception
	{
		// ReadDefCfg takes its traceinfo from gteadev/trace.json under external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "gteadev/trace.json");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(json.getBytes("UTF-8"));
		out.close();
	}
	
	private static HashMap<?, ?> readDefCfg()
	{
		// ReadDefCfg returns GTP bytes or null; here they are decoded into a map.
		return (HashMap<?, ?>)AppRun.decode(GTApp.ReadDefCfg());
	}
	
	private static void event(String mname, String evename)
	{
		// Session 3 with an empty map; the idle runs the posted dispatch, because modules are
		// called on the main looper.
		GTApp.Event2NativeModule(3L, mname, evename, AppRun.encode(new HashMap<String, Object>()));
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	//Robolectric 的时钟从 1970 年开始, 先走过 LobbyBack 的 2 秒
	private static void pastTwoSeconds()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
	
	@Test
	public void readDefCfgNeedsTheSDCardAndReadsTrace() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With no mounted storage, no config is produced at all.
		assertNull(GTApp.ReadDefCfg());
		
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeTrace("{\"host\":\"127.0.0.1\",\"port\":9900}");
		HashMap<?, ?> cfg = readDefCfg();
		HashMap<String, Object> trace = new HashMap<String, Object>();
		trace.put("host", "127.0.0.1");
		trace.put("port", 9900);
		// The port decodes as an Integer, so the two maps compare equal.
		assertEquals(trace, cfg.get("traceinfo"));
		assertTrue(cfg.get("deviceName") instanceof String);
		assertEquals(10000, cfg.get("APPID"));
		assertEquals(4, cfg.get("CUR_PAK_VER"));
		assertEquals("XtongMM", cfg.get("platform"));
		assertEquals("rx", cfg.get("logotype"));
		assertTrue(cfg.get("hasNetwork") instanceof Boolean);
		assertTrue(cfg.containsKey("UPDATE_URL"));
		
		writeTrace("{\"host\":\"127.0.0.1\"}");
		// A trace file without port yields no traceinfo key, rather than a partial map.
		assertFalse(readDefCfg().containsKey("traceinfo"));
	}
	
	@Test
	public void jniEventReachesItsModuleOnTheUIThread()
	{
		final ArrayList<Object> got = new ArrayList<Object>();
		GTApp.getInstance().RegModule("Shop", (sessionId, eventName, agv) -> { got.add(sessionId); got.add(eventName); got.add(agv); });
		HashMap<String, Object> agv = new HashMap<String, Object>();
		agv.put("item", 12);
		
		GTApp.Event2NativeModule(3L, "Shop", "Buy", AppRun.encode(agv));
		// Dispatch is posted rather than direct, so nothing has arrived before the looper runs.
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[3, Buy, {item=12}]", got.toString());
		
		// An unknown module name is dropped without error; got stays at three entries.
		event("Nobody", "Buy");
		pastTwoSeconds();
		// One LobbyBack after the pause only shows the confirm toast and calls no module.
		event("GTApp", "LobbyBack");
		assertEquals(3, got.size());
		assertEquals("再次点击将退出游戏", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void exitsFinishTheModules() throws Exception
	{
		final Activity activity = AppRun.launch();
		// ExitApp must finish the activity and end in System.exit(0), which expectExit intercepts.
		AppRun.expectExit(() -> event("GTApp", "ExitApp"));
		assertTrue(activity.isFinishing());
		
		final Activity second = AppRun.launch();
		AppRun.expectExit(() -> event("GTApp", "RestartApp"));
		assertTrue(second.isFinishing());
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
		// RestartApp schedules an alarm whose PendingIntent reopens AppActivity, then exits.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
	}
	
	@Test
	public void lobbyBackTwiceExits() throws Exception
	{
		Activity activity = AppRun.launch();
		pastTwoSeconds();
		event("GTApp", "LobbyBack");
		assertFalse(activity.isFinishing());
		// The first LobbyBack arms the exit; a second one soon after calls System.exit(0).
		AppRun.expectExit(() -> event("GTApp", "LobbyBack"));
		assertTrue(activity.isFinishing());
	}
}
