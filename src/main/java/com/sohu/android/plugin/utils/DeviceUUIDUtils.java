/*
 * Produces two per-install identifiers, getGUDID from the telephony device id and getGUSID from
 * the subscriber id. Each is replaced by a derived or random UUID when the telephony value fails
 * isValidImei. The result is cached in a static field for the process and persisted through
 * KVManager, so a stored value is reused on later calls.
 */
package com.sohu.android.plugin.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sohu.android.plugin.keyvalue.KVManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class DeviceUUIDUtils
{
  private static String deviceId = null;
  private static String subscriberId = null;

  private static String readCid()
  {
    try
    {
      // Only an IOException moves on to mmcblk1. An existing but empty mmcblk0 file gives null
      // without trying the second.
      return readCidFile(0);
    }
    catch (IOException localIOException1)
    {
      try
      {
        return readCidFile(1);
      }
      catch (IOException localIOException2)
      {
        return null;
      }
    }
  }

  private static String readCidFile(int paramInt)
    throws IOException
  {
    BufferedReader localBufferedReader = new BufferedReader(new FileReader(String.format("/sys/block/mmcblk%d/device/cid", new Object[] { Integer.valueOf(paramInt) })));
    try
    {
      return localBufferedReader.readLine();
    }
    finally
    {
      localBufferedReader.close();
    }
  }

  private static String resolveDeviceId(Context paramContext)
  {
    if (deviceId != null)
      return deviceId;
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      deviceId = localTelephonyManager.getDeviceId();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    boolean valid = isValidImei(deviceId);
    // The fallback runs unless the id is valid and made only of digits and uppercase A-F. A
    // 15-digit numeric id is kept. A non-empty Android ID gives a name-based UUID, the same for
    // the same ID, while an empty one gives a random UUID.
    if (valid ? !isHexString(deviceId) : !valid)
    {
      String str1 = readAndroidId(paramContext);
      deviceId = (TextUtils.isEmpty(str1) ? UUID.randomUUID() : UUID.nameUUIDFromBytes(str1.getBytes())).toString();
    }
    return deviceId;
  }

  private static boolean isHexString(String str) {
    // Accepts only '0'-'9' and 'A'-'F'. Lowercase letters lie above 70 and return false.
    int len = str.length();
    for (int i = 0; i < len; i++) {
      char c = str.charAt(i);
      if ((c >= 48 && c <= 57))
        continue;
      if (c < 65)
        return false;
      if (c > 70)
        return false;
    }
    return true;
  }

  private static String resolveSubscriberId(Context paramContext)
  {
    if (subscriberId != null)
      return subscriberId;
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      subscriberId = localTelephonyManager.getSubscriberId();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    if (!isValidImei(subscriberId))
    {
      String str = readCid();
      // The CID line is used only when it has exactly 32 characters. A missing file, a null line
      // or any other length gives a random UUID.
      subscriberId = (TextUtils.isEmpty(str)) || (str.length() != 32) ? UUID.randomUUID().toString() : str;
    }
    return subscriberId;
  }

  private static boolean isValidImei(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return false;
    if ((paramString.length() != 14) && (paramString.length() != 15))
      return false;
    // Byte and character counts match only when each character encodes to one byte in the default
    // charset.
    if (paramString.getBytes().length != paramString.length())
      return false;
    char c = paramString.charAt(0);
    // The last character is left out of the repeat check, so "000000000000001" is rejected because
    // its first 14 characters are all '0'.
    String str = paramString.substring(0, paramString.length() - 1);
    // rejects ids made of one repeated character
    return str.replace(c + "", "").length() != 0;
  }

  private static String readAndroidId(Context paramContext)
  {
    try
    {
      String str = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
      if (str == null)
        str = "";
      return str;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return "";
  }

  public static String getGUDID(Context paramContext)
  {
    String str = KVManager.getValueFromThisApp(paramContext, "com.sohu.news.global.GUDID");
    if (TextUtils.isEmpty(str))
    {
      str = resolveDeviceId(paramContext);
      KVManager.setValueForThisApp(paramContext, "com.sohu.news.global.GUDID", str);
    }
    return str;
  }

  public static String getGUSID(Context paramContext)
  {
    String str = KVManager.getValueFromThisApp(paramContext, "com.sohu.news.global.GUSID");
    if (TextUtils.isEmpty(str))
    {
      str = resolveSubscriberId(paramContext);
      KVManager.setValueForThisApp(paramContext, "com.sohu.news.global.GUSID", str);
    }
    return str;
  }
}
