/*
 * Integers are written fixed-width, or as U29 values of one to four bytes, and each has a matching
 * reader. Every read goes through next(), which throws IndexOutOfBoundsException rather than read
 * past m_nLength. Writing never moves m_nPosition, so a freshly filled buffer is read from the
 * start only when the caller positions it there.
 */
package com.fendezo.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * @brief	可增长的字节缓冲 (大端序)
 * 写入总是追加到末尾, 读取从读位置开始并后移读位置
*/
public final class ByteArray
{
	private byte[] m_Buffer = new byte[64];		//数据
	private int m_nLength = 0;					//数据长度
	private int m_nPosition = 0;				//读位置
	
	public int length()
	{
		return m_nLength;
	}
	
	public void setPosition(int pos)
	{
		m_nPosition = pos;
	}
	
	//剩余可读字节数
	public int bytesAvailable()
	{
		return m_nLength - m_nPosition;
	}
	
	public void clear()
	{
		// Only the counters reset; the backing array keeps its capacity and old bytes, which later
		// writes overwrite.
		m_nLength = 0;
		m_nPosition = 0;
	}
	
	public void dispose()
	{
		// Leaves zero capacity; the next non-empty write regrows through the Math.max branch in
		// write(), since 0 * 2 is 0.
		m_Buffer = new byte[0];
		clear();
	}
	
	public byte[] cloneRawData()
	{
		// Copies just the written bytes and ignores the read position.
		return Arrays.copyOf(m_Buffer, m_nLength);
	}
	
	//------------------------------------------------- 写
	private void write(byte[] src, int offset, int len)
	{
		// Capacity doubles, or jumps straight to the needed size when doubling is not enough: 64
		// bytes full plus a 200-byte write gives max(128, 264) = 264.
		if ( m_nLength + len > m_Buffer.length )
		{
			m_Buffer = Arrays.copyOf(m_Buffer, Math.max(m_Buffer.length * 2, m_nLength + len));
		}
		System.arraycopy(src, offset, m_Buffer, m_nLength, len);
		m_nLength += len;
	}
	
	//len 为 -1 时写入全部
	public void writeBytes(byte[] src, int len)
	{
		// Any len other than -1 is taken from index 0, so a len beyond src.length throws in
		// System.arraycopy.
		write(src, 0, len == -1 ? src.length : len);
	}
	
	//写入 src 从其读位置到末尾的数据
	public void writeByteArray(ByteArray src)
	{
		// Uses src's fields directly but leaves its read position where it was, so src can be read
		// again.
		write(src.m_Buffer, src.m_nPosition, src.bytesAvailable());
	}
	
	public void writeByte(byte b)
	{
		write(new byte[]{ b }, 0, 1);
	}
	
	public void writeInt(int v)
	{
		write(new byte[]{ (byte)(v >>> 24), (byte)(v >>> 16), (byte)(v >>> 8), (byte)v }, 0, 4);
	}
	
	public void writeInt64(long v)
	{
		// High word first keeps the 8 bytes big-endian, which readInt64 reverses.
		writeInt((int)(v >>> 32));
		writeInt((int)v);
	}
	
	//U29 变长整数: 前三个字节各7位(最高位表示后面还有), 第四个字节8位
	public void writeInt29(int v)
	{
		// Only the low 29 bits are kept. Example: 300 takes the two-byte branch as 0x82, 0x2C,
		// because 300 >> 7 = 2 gets the continuation bit and 300 & 0x7F = 44.
		v &= 0x1FFFFFFF;
		if ( v < 0x80 )
		{
			writeByte((byte)v);
		}
		else if ( v < 0x4000 )
		{
			write(new byte[]{ (byte)((v >> 7) | 0x80), (byte)(v & 0x7F) }, 0, 2);
		}
		else if ( v < 0x200000 )
		{
			write(new byte[]{ (byte)((v >> 14) | 0x80), (byte)((v >> 7) | 0x80), (byte)(v & 0x7F) }, 0, 3);
		}
		else
		{
			// The shifts are 22, 15 and 8 because the last byte carries 8 bits, not 7.
			write(new byte[]{ (byte)((v >> 22) | 0x80), (byte)((v >> 15) | 0x80), (byte)((v >> 8) | 0x80), (byte)v }, 0, 4);
		}
	}
	
	public void writeUTF8Bytes(String str)
	{
		writeBytes(str.getBytes(StandardCharsets.UTF_8), -1);
	}
	
	//------------------------------------------------- 读
	private int next(int len)
	{
		// A negative or too-long length throws before the position moves, so a failed read
		// consumes nothing.
		if ( len < 0 || len > bytesAvailable() )
		{
			throw new IndexOutOfBoundsException("read " + len + " bytes, " + bytesAvailable() + " available");
		}
		int pos = m_nPosition;
		m_nPosition += len;
		return pos;
	}
	
	public byte readByte()
	{
		return m_Buffer[next(1)];
	}
	
	public int readInt()
	{
		int pos = next(4);
		return ((m_Buffer[pos] & 0xFF) << 24) | ((m_Buffer[pos + 1] & 0xFF) << 16) | ((m_Buffer[pos + 2] & 0xFF) << 8) | (m_Buffer[pos + 3] & 0xFF);
	}
	
	public long readInt64()
	{
		long high = readInt();
		// The low half is masked to unsigned so its sign bit cannot spread over the high word.
		return (high << 32) | (readInt() & 0xFFFFFFFFL);
	}
	
	public int readInt29()
	{
		int v = 0;
		for ( int i = 0; i < 3; ++i )
		{
			int b = readByte() & 0xFF;
			v = (v << 7) | (b & 0x7F);
			// The first byte without the high bit ends the value; if all three bytes have it, a
			// fourth byte adds a full 8 bits, mirroring writeInt29.
			if ( (b & 0x80) == 0 ) return v;
		}
		return (v << 8) | (readByte() & 0xFF);
	}
	
	public String readUTF8Bytes(int len)
	{
		// next(len) runs before the String is built, so a short buffer throws, and the position
		// advances by len bytes, not by characters.
		return new String(m_Buffer, next(len), len, StandardCharsets.UTF_8);
	}
	
	public ByteArray readByteArray(int len)
	{
		ByteArray ba = new ByteArray();
		// The bytes are copied into a new buffer with its own read position at 0.
		ba.write(m_Buffer, next(len), len);
		return ba;
	}
}
