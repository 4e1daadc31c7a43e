/*
 * Turns a string into Base64 text followed by one check digit, the last decimal digit of its
 * CRC32, and reverses that, returning null when the digit disagrees.
 */
package com.sohu.android.plugin.keyvalue;

import android.util.Base64;

import java.util.zip.CRC32;

public class ValueCodec {

	/**
	 * 根据crc32格式化字符串
	 * @param val String 原始字符串
	 * @return String 经过crc32处理后的字符串
	 */
	public static String encode(String val) {
		String result = null;
		if (val == null) return result;
		try {
			byte[] bytes = val.getBytes();
			CRC32 crc32 = new CRC32();
			crc32.update(bytes);
			long code = crc32.getValue();
			// Example: a CRC32 of 3456789012 appends the digit 2; flag 0 is Base64 DEFAULT.
			result = new String(Base64.encode(bytes, 0))
					 + code%10;
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}

	/**	 
	 * 根据crc32解析字符串
	 * @param val String 经过crc32处理过的字符串
	 * @return String 解析后的字符串
	 */
	public static String decode(String val) {
		String result = null;
		if (val == null || val.length() <= 1) return result;
		try {
			// A non-digit last character or bad Base64 throws before result is set, so the catch
			// leaves null to return.
			long test = Integer.parseInt(val.substring(val.length()-1));
			val = val.substring(0, val.length() - 1);
			result = new String(Base64.decode(val.getBytes(), 0));
			CRC32 crc32 = new CRC32();
			crc32.update(result.getBytes());
			if(test != crc32.getValue()%10) {
				return null;
			}
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}
}
