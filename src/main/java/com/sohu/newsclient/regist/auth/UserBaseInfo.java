package com.sohu.newsclient.regist.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The news account a login ends in. It is Parcelable so a host can pass it on in an Intent.
 */
public class UserBaseInfo implements Parcelable {
    public static final Parcelable.Creator<UserBaseInfo> CREATOR = new UserBaseInfoCreator();
    public String userId;
    public String token;
    public String nick;
    public String nickName;
    public String headUrl;
    public String pid;

    public UserBaseInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    UserBaseInfo(Parcel source) {
        this.userId = source.readString();
        this.token = source.readString();
        this.nick = source.readString();
        this.nickName = source.readString();
        this.headUrl = source.readString();
        this.pid = source.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.token);
        dest.writeString(this.nick);
        dest.writeString(this.nickName);
        dest.writeString(this.headUrl);
        dest.writeString(this.pid);
    }
}
