// Stand-in for Simple Facebook's OnLoginListener, a sign-in service that no registry serves here.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

/**
 * Hears how a Facebook login ends.
 */
public interface OnLoginListener {
    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
