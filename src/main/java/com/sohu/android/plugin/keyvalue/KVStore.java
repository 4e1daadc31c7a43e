/*
 * Keeps string values in a Properties file on external storage, with each value passed through
 * ValueCodec. The constructor loads the file once, and only when storage is mounted. After that,
 * getValue and putValue work only on the in-memory Properties, and save writes the whole set back
 * to the same path. Because save replaces the file with whatever memory holds, entries other than
 * the one just put survive only because the constructor loaded them first.
 */
package com.sohu.android.plugin.keyvalue;

import android.os.Environment;
import android.text.TextUtils;

import com.sohu.android.plugin.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class KVStore {
	
	Properties properties = new Properties();
	
	public KVStore() {
		
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String parentPath = Environment.getExternalStorageDirectory()
					+ File.separator + ".SohuPushSDK";
			File parentFile = new File(parentPath);
			// The directory is created here so that a later save finds it in place; the result of
			// mkdirs is not checked.
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			
			String kvsecretinfoPath = parentPath + File.separator
					+ "kvsecretinfo.properties";
			load(new File(kvsecretinfoPath));
		}
	}

	/**
	 * 从指定的文件中读取Properties数据
	 * @param file	Properties文件
	 */
	private void load(File file) {
		// A missing file leaves properties empty, so getValue returns null for every key.
		if(!file.exists()) {
			return;
		}
		
		FileInputStream reader = null;
		try {
			reader = new FileInputStream(file);
			properties.load(reader);
		}catch(Exception exp) {
			exp.printStackTrace();
		}finally {
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * 根据key读取properties数据
	 * @param key	String 键
	 * @return	String 值
	 */
	public String getValue(String key) {
		String val = properties.getProperty(key, null);
		// Null and empty values are returned as they are; decode gives null when the stored check
		// digit does not match.
		if (!TextUtils.isEmpty(val)) {
			val = ValueCodec.decode(val);
		}
		
		return val;
	}

	/**
	 * 保存数据到文件
	 */
	public void save() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		String parentPath = Environment.getExternalStorageDirectory()
				+ File.separator + ".SohuPushSDK";
		File parentFile = new File(parentPath);
		
		// A plain file sitting on the directory path is deleted before the directory is made, and
		// mkdirs is a second attempt.
		if (!parentFile.isDirectory()) {
			parentFile.delete();
			parentFile.mkdir();
			if (!parentFile.isDirectory()) {
				parentFile.mkdirs();
			}
		}
		
		String kvsecretinfoPath = parentPath + File.separator
				+ "kvsecretinfo.properties";
		
		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(kvsecretinfoPath);
			properties.store(writer, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}

	/**
	 * 添加一条与某一键对应的数据到property文件中，数据经过编码后保存
	 * @param key	String 键
	 * @param value	String 与key对应的数据
	 */
	public void putValue(String key, String value) {
		String val = ValueCodec.encode(value);
		// encode returns null only for a null value or on an error, so such a put leaves any older
		// entry unchanged.
		if (val != null) {
			properties.setProperty(key, val);
		}
	}
}
