// Stand-in for Azure messaging's NotificationHub, a push service that no registry serves here.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * A notification hub client. A registration is recorded on this device: the last push handle and
 * its tags are kept and logged.
 */
public class NotificationHub {
    private static final String TAG = "NotificationHub";

    private final String hubPath;
    private String registeredHandle;
    private String[] registeredTags;

    public NotificationHub(String hubPath, String connectionString, Context context) {
        this.hubPath = hubPath;
    }

    public void register(String pnsHandle, String... tags) throws Exception {
        registeredHandle = pnsHandle;
        registeredTags = tags;
        Log.i(TAG, "Registered " + pnsHandle + " with tags " + Arrays.toString(tags) + " on hub " + hubPath);
    }
}
