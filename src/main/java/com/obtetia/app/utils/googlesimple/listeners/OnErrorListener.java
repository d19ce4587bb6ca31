package com.obtetia.app.utils.googlesimple.listeners;

/**
 * Interface to notify the failing of login 
 */
public interface OnErrorListener {
	/**
	 * To notify if there is an error while loging in google
	 */
	public void onFail(String error);
	/**
	 * Every OnLoginListener inherits this, so implementations must provide it too.
	 */
	public void onException(Throwable throwable) ;

    }
