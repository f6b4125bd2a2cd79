/*
 * launch resolves and starts the launcher activity; encode and decode convert between Java values
 * and GTP bytes; expectExit runs code that must call System.exit(0) without ending the JVM. The
 * start test chains them: it launches, prints what ShadowGTApp captured, and, given a paycode,
 * sends Order as session 1 and prints the callbacks.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fendezo.app.GTApp;
import com.fendezo.app.ShadowGTApp;
import com.fendezo.utils.ByteArray;
import com.fendezo.utils.GTP;

import java.security.Permission;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app here: Robolectric plays Android (it creates PoolApp from the manifest, and the launcher
 * intent opens AppActivity), ShadowGTApp plays the engine's native side. Its helpers serve the tests too.
 *   mvn -B -q test -Dtest=AppRun                    start, print what the engine received
 *   mvn -B -q test -Dtest=AppRun -Dpaycode=CODE     then the engine orders CODE, print the answer
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun
{
	//像 Android 一样: 按启动 intent 找到并启动界面
	public static Activity launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The activity comes from the manifest's launcher intent, so tests follow any change of
		// launcher activity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup() takes the activity through create, start, resume and visible; the idle then runs
		// whatever those steps posted.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
	
	public static byte[] encode(Object o)
	{
		ByteArray bin = new ByteArray();
		GTP.encode(o, bin);
		// Returns only the written bytes, not the larger backing array.
		return bin.cloneRawData();
	}
	
	public static Object decode(byte[] raw)
	{
		ByteArray bin = new ByteArray();
		bin.writeBytes(raw, -1);
		// Writing left the read position at 0, so this only makes the start explicit.
		bin.setPosition(0);
		return GTP.decode(bin);
	}
	
	//测试用: r 必须以 System.exit(0) 结束, 由安全管理器拦下, 不结束测试进程
	public static void expectExit(Runnable r)
	{
		// checkPermission allows everything, so only exit is refused while this manager is
		// installed.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}
			
			@Override
			public void checkExit(int status)
			{
				// The status goes into the message so the catch can insist on 0.
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			r.run();
			// fail throws AssertionError, which the SecurityException catch does not swallow, so
			// an r that returns normally fails the test.
			fail("no exit");
		}
		catch (SecurityException e)
		{
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			// Removed in every case, so later code runs without this manager.
			System.setSecurityManager(null);
		}
	}
	
	@Test
	public void start() throws Exception
	{
		Activity activity = launch();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("activity: " + activity.getClass().getName());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for ( byte[] raw : ShadowGTApp.s_szEvent2Module )
			System.out.println("engine <- Event2Module " + decode(raw));
		
		// Null unless a paycode system property is set, in which case the run continues with an
		// order.
		String paycode = System.getProperty("paycode");
		if ( paycode != null )
		{
			HashMap<String, Object> agv = new HashMap<String, Object>();
			agv.put("paycode", paycode);
			System.out.println("engine -> AppActivity Order " + agv + " (session 1)");
			// Session 1 is echoed as the first element of each JniCallBack printed below.
			GTApp.Event2NativeModule(1L, "AppActivity", "Order", encode(agv));
			shadowOf(Looper.getMainLooper()).idle();
			for ( byte[] raw : ShadowGTApp.s_szCallBack )
				System.out.println("engine <- JniCallBack " + decode(raw));
		}
	}
}
