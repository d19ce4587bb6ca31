package com.obtetia.app.widgets;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ObtetiaAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new ObtetiaAuthenticator and returns its binder.
        ObtetiaAuthenticator authenticator = new ObtetiaAuthenticator(this);
        return authenticator.getIBinder();
    }
}
