/*
 * Parcelable.Creator for UserBaseInfo. createFromParcel builds one through the
 * UserBaseInfo(Parcel) constructor, and newArray returns an array of the given size whose slots
 * are all null.
 */
package com.sohu.newsclient.regist.auth;

import android.os.Parcel;
import android.os.Parcelable;

final class UserBaseInfoCreator implements Parcelable.Creator<UserBaseInfo> {

    public UserBaseInfo createUserInfo(Parcel source) {
        return new UserBaseInfo(source);
    }

    public UserBaseInfo[] newUserInfoArray(int size) {
        return new UserBaseInfo[size];
    }

    @Override
    public UserBaseInfo createFromParcel(Parcel source) {
        return createUserInfo(source);
    }

    @Override
    public UserBaseInfo[] newArray(int size) {
        return newUserInfoArray(size);
    }

}
