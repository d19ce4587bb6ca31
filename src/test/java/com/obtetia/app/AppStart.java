package com.obtetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtetia.app.controllers.AuthenticatorActivity;
import com.obtetia.app.controllers.Limbo;
import com.obtetia.app.controllers.ObtetiaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command of the README: runs the app from its launcher with the backend stand-in up and
 * walks its main screens as a first-time user would (help, sign in, sign up, then signed in as
 * ana@example.com: menu, browse, swap-ins, activity, my items, add item, settings), saving a PNG of
 * each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    private final File dir = new File("target/screens");
    private int screen;

    @Test
    public void start() throws Exception {
        stubserver.StubServer.start();
        dir.mkdirs();
        Limbo limbo = new Limbo();
        save(limbo.get(), "launcher");
        Activity authenticator = limbo.open(AuthenticatorActivity.class);
        save(authenticator, "help");
        ViewPager pages = (ViewPager) authenticator.findViewById(R.id.tutorial_viewPager_help);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        idle();
        AppTestSupport.tapHelpDismiss(pages);
        save(authenticator, "sign-in");
        click(authenticator, R.id.signUp_textView_signIn);
        save(authenticator, "sign-up");
        authenticator.onBackPressed();
        idle();
        ((EditText) authenticator.findViewById(R.id.email_editText_signIn)).setText("ana@example.com");
        ((EditText) authenticator.findViewById(R.id.password_editText_signIn)).setText("secret1");
        click(authenticator, R.id.signIn_button_signIn);
        AppTestSupport.waitUntil("sign-in", authenticator::isFinishing);
        limbo.backFrom(authenticator);

        Activity main = limbo.open(ObtetiaActivity.class);
        AppTestSupport.waitUntil("the user", () -> !ObtetiaApplication.getInstance().getApplicationData().isFetchingUser());
        save(main, "menu");
        visit(main, R.id.browseIconContainer_linearLayout_menu, R.id.otherSide_viewPager_browseOpportunities, "browse");
        visit(main, R.id.swapinsIconContainer_linearLayout_menu, R.id.swapins_viewPager_swapins, "swap-ins");
        visit(main, R.id.activityIconContainer_linearLayout_menu, R.id.entriesList_recyclerView_myActivity, "activity");
        click(main, R.id.myItemsIconContainer_linearLayout_menu);
        waitForContent(main, R.id.itemsList_recyclerView_myItems);
        save(main, "my-items");
        click(main, R.id.addItem_frameLayout_myItems);
        save(main, "add-item");
        main.onBackPressed();
        main.onBackPressed();
        idle();
        click(main, R.id.settingsIconContainer_linearLayout_menu);
        Activity settings = open(shadowOf(main).getNextStartedActivityForResult().intent);
        waitForContent(settings, android.R.id.list);
        save(settings, "settings");
    }

    /** Opens a screen from the menu, takes its picture once its content has come, and goes back. */
    private void visit(Activity main, int icon, int content, String name) throws Exception {
        click(main, icon);
        waitForContent(main, content);
        save(main, name);
        main.onBackPressed();
        idle();
    }

    /** Runs the app until the view with that id holds children, then a second more for their pictures. */
    private static void waitForContent(Activity activity, int id) throws InterruptedException {
        AppTestSupport.waitUntil(activity.getResources().getResourceEntryName(id), () -> {
            View view = activity.findViewById(id);
            return view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0;
        });
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs two seconds of the app's clock, so that screen changes and their animations end. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    private static void clearRemovedViews(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearRemovedViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            idle();
            // the picture shows where the screen changes end: the time views animate by is the clock's,
            // and views that a change removed are no longer drawn over the new screen
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            clearRemovedViews(root);
            root.draw(new Canvas(bitmap));
        }
        File file = new File(dir, ++screen + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppStart: saved " + file);
    }
}
