/*
 * Each test gets an HttpServer on a free loopback port serving four fixed bodies, plus a new
 * temporary directory. Every handler stores the raw query in m_sQuery, so a test can check how
 * parameters were encoded. Background work reports through the main looper, so tests wait with
 * idleUntil, which idles the looper between short sleeps. UpdateAPK is driven as the engine would
 * drive it, through an UpdateAPK event to the AppActivity module, and its dialogs are clicked
 * through Robolectric shadows.
 */
package com.fendezo.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.network.DownloadProgressListener;
import com.fendezo.app.GTApp;
import com.fendezo.app.ShadowGTApp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppRun;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** HTTP, HttpRequest, DownLoadQue and UpdateAPK against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetTest
{
	private HttpServer m_Server;
	private String m_sBase;
	private File m_Dir;
	private String m_sQuery;
	
	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system choose; m_sBase is built from the bound port once the server has
		// started.
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/text", "line1\nline2\n\nafter".getBytes("UTF-8"));
		serve("/bom", "\ufeffhello\n\nworld".getBytes("UTF-8"));
		serve("/a.bin", "first file".getBytes("UTF-8"));
		// 5000 zero bytes, used to check byte-exact downloads and the final progress totals.
		serve("/b.bin", new byte[5000]);
		m_Server.start();
		m_sBase = "http://127.0.0.1:" + m_Server.getAddress().getPort();
		m_Dir = Files.createTempDirectory("net").toFile();
	}
	
	@After
	public void tearDown()
	{
		m_Server.stop(0);
		ShadowGTApp.reset();
	}
	
	private void serve(String path, final byte[] body)
	{
		m_Server.createContext(path, exchange -> {
			// Shared by all handlers, so it holds only the latest request's query.
			m_sQuery = exchange.getRequestURI().getRawQuery();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
	}
	
	//后台线程的消息由主线程处理, 直到条件成立
	private static void idleUntil(BooleanSupplier cond) throws Exception
	{
		// Gives up after 500 rounds of 10 ms, about five seconds, and then the assert fails.
		for ( int i = 0; i < 500 && !cond.getAsBoolean(); ++i )
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}
	
	@Test
	public void httpReadsTextAndFiles() throws Exception
	{
		HTTP http = new HTTP();
		assertEquals("line1\nline2\n\nafter", http.getHttpString(m_sBase + "/text"));
		// The BOM is dropped and each line ends in \r, so the empty middle line becomes a lone \r.
		assertEquals("hello\r\rworld\r", http.getHttpUTF8Bom(m_sBase + "/bom", 1000));
		
		final ArrayList<Integer> sizes = new ArrayList<Integer>();
		DownloadProgressListener progress = (size, contentLength) -> { sizes.add(size); sizes.add(contentLength); };
		String loc = m_Dir.getPath() + "/new/dir/b.bin";
		// downloadFile creates the missing new/dir parents itself.
		assertTrue(http.downloadFile(m_sBase + "/b.bin", loc, progress));
		assertArrayEquals(new byte[5000], Files.readAllBytes(new File(loc).toPath()));
		// The last progress report has size and contentLength both equal to the full 5000.
		assertEquals(Integer.valueOf(5000), sizes.get(sizes.size() - 2));
		assertEquals(Integer.valueOf(5000), sizes.get(sizes.size() - 1));
		
		// Paths with no context get a 404 from the server, and downloadFile answers false.
		assertFalse(http.downloadFile(m_sBase + "/missing", loc, null));
	}
	
	@Test
	public void httpRequestAnswersItsListener() throws Exception
	{
		final ArrayBlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);
		HttpRequestListener listener = new HttpRequestListener()
		{
			public void OnResponse(String response) { answers.add(response); }
			public void OnFailed(Exception e) { answers.add(e); }
		};
		HashMap<String, Object> agv = new HashMap<String, Object>();
		agv.put("name", "a b&c");
		HttpRequest.Get(listener, m_sBase + "/text", agv);
		assertEquals("line1\nline2\n\nafter", answers.poll(5, TimeUnit.SECONDS));
		// Form encoding: the space becomes + and & becomes %26.
		assertEquals("name=a+b%26c", m_sQuery);
		
		// Nothing listens on loopback port 1, so the refused connection must arrive through
		// OnFailed. The queue lets the listener be called from another thread.
		HttpRequest.Get(listener, m_sBase.replaceAll(":\\d+$", ":1") + "/text");
		assertTrue(answers.poll(5, TimeUnit.SECONDS) instanceof Exception);
	}
	
	/**
	 * Records callbacks as text so their order, and that completion comes last, can be asserted.
	 */
	private class Queue extends DownLoadQue
	{
		ArrayList<String> events = new ArrayList<String>();
		protected void DownOK(String name, String loc) { events.add("ok " + name); }
		protected void DownFailed(String name) { events.add("failed " + name); }
		protected void DownCompleted() { events.add("completed"); }
	}
	
	@Test
	public void downLoadQueChecksEachFileAgainstItsMD5() throws Exception
	{
		File a = new File(m_Dir, "a.bin");
		File b = new File(m_Dir, "b.bin");
		final Queue que = new Queue();
		// One checksum is given in lower case and the other in upper case, so the comparison has
		// to ignore case.
		que.AddTask(m_sBase + "/a.bin", "a", a.getPath(), "79ffed91dea0b50d7b7fd966672b0d5e", 10);
		que.AddTask(m_sBase + "/b.bin", "b", b.getPath(), "6BF95A48F366BDF8AF3A198C7B723C77", 5000);
		que.Start();
		idleUntil(() -> que.events.contains("completed"));
		assertEquals("[ok a, ok b, completed]", que.events.toString());
		assertEquals("first file", new String(Files.readAllBytes(a.toPath()), "UTF-8"));
		
		final Queue bad = new Queue();
		// A checksum mismatch gives DownFailed with no completion afterward, and the downloaded
		// file is deleted.
		bad.AddTask(m_sBase + "/a.bin", "a", a.getPath(), "6bf95a48f366bdf8af3a198c7b723c77", 10);
		bad.Start();
		idleUntil(() -> !bad.events.isEmpty());
		assertEquals("[failed a]", bad.events.toString());
		assertFalse(a.exists());
		
		Queue empty = new Queue();
		empty.Start();
		// An empty queue reports completion inside Start, without any looper idling.
		assertEquals("[completed]", empty.events.toString());
	}
	
	//返回新版本对话框
	private static AlertDialog updateAPK(String url, File dir)
	{
		HashMap<String, Object> agv = new HashMap<String, Object>();
		agv.put("url", url);
		agv.put("dlpath", dir.getPath());
		agv.put("filename", "game.apk");
		// Session 5 only routes the event; the offer dialog's negative button starts the download,
		// and a ProgressDialog must then be showing.
		GTApp.Event2NativeModule(5L, "AppActivity", "UpdateAPK", AppRun.encode(agv));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		return dialog;
	}
	
	@Test
	public void updateAPKDownloadsAndInstalls() throws Exception
	{
		final Activity activity = AppRun.launch();
		updateAPK(m_sBase + "/b.bin", m_Dir);
		// The install intent is started after the background download, so the test waits for it.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file Uri points at dlpath/filename, the location the download wrote to.
		assertEquals(Uri.fromFile(new File(m_Dir, "game.apk")), install.getData());
		assertEquals(5000, new File(m_Dir, "game.apk").length());
	}
	
	@Test
	public void updateAPKFailureExits() throws Exception
	{
		Activity activity = AppRun.launch();
		final AlertDialog found = updateAPK(m_sBase + "/missing", m_Dir);
		// A failed download shows a new dialog; its negative button leads to System.exit(0) on the
		// next looper run.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != found);
		final AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.expectExit(() -> shadowOf(Looper.getMainLooper()).idle());
		assertTrue(activity.isFinishing());
	}
}
