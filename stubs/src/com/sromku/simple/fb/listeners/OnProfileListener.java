// Stand-in for Simple Facebook's OnProfileListener, a sign-in service that no registry serves here.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/**
 * Receives the profile asked for.
 */
public interface OnProfileListener {
    void onComplete(Profile response);
}
