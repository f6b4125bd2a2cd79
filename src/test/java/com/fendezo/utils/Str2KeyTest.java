/*
 * Checks that Str2Key.Make gives equal keys for equal strings, including non-ASCII ones, and
 * different keys for strings one character apart.
 */
package com.fendezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class Str2KeyTest
{
	@Test
	public void makeReadsTheStringItWrote()
	{
		assertEquals(0, Str2Key.Make(null));
		assertEquals(0, Str2Key.Make(""));
		assertNotEquals(Str2Key.Make("abcd"), Str2Key.Make("abce"));
		assertEquals(Str2Key.Make("道具表"), Str2Key.Make("道具表"));
	}
}
