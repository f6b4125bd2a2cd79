/*
 * Checks which strings LoadFromStr accepts, the defaults the getters and lookups return for a
 * table with no records, and that LoadFile fails both for a missing file and for an existing one.
 */
package com.fendezo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TDF's format strings are blank (hidden strings): the header and type lines must be blank, a field name
 * is one character, and every data line counts as a comment, so a table loads with no records.
 */
@RunWith(RobolectricTestRunner.class)
public class TDFTest
{
	@Test
	public void loadsATableAndAnswersDefaults()
	{
		TDF tdf = new TDF();
		// The tab-only line passes as a blank type line, and the bracketed data line is skipped,
		// so loading succeeds with zero records.
		assertTrue(tdf.LoadFromStr(" \n\t\nk\n[1,\"a\"]\n", "items"));
		assertEquals(0, tdf.GetRecordCount());
		assertTrue(tdf.ListKeys().isEmpty());
		// Key lookups on an empty table answer -1, and the getters return the default passed in.
		assertEquals(-1, tdf.FindIntKey(1));
		assertEquals(-1, tdf.FindStrKey("a"));
		assertEquals(5, tdf.GetInt(0, "k", 5));
		assertEquals("def", tdf.GetStr(0, "k", "def"));
		assertEquals(1.5, tdf.GetDouble(0, "k", 1.5), 0);
		// An absent array comes back empty, not null.
		assertTrue(tdf.GetArray(0, "k").isEmpty());
	}
	
	@Test
	public void refusesBadTables()
	{
		TDF tdf = new TDF();
		assertFalse(tdf.LoadFromStr("\n\n", "short"));			//少于三行
		assertFalse(tdf.LoadFromStr("TDF\n\nk\n", "header"));	//文件头不是空白
		assertFalse(tdf.LoadFromStr("\nint\nk\n", "types"));	//无法识别的字段类型
		assertFalse(tdf.LoadFromStr("\n\nkv\n", "names"));		//字段名与类型数目不同
	}
	
	@Test
	public void loadFileNeedsAFileAndItsCharset() throws Exception
	{
		TDF tdf = new TDF();
		File file = File.createTempFile("table", ".tdf");
		file.deleteOnExit();
		assertFalse(tdf.LoadFile(file.getPath() + ".missing"));
		FileOutputStream out = new FileOutputStream(file);
		out.write("\n\nk\n".getBytes("UTF-8"));
		out.close();
		assertFalse(tdf.LoadFile(file.getPath()));		//字符集名称为空, 无法读取
	}
}
