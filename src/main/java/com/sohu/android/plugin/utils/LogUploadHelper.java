/*
 * Builds a query-string log record and posts it at once through the log collector. buildLogParams
 * adds common fields, network type, an optional push id and a timestamp. uploadLog appends the
 * caller's statistics text. The two update helpers format upgrade success or failure records and
 * send them with code 1.
 */
package com.sohu.android.plugin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.helper.PluginPrefs;
import com.sohu.android.plugin.keyvalue.KVManager;
import com.sohu.android.plugin.log.collector.api.LogInstance;

public class LogUploadHelper
{
  private static String getAppVersion(Context context)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
      return packageInfo.versionName;
    }catch (Exception e){
      e.printStackTrace();
    }
    // Returns an empty string when package info cannot be read, so v= is then sent empty.
    return "";
  }

  private static StringBuffer buildLogParams(Context paramContext,String objType)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("c=").append(KVManager.getValueFromThisApp(paramContext,objType + ".STeamerId")).append("&p=").append("a").append("&id=").append(PluginPrefs.getInstance(paramContext).getSteamerId()).append("&cid=").append(STeamerConfiguration.getInstance().getClientID()).append("&sdk-v=").append(32).append("&v=").append(getAppVersion(paramContext)).append("&channel=").append(STeamerConfiguration.getInstance().getChannelID());
    ConnectivityManager netMgr = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    int nType = NetWorkUtils.getNetWorkType(netMgr);
    // Only network types 1 to 4 add a net parameter; any other value leaves it out.
    if (nType == 1){
      localStringBuffer.append("&net=wifi");
    }else if (nType == 2){
      localStringBuffer.append("&net=2g");
    }else if (nType == 3){
      localStringBuffer.append("&net=3g");
    }else if (nType == 4){
      localStringBuffer.append("&net=4g");
    }

    //Push PID
    if(getPushPid(paramContext)!=0){
        localStringBuffer.append("&u=").append(getPushPid(paramContext));
    }

    // The timestamp is in milliseconds since the epoch.
    localStringBuffer.append("&t=").append(System.currentTimeMillis());
    return localStringBuffer;
  }

  private static int getPushPid(Context paramContext){
      int pushPid = 0;
      try{
          ApplicationInfo appInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(),
                  PackageManager.GET_META_DATA);
          if(appInfo!=null&&appInfo.metaData!=null){
              // Bundle.getInt returns 0 for a missing key, so u= is sent only when this manifest
              // meta-data holds a non-zero integer.
              pushPid = appInfo.metaData.getInt("SOHUPUSH_PID");
          }
      }catch (Exception e){
          e.printStackTrace();
      }
      return pushPid;
  }

  public static void uploadLog(Context context, String objType,int uri, String statisInfo) {
    LogInstance.getLogInstance(context).getLogCollect()
        .addLogAndPostNow(uri, buildLogParams(context,objType).append("&").append(statisInfo).toString());
  }

  public static void uploadPluginUpdateFailedInfo(Context context, String objType, int oldVersion, int newVersion, String failedInfo) {
      // For objType "news", versions 3 and 4 and message "x", this yields
      // "Type=steamer&statType=upgrade-f&objType=news&old-v=3&new-v=4&errMsg=x". The message is
      // inserted as given.
      String statisInfo = String.format("Type=steamer&statType=upgrade-f&objType=%s&old-v=%d&new-v=%d&errMsg=%s", objType, oldVersion, newVersion, failedInfo);
      uploadLog(context, objType, 1, statisInfo);
  }
  
  @SuppressLint("DefaultLocale")
  public static void uploadPluginUpdateLog(Context context, String objType, int oldVersion, int newVersion) {
    String statisInfo = String.format("Type=steamer&statType=upgrade&objType=%s&old-v=%d&new-v=%d", objType, oldVersion, newVersion);
    uploadLog(context, objType, 1,statisInfo);
  }
}
