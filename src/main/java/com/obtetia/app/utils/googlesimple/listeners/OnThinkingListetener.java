/*
 * Adds a progress callback, onThinking, to the error callbacks.
 */
package com.obtetia.app.utils.googlesimple.listeners;

public interface OnThinkingListetener extends OnErrorListener {
	public void onThinking();
	

}
