/*
 * Turns a small set of Java values into tagged binary records in a ByteArray, and reads them back.
 * The supported values are booleans, bytes, ints, longs, doubles, dates, strings, byte buffers,
 * lists and string-keyed maps. encode writes a one-byte type tag and then the payload, and decode
 * reads the tag and dispatches on it, recursing into list and map bodies. Doubles and strings are
 * written as a writeInt29 byte count followed by UTF-8 bytes, with UTF8Len supplying the count.
 * Lists and maps are first encoded into a separate buffer so the outer record can carry that
 * body's byte length, which lets decode slice the body out and read it on its own.
 */
package com.fendezo.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class GTP {

	
	/**
	 * Type tags, written as the first byte of every record. VALUE_NULL and VALUE_LEN are handled
	 * by decode, but encode never writes them.
	 */
	static public final int VALUE_NULL		= 	1;
	static public final int VALUE_BOOL		= 	2;
	static public final int VALUE_BYTE		= 	3;
	static public final int VALUE_INT32		= 	4;
	static public final int VALUE_INT64		= 	5;
	static public final int VALUE_DOUBLE	= 	6;
	static public final int VALUE_STRING	= 	7;
	static public final int VALUE_DATE		= 	8;
	static public final int VALUE_BIN		= 	9;
	static public final int VALUE_LEN		= 	10;
	
	//array
	//[0x20]utf8*[elementcount][item1][item2]...
	//[0x20]len*[bytelen][buffer]
	static public final int VALUE_ARRAY	= 	0x20;
	
	//dict
	//[0x21]utf8*[elementcount][key1][value1][key2][value2]....
	//[0x21]len*[bytelen][buffer]
	static public final int VALUE_DICT	= 	0x21;
	
	
	
	/**
	 * Clamps the length prefix to the range 0..bytesAvailable(), so a negative or oversized prefix
	 * from bad input only shortens the following read. For example, a prefix of 50 with 12 bytes
	 * left yields 12.
	 */
	private static int readLength( ByteArray bin ) {
		int len = bin.readInt29();
		if( len < 0 ) {
			len = 0;
		} else if( len > bin.bytesAvailable() ) {
			len = bin.bytesAvailable();
		}
		return len;
	}
	
	/**
	 * Reads one record at the current position. It returns null for VALUE_NULL and for an unknown
	 * tag, and in the unknown case only the tag byte is consumed.
	 */
	static public final Object decode( ByteArray bin ) {
		Object o = null;
		
		byte type = bin.readByte();
		switch( type ) {
			case VALUE_NULL:
				break;
			case VALUE_BOOL:
				// Only a payload byte equal to 1 counts as true; any other value decodes as false.
				o = new Boolean( bin.readByte()==1 );
				break;
			case VALUE_BYTE:
				o = new Byte( bin.readByte() );
				break;
			case VALUE_INT32:
				o = new Integer( bin.readInt() );
				break;
			case VALUE_INT64:
				o = new Long( bin.readInt64() );
				break;
			case VALUE_DOUBLE:
				{
					int datalen = readLength( bin );
					String datastr = bin.readUTF8Bytes( datalen );
					// Doubles are carried as decimal text, so text that is not a number makes
					// Double.valueOf throw NumberFormatException.
					o = Double.valueOf( datastr );
				}
				break;
			case VALUE_STRING:
				{
					int datalen = readLength( bin );
					o = bin.readUTF8Bytes( datalen );
				}
				break;
			case VALUE_DATE:
				o = new Date();
				((Date)o).setTime( bin.readInt64() );
				break;
			case VALUE_BIN:
				{
					int datalen = readLength( bin );
					o = bin.readByteArray( datalen );
				}
				break;
			case VALUE_ARRAY:
				{
					int datalen = readLength( bin );
					ByteArray data = bin.readByteArray( datalen );
					// Reading starts at the beginning of the sliced body, so the element count is
					// read first.
					data.setPosition( 0 );
					int elemnum = data.readInt29();
					ArrayList<Object> alist = new ArrayList<Object>();
					// The loop stops at the declared count or when the body runs out, whichever
					// comes first, so an overstated count gives a shorter list.
					for( int i=0; i<elemnum && data.bytesAvailable() > 0; ++i ) {
						alist.add( decode(data) );
					}
					o = alist;
				}
				break;
			case VALUE_DICT:
				{
					int datalen = readLength( bin );
					ByteArray data = bin.readByteArray( datalen );
					data.setPosition( 0 );
					// element count is skipped; entries are read until the buffer ends
					data.readInt29();
					HashMap<String,Object> dict = new HashMap<String, Object>();
					while( data.bytesAvailable() > 0 ) {
						Object key = decode(data);
						Object value = decode(data);
						// Pairs are dropped when the key is not a String or when the value is
						// null. A repeated key keeps its last value.
						if( key!=null && (key instanceof String) && value != null ) {
							dict.put((String)key, value);
						}
					}
					o = dict;
				}
				break;
			case VALUE_LEN:
				o = new Integer( bin.readInt29() );
				break;
		}
		
		return o;
	}
	
	
	/**
	 * Counts the UTF-8 bytes of each UTF-16 char: 1 below 0x80, 2 up to 0x7FF, and 3 otherwise.
	 * For example, "aé€" gives 1+2+3 = 6. The result is the length prefix that decode uses to read
	 * the string back.
	 */
	static public final int UTF8Len( String str ) {
		int len = 0;
		for( int i=0; i<str.length(); ++i ) {
			int ch = str.charAt(i);
			if( ch < 0x80 ) {
				len += 1;
			} else if( ch <= 0x07FF) {
				len += 2;
			} else if( ch <= 0xFFFF ){
				len += 3;
			}
		}
		return len;
	}
	
	
	/**
	 * Appends one record for o and returns true. For null or an unsupported type it writes nothing
	 * and returns false. Only ArrayList and HashMap (or their subclasses) are accepted as
	 * containers.
	 */
	static public final boolean encode( Object o,ByteArray bin ) {
		boolean ok = false;
		
		if( o instanceof Boolean ) {
			bin.writeByte( (byte)VALUE_BOOL );
			Boolean bo = (Boolean)o;
			if( bo == true ) {
				bin.writeByte( (byte)1 );
			} else {
				bin.writeByte( (byte)0 );
			}
			ok = true;
		} else if( o instanceof Byte ) {
			bin.writeByte( (byte)VALUE_BYTE );
			bin.writeByte( ((Byte)o).byteValue() );
			ok = true;
		} else if( o instanceof Integer ) {
			bin.writeByte( (byte)VALUE_INT32 );
			bin.writeInt( ((Integer)o).intValue()  );
			ok = true;
		} else if( o instanceof Long ) {
			bin.writeByte( (byte)VALUE_INT64 );
			bin.writeInt64( ((Long)o).longValue() );
			ok = true;
		} else if( o instanceof Double ) {
			bin.writeByte( (byte)VALUE_DOUBLE );
			// The value is converted to decimal text by string concatenation, e.g. 1.5 becomes
			// "1.5", and that text is written with its UTF-8 byte count in front.
			String str = ""+ ((Double)o).doubleValue();
			
			bin.writeInt29( UTF8Len(str) );
			bin.writeUTF8Bytes( str );
			
			ok = true;
		} else if( o instanceof Date ) {
			bin.writeByte( (byte)VALUE_DATE );
			Date dt = (Date)o;
			bin.writeInt64( dt.getTime() );
			ok = true;
		} else if( o instanceof String ) {
			bin.writeByte( (byte)VALUE_STRING );
			String str = (String)o;
			
			bin.writeInt29( UTF8Len(str) );
			bin.writeUTF8Bytes( str );
			
			ok = true;
		} else if( o instanceof ByteArray ) {
			bin.writeByte( (byte)VALUE_BIN );
			ByteArray bao = (ByteArray)o;
			// Sets the caller's buffer position to 0 before copying, and uses its full length() as
			// the prefix.
			bao.setPosition( 0 );
			
			bin.writeInt29( bao.length() );
			bin.writeByteArray( bao );
			
			ok = true;
		} else if( o instanceof ArrayList ) {
			ArrayList<Object> array = (ArrayList<Object>)o;
			ByteArray elembin = new ByteArray();
			// The body is built in its own buffer so its total size is known before the header is
			// written; nested containers recurse into this buffer.
			elembin.writeInt29( array.size() );
			
			for( int i=0; i<array.size(); i++ ) {
				encode( array.get(i), elembin );
			}
			
			elembin.setPosition(0);
			
			bin.writeByte( (byte)VALUE_ARRAY );
			// The header is the tag followed by the body's byte length, which decode's readLength
			// uses to slice the body out.
			bin.writeInt29( elembin.length() );
			bin.writeByteArray( elembin );
			
			ok = true;
		} else if( o instanceof HashMap ) {
			HashMap<String,Object> dict = (HashMap<String,Object>)o;
			ByteArray elembin = new ByteArray();
			// Scratch buffers for each entry's key and value, cleared and reused on every pass
			// through the loop.
			ByteArray keybin = new ByteArray();
			ByteArray valuebin = new ByteArray();
			elembin.writeInt29( dict.size() );
			
			for (Map.Entry<String,Object> entry : dict.entrySet()) {
				keybin.clear();
				encode( entry.getKey() ,keybin );
				keybin.setPosition( 0 );
				
				valuebin.clear();
				encode( entry.getValue() ,valuebin );
				valuebin.setPosition( 0 );
				
				// An entry is written only when both its key and its value produced bytes, so null
				// values and unsupported types are left out.
				if( keybin.length() > 0 && valuebin.length() > 0 ) {
					elembin.writeByteArray( keybin );
					elembin.writeByteArray( valuebin );
				}
			}
			
			elembin.setPosition(0);
			
			bin.writeByte( (byte)VALUE_DICT );
			bin.writeInt29( elembin.length() );
			bin.writeByteArray( elembin );
			
			ok = true;
		}
		
		return ok;
	}
	
}
