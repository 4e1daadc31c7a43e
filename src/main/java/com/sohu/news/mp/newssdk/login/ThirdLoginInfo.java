/*
 * Parcelable holder for the ids and keys of the QQ, WeChat and Weibo login platforms, so they can
 * be passed between components. Callers fill it through the setters. writeToParcel and the private
 * Parcel constructor carry the five strings across. Parcel values have no names, so both methods
 * must use the same order.
 */
package com.sohu.news.mp.newssdk.login;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdLoginInfo implements Parcelable {
    /**
     * The platform rebuilds instances through CREATOR. newArray only allocates the array and
     * leaves every slot null.
     */
    public static final Creator<ThirdLoginInfo> CREATOR = new Creator<ThirdLoginInfo>() {
        public ThirdLoginInfo createFromParcel(Parcel parcel) {
            return new ThirdLoginInfo(parcel);
        }

        public ThirdLoginInfo[] newArray(int size) {
            return new ThirdLoginInfo[size];
        }
    };
    private String qqId;
    private String qqKey;
    private String wechatId;
    private String wechatKey;
    private String weiboKey;

    public ThirdLoginInfo() {
    }

    public String getQqId() {
        return this.qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getQqKey() {
        return this.qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public String getWechatId() {
        return this.wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public String getWechatKey() {
        return this.wechatKey;
    }

    public void setWechatKey(String wechatKey) {
        this.wechatKey = wechatKey;
    }

    public String getWeiboKey() {
        return this.weiboKey;
    }

    public void setWeiboKey(String weiboKey) {
        this.weiboKey = weiboKey;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: wechatId, wechatKey, qqId,
     * qqKey, weiboKey. A new field must go at the same position in both methods, or every later
     * string lands in the wrong field.
     */
    private ThirdLoginInfo(Parcel source) {
        this.wechatId = source.readString();
        this.wechatKey = source.readString();
        this.qqId = source.readString();
        this.qqKey = source.readString();
        this.weiboKey = source.readString();
    }

    /**
     * Returns 0 because the contents hold only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wechatId);
        dest.writeString(this.wechatKey);
        dest.writeString(this.qqId);
        dest.writeString(this.qqKey);
        dest.writeString(this.weiboKey);
    }
}
