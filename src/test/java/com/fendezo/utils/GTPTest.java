/*
 * Round-trips values through GTP.encode and GTP.decode on a ByteArray: nested maps and lists, raw
 * bytes, a null map value, and containers whose header claims more than the data holds.
 */
package com.fendezo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

public class GTPTest
{
	private static Object roundTrip(Object o)
	{
		ByteArray bin = new ByteArray();
		assertTrue(GTP.encode(o, bin));
		bin.setPosition(0);
		return GTP.decode(bin);
	}
	
	@Test
	public void nestedValuesSurviveEncodeDecode()
	{
		ByteArray raw = new ByteArray();
		raw.writeBytes(new byte[]{ 1, 2, (byte)0xFF }, -1);
		// Equality of inner after decoding shows that each element keeps its Java type, because
		// Byte -5 and Integer -5 are not equal.
		ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(true, (byte)-5, -123456, 1L << 40, 2.5, "中文 text", new Date(1234567890123L)));
		HashMap<String, Object> inner = new HashMap<String, Object>();
		inner.put("list", list);
		inner.put("big", 300000);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("inner", inner);
		map.put("bin", raw);
		// 20000 lies between 0x4000 (16384) and 0x200000, so the length takes the three-byte
		// branch of writeInt29.
		map.put("long", new String(new char[20000]).replace('\0', 'x'));	//长度需要3字节的U29
		
		HashMap<?, ?> back = (HashMap<?, ?>)roundTrip(map);
		assertEquals(inner, back.get("inner"));
		assertEquals(map.get("long"), back.get("long"));
		// ByteArray has no equals, so its contents are compared as arrays.
		assertArrayEquals(raw.cloneRawData(), ((ByteArray)back.get("bin")).cloneRawData());
	}
	
	@Test
	public void nullMapValueIsLeftOut()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("a", 1);
		map.put("none", null);
		HashMap<?, ?> back = (HashMap<?, ?>)roundTrip(map);
		// The null entry is omitted on encode rather than sent as a null.
		assertEquals(1, back.size());
		assertEquals(1, back.get("a"));
	}
	
	@Test
	public void lengthPastTheDataIsReadToTheEnd()
	{
		//字典: 声明 100 字节, 只有一个键值对
		ByteArray dict = new ByteArray();
		dict.writeByte((byte)GTP.VALUE_DICT);
		dict.writeInt29(100);
		// The second U29 is the entry count, 5, while only one pair follows; decoding stops at the
		// end of the data instead of throwing.
		dict.writeInt29(5);
		GTP.encode("k", dict);
		GTP.encode(7, dict);
		dict.setPosition(0);
		assertEquals("{k=7}", GTP.decode(dict).toString());
		
		//数组: 声明 3 个元素 50 字节, 只有两个
		ByteArray array = new ByteArray();
		array.writeByte((byte)GTP.VALUE_ARRAY);
		array.writeInt29(50);
		// The same holds for arrays: 3 elements are declared and 2 are present.
		array.writeInt29(3);
		GTP.encode("a", array);
		GTP.encode(2L, array);
		array.setPosition(0);
		assertEquals("[a, 2]", GTP.decode(array).toString());
	}
}
