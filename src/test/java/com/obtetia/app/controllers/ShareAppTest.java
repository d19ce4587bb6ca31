/*
 * Checks the drawer's share action after a sign-in. Tapping the share icon must start a chooser
 * with the expected title, and the send intent inside it must carry the share message with the
 * store link, an image type, and a stream pointing at a non-empty file in the app's named
 * directory.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Share the app from the drawer: a chooser with the message, the store link and the saved share image. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.signedInAs("ana@example.com", "secret1");
    }

    @Test
    public void drawerShareOpensTheChooserWithMessageLinkAndImage() {
        // Set before the activity exists, so any storage check made on start or on the click sees
        // mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ObtetiaActivity activity = Robolectric.buildActivity(ObtetiaActivity.class).setup().get();
        activity.findViewById(R.id.shareIconContainer_linearLayout_navigationDrawer).performClick();
        // Polled, because the chooser does not start within the click itself.
        AppTestSupport.waitUntil("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.shareTo_text_myActivity), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.shareAppMessage_Settings,
                "http://play.google.com/store/apps/details?id=com.obtetia.app"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        // The stream URI's path is read back as a file, which must sit in the named directory and
        // hold bytes.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("ObtetiaDirectory", image.getParentFile().getName());
        assertTrue(image.length() > 0);
    }
}
