/*
 * Launches the app through AppRun and checks what ShadowGTApp captured: exactly one InitFinish
 * event after start, and after an Order event one callback carrying the requesting session and the
 * billing result.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fendezo.app.GTApp;
import com.fendezo.app.ShadowGTApp;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	@After
	public void tearDown()
	{
		ShadowGTApp.reset();
	}
	
	@Test
	public void startsFromTheManifestAndTellsTheEngine() throws Exception
	{
		// GTApp already holds the Application built from the manifest, a PoolApp, before any
		// activity starts.
		assertSame(RuntimeEnvironment.getApplication(), GTApp.getInstance().getApplication());
		assertEquals(PoolApp.class, GTApp.getInstance().getApplication().getClass());
		
		Activity activity = AppRun.launch();
		assertEquals(AppActivity.class, activity.getClass());
		// The billing init result reaches the UI as a toast whose text is built from
		// Purchase.getReason.
		assertEquals("初始化结果：" + Purchase.getReason(Purchase.INIT_OK), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowGTApp.s_szEvent2Module.size());
		assertEquals("[AppActivity, InitFinish]", AppRun.decode(ShadowGTApp.s_szEvent2Module.get(0)).toString());
	}
	
	@Test
	public void orderAnswersItsSessionNotPaid() throws Exception
	{
		AppRun.launch();
		HashMap<String, Object> agv = new HashMap<String, Object>();
		agv.put("paycode", "30000888");
		GTApp.Event2NativeModule(42L, "AppActivity", "Order", AppRun.encode(agv));
		// Order is handled on the main looper, so the looper idles before the callbacks are read.
		shadowOf(Looper.getMainLooper()).idle();
		
		assertEquals(1, ShadowGTApp.s_szCallBack.size());
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("code", Purchase.NOT_PAID);
		result.put("Paycode", "30000888");
		// Session 42 must come back first, with code added beside the Paycode entry that Purchase
		// returned.
		assertEquals("[42, " + result + "]", AppRun.decode(ShadowGTApp.s_szCallBack.get(0)).toString());
	}
}
