/*
 * Static file and string helpers. A failure is printed and returned as null or an empty string,
 * never thrown.
 */
package com.fendezo.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * @brief	公共函数
*/
public final class ComFunc
{
	//文件是否存在
	public static boolean fileIsExists(String path)
	{
		return new File(path).exists();
	}
	
	//读取整个文件为文本, 失败返回null
	public static String readFileData(String path)
	{
		try
		{
			File file = new File(path);
			// The array is sized from File.length(); if the file shrinks meanwhile, readFully
			// throws EOFException and the method returns null.
			byte[] data = new byte[(int)file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try
			{
				in.readFully(data);
			}
			finally
			{
				in.close();
			}
			return new String(data, "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	//文件的MD5, 32位十六进制, 失败返回空串
	public static String getFileMD5(File file)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try
			{
				byte[] buffer = new byte[4096];
				int len;
				while ( (len = in.read(buffer)) > 0 )
				{
					digest.update(buffer, 0, len);
				}
			}
			finally
			{
				in.close();
			}
			// %032x restores leading zeros that BigInteger drops, and signum 1 keeps the digest
			// non-negative.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	//去掉空格、制表符、回车和换行
	public static String RemoveStrBlank(String str)
	{
		if ( str == null ) return null;
		// Only these four characters go; other whitespace stays.
		return str.replaceAll("[ \t\r\n]", "");
	}
}
