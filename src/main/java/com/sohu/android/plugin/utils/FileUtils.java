/*
 * File helpers: stream and file copies that create parent directories, recursive deletion, and
 * free-space queries chosen by platform level. Failures mostly come back as false or 0, except in
 * copyToFile, which throws IOException.
 */
package com.sohu.android.plugin.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils
{

  /**
   * Returns false when src cannot be opened or the copy fails. The input stream is closed here
   * because copyToFile leaves that to the caller.
   */
  public static boolean copyFile(File src, File dst)
  {
    try
    {
      InputStream inputStream = new FileInputStream(src);
      try {
	copyToFile(inputStream, dst);
      } finally {
        inputStream.close();
      }
      return true;
    } catch (IOException e) {  }
    return false;
  }

  public static void copyToFile(InputStream inputStream, File targetFile)
    throws IOException
  {
    copyToFile(inputStream, targetFile, false);
  }

  public static void copyToFile(InputStream inputStream, File targetFile, boolean append)
    throws IOException
  {
    // Without append, an existing target is removed so the copy starts from an empty file.
    if ((!append) && (targetFile.exists()))
      targetFile.delete();
    if (!targetFile.exists())
    {
      // mkdirs deletes a regular file standing where the parent directory belongs.
      mkdirs(targetFile.getParentFile());
      targetFile.createNewFile();
    }
    FileOutputStream fileOutputStream = new FileOutputStream(targetFile, append);
    try
    {
      byte[] arrayOfByte = new byte[4096];
      while (true)
      {
        // Copies in 4096-byte chunks until read returns -1; the return still runs the finally
        // block.
        int i = inputStream.read(arrayOfByte);
        if (i < 0)
          return;
        fileOutputStream.write(arrayOfByte, 0, i);
      }
    }
    finally
    {
      fileOutputStream.flush();
      try
      {
        // Any sync failure is ignored, so the copy still counts as done.
        fileOutputStream.getFD().sync();
      }
      catch (IOException localIOException)
      {
      }
      fileOutputStream.close();
    }
  }

  public static void deleteRecyle(File file)
  {
    if (file == null)
      return;
    if (file.isDirectory())
    {
      // Children are deleted first because File.delete fails on a non-empty directory. listFiles
      // returns null on an I/O error, which leaves that directory in place.
      File[] subFiles = file.listFiles();
      if (subFiles != null)
      {
        int subFileLength = subFiles.length;
        for (int i = 0; i < subFileLength; i++)
        {
          File localFile2 = subFiles[i];
          deleteRecyle(localFile2);
        }
      }
    }
    file.delete();
  }

  @SuppressLint("NewApi")
  public static long getAvailableSpace(File file) {
    try {
      long blockSize;
      int availableBlocks;
      try {
        StatFs localStatFs = new StatFs(file.getAbsolutePath());
        if (Build.VERSION.SDK_INT >= 18) return localStatFs
            .getAvailableBytes();
        blockSize = localStatFs.getBlockSize();
        availableBlocks = localStatFs.getAvailableBlocks();
      } catch (NoSuchMethodError localError) {
        if (Build.VERSION.SDK_INT >= 9)
        {
          return file.getFreeSpace();
        }
        return 0L;
      }
      // blockSize is a long, so the product is long: 4096 * 1000000 gives 4096000000, beyond int
      // range.
      return blockSize * availableBlocks;
    } catch (Exception localException)
    {
    }
    return 0L;
  }

  public static long getAvailableSpace(String dir)
  {
    File localFile = new File(dir);
    return getAvailableSpace(localFile);
  }

  public static long getExternalAvailableSpace()
  {
    String str = Environment.getExternalStorageState();
    if (!"mounted".equals(str))
      return 0L;
    return getAvailableSpace(Environment.getExternalStorageDirectory());
  }

  public static long getInternalAvailableSpace()
  {
    return getAvailableSpace(Environment.getDataDirectory());
  }

  public static boolean isExternalMediaMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Returns false when the path is already a directory, so false does not by itself mean failure.
   */
  public static boolean mkdirs(File file)
  {
    if (!file.isDirectory())
    {
      file.delete();
      return file.mkdirs();
    }
    return false;
  }

  public static boolean mkdirs(String filePath)
  {
    File localFile = new File(filePath);
    return mkdirs(localFile);
  }
}
