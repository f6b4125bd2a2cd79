/*
 * Hashes a string's UTF-8 bytes into a 32-bit int key by mixing each byte with shifts of the
 * running hash, using two different formulas on even and odd byte positions. Null or empty input
 * returns 0.
 */
package com.fendezo.utils;

public final class Str2Key { 
	
	static public final int Make( String str ) { 
		if( str == null || str.length() == 0 ) return 0;
		
		ByteArray bin = new ByteArray();
		bin.writeUTF8Bytes( str ); 
		 
		long hash = 0xAAAAAAAAL;
		
		for( int i=0; i<bin.length(); ++i ) {
			byte c = bin.readByte();
			if((i & 1) == 0) { 
				hash ^= ((hash << 7) & 0xFFFFFFFFL) ^ c ^ ((hash >> 3) & 0xFFFFFFFFL); 
			} else { 
				hash ^= ~(((hash << 11) & 0xFFFFFFFFL) + (c ^ ((hash >> 5) & 0xFFFFFFFFL))); 
			}  
		}
		
		bin.dispose(); 
		
		return (int)( hash & 0xFFFFFFFFL );
	}
	
	
}
