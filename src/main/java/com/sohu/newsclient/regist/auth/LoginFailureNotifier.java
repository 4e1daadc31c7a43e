/*
 * Main-thread task that reports failure code -2 to its LoginInfoCallback's callback.
 */
package com.sohu.newsclient.regist.auth;

public class LoginFailureNotifier implements Runnable {
	final LoginInfoCallback owner;

	LoginFailureNotifier(LoginInfoCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.callback.onFailure(-2);
	}
}
