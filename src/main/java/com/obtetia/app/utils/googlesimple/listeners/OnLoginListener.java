package com.obtetia.app.utils.googlesimple.listeners;

/**
 * Interface to notify user login is completed
 */

public interface OnLoginListener extends OnThinkingListetener {
	/**
	 * To notify that the user is login
	 */
	public void onLogin(String email,String id);
}
