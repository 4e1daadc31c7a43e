/*
 * Main-thread task that hands the parsed UserBaseInfo to its QqUserInfoCallback's callback through
 * onSuccess. That callback must be non-null.
 */
package com.sohu.newsclient.regist.auth;

class QqSuccessNotifier implements Runnable {
    final QqUserInfoCallback owner;
    final UserBaseInfo userInfo;

    QqSuccessNotifier(QqUserInfoCallback owner, UserBaseInfo userInfo) {
        this.owner = owner;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        owner.callback.onSuccess(userInfo);
    }
}
